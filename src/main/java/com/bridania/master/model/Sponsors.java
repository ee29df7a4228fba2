/*
 * Describes one sponsor, with 1x and 2x image URLs, a name, a display order and a website, read
 * from the Sponsors table. The constructor is private, so instances come only from the nested
 * loader, which also registers the JSON parsers and supplies the table schema.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Sponsors extends Model {

    /**
     * Column holding the 2x image URL, the only sponsor column name made public.
     */
    public static final String KEY_SPONSOR_IMAGE_URL = "SponsorImage2x";

    public static final ModelLoader LOADER = new SponsorLoader();

    private long mId;
    private String mImageUrl;
    private String mImageUrl2x;
    private String mName;
    /**
     * Read from SponsorOrder; the class itself does no sorting.
     */
    private long mOrder;
    private String mUrl;

    private Sponsors() {
        // do nothing
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getImage() {
        return mImageUrl;
    }

    public String getImage2x() { return mImageUrl2x; }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    public String getName() {
        return mName;
    }

    public long getOrder() {
        return mOrder;
    }

    public String getWebsite() {
        return mUrl;
    }

    /**
     * Maps Sponsors table rows to Sponsors objects for the model layer; its private constructor
     * makes LOADER the only instance.
     */
    public static class SponsorLoader extends ModelLoader {

        /**
         * Registers long parsers for the id and order and string parsers for the image URLs, name
         * and website.
         */
        private SponsorLoader() {
            putParserHelper("SponsorId", new JsonLongParser("SponsorId"));
            putParserHelper("Sponsor1xImageUrl", new JsonStringParser("SponsorImage"));
            putParserHelper("Sponsor2xImageUrl", new JsonStringParser("SponsorImage2x"));
            putParserHelper("SponsorName", new JsonStringParser("SponsorName"));
            putParserHelper("SponsorOrder", new JsonLongParser("SponsorOrder"));
            putParserHelper("SponsorUrl", new JsonStringParser("SponsorUrl"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public String getTableName() {
            return "Sponsors";
        }

        @Override
        public String getIdColumnName() {
            return "SponsorId";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // Column names here must match the literals in the parser registrations and in
            // loadModel, since none of them share constants.
            return "CREATE TABLE IF NOT EXISTS Sponsors("
                    + "SponsorId INTEGER PRIMARY KEY,"
                    + "SponsorImage TEXT,"
                    + "SponsorImage2x TEXT,"
                    + "SponsorOrder INTEGER,"
                    + "SponsorName TEXT,"
                    + "SponsorUrl TEXT" + ")";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Sponsors");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Fills a new Sponsors from the cursor's current row without moving the cursor, so the
            // caller positions it first.
            Sponsors sponsor = new Sponsors();
            sponsor.mId = readLong(cursor, "SponsorId");
            sponsor.mImageUrl = readString(cursor, "SponsorImage");
            sponsor.mImageUrl2x = readString(cursor, "SponsorImage2x");
            sponsor.mName = readString(cursor, "SponsorName");
            sponsor.mOrder = readLong(cursor, "SponsorOrder");
            sponsor.mUrl = readString(cursor, "SponsorUrl");
            return sponsor;
        }

    }
}
