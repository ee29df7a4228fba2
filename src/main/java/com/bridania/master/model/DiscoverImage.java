package com.bridania.master.model;

import android.database.Cursor;
import android.util.DisplayMetrics;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * The discover screen's header image: one row, in 1x, 2x and 3x sizes, with the link it opens.
 */
public class DiscoverImage extends Model {

    private long mId;
    private String mImageUrl1x;
    private String mImageUrl2x;
    private String mImageUrl3x;
    private String mUrl;

    /**
     * Loads the stored row of the active app; with none stored, every value stays null.
     */
    public void initValues() {
        // Reads the first row only, with no ORDER BY, so with several rows which one is loaded is
        // unspecified.
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + LOADER.getTableName() + " LIMIT 1");
        try {
            if (cursor.moveToFirst()) {
                DiscoverImage stored = (DiscoverImage) LOADER.loadModel(cursor);
                mId = stored.mId;
                mImageUrl1x = stored.mImageUrl1x;
                mImageUrl2x = stored.mImageUrl2x;
                mImageUrl3x = stored.mImageUrl3x;
                mUrl = stored.mUrl;
            }
        } finally {
            // Closed in finally so the cursor is released even if loadModel throws.
            cursor.close();
        }
    }

    /**
     * The image for a screen density (dpi): 1x up to mdpi, 2x up to xhdpi, 3x above; a missing size
     * falls back to the nearest one given.
     */
    public String getImageUrl(int density) {
        String[] bySize = {mImageUrl1x, mImageUrl2x, mImageUrl3x};
        // DENSITY_MEDIUM is 160 and DENSITY_XHIGH is 320. A 240 dpi screen wants 2x (index 1); a
        // 480 dpi screen wants 3x (index 2).
        int wanted = density <= DisplayMetrics.DENSITY_MEDIUM ? 0 : density <= DisplayMetrics.DENSITY_XHIGH ? 1 : 2;
        for (int distance = 0; distance < bySize.length; distance++) {
            // Tries the wanted size, then one step larger before one step smaller, and so on.
            // Wanting 2x with only 1x and 3x set returns 3x; wanting 3x with only 1x set returns
            // 1x. Empty strings count as missing.
            for (int index : new int[]{wanted + distance, wanted - distance}) {
                if (index >= 0 && index < bySize.length && bySize[index] != null && !bySize[index].isEmpty()) {
                    return bySize[index];
                }
            }
        }
        // Returned only when all three sizes are null or empty.
        return null;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.DISCOVER_IMAGE;
    }

    @Override
    public long getId() {
        return mId;
    }

    public static class DiscoverImageLoader extends ModelLoader {

        private DiscoverImageLoader() {
            putParserHelper("DiscoverImageId", new JsonLongParser("DiscoverImageId"));
            putParserHelper("ImageUrl1x", new JsonStringParser("ImageUrl1x"));
            putParserHelper("ImageUrl2x", new JsonStringParser("ImageUrl2x"));
            putParserHelper("ImageUrl3x", new JsonStringParser("ImageUrl3x"));
            putParserHelper("Url", new JsonStringParser("Url"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.DISCOVER_IMAGE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("DiscoverImage");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "DiscoverImage";
        }

        @Override
        public String getIdColumnName() {
            return "DiscoverImageId";
        }

        @Override
        public Model loadModel(final Cursor cursor) {
            DiscoverImage image = new DiscoverImage();
            image.mId = readLong(cursor, "DiscoverImageId");
            image.mImageUrl1x = readString(cursor, "ImageUrl1x");
            image.mImageUrl2x = readString(cursor, "ImageUrl2x");
            image.mImageUrl3x = readString(cursor, "ImageUrl3x");
            image.mUrl = readString(cursor, "Url");
            return image;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS DiscoverImage(" +
                    "DiscoverImageId INTEGER PRIMARY KEY," +
                    "ImageUrl1x TEXT," +
                    "ImageUrl2x TEXT," +
                    "ImageUrl3x TEXT," +
                    "Url TEXT" +
                    ")";
        }
    }

    public static final DiscoverImageLoader LOADER = new DiscoverImageLoader();
}
