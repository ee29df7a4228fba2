/*
 * Represents one row of the VendorReviews table as a read-only ReviewModel.
 * VendorReviewLoader.loadModel creates every instance by copying each cursor column into the
 * private fields. The same loader supplies the create statement, the id column and the JSON parser
 * helpers for those column names. The only mutation is clearDirty, which resets the dirty flag in
 * memory and in the stored row identified by mId. Equality and hashing come from Model, so two
 * reviews with the same ReviewId compare equal.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import app.broadcast.TextHelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class VendorReview extends Model implements ReviewModel {
    private long mId;
    private long mVendorId;
    private long mMenuItemId;
    private long mReviewDateTime;
    private String mTitle;
    private String mReviewText;
    private int mRating;
    /**
     * Mirrors the IsDirty column. No JSON parser is registered for it, so it is set from the
     * cursor and cleared by clearDirty.
     */
    private boolean mIsDirty;

    /**
     * Private so that loadModel is the only way to build an instance.
     */
    private VendorReview() {}

    public static final ModelLoader LOADER = new VendorReviewLoader();

    public static class VendorReviewLoader extends ModelLoader {
        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_REVIEW;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("VendorReviews");
        }

        @Override
        public String getSqlCreateString() {
            // Column names here must match the names read in loadModel and the keys registered in
            // the loader constructor, or the stored data and the parsed fields will not line up.
            return "CREATE TABLE IF NOT EXISTS VendorReviews("
                    + "ReviewId INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "VendorId INTEGER,"
                    + "MenuItemId INTEGER,"
                    + "ReviewDateTime INTEGER,"
                    + "Rating INTEGER,"
                    + "Title TEXT,"
                    + "ReviewText TEXT,"
                    + "IsDirty INTEGER"
            + ")";
        }

        @Override
        public String getIdColumnName() {
            return "ReviewId";
        }

        @Override
        public String getTableName() {
            return "VendorReviews";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads columns by name, so the column order in the create statement does not matter.
            VendorReview review = new VendorReview();

            review.mId = readLong(cursor, "ReviewId");
            review.mVendorId = readLong(cursor, "VendorId");
            review.mMenuItemId = readLong(cursor, "MenuItemId");
            review.mReviewDateTime = readLong(cursor, "ReviewDateTime");
            review.mRating = readInt(cursor, "Rating");
            review.mTitle = readString(cursor, "Title");
            review.mReviewText = readString(cursor, "ReviewText");
            review.mIsDirty = readBoolean(cursor, "IsDirty");

            return review;
        }

        private VendorReviewLoader() {
            // Registers one parser per JSON key, keyed by the same name as its table column;
            // IsDirty has no entry.
            putParserHelper("ReviewId", new JsonLongParser("ReviewId"));
            putParserHelper("VendorId", new JsonLongParser("VendorId"));
            putParserHelper("MenuItemId", new JsonLongParser("MenuItemId"));
            putParserHelper("ReviewDateTime", new JsonLongParser("ReviewDateTime"));
            putParserHelper("Rating", new JsonLongParser("Rating"));
            putParserHelper("Title", new JsonStringParser("Title"));
            putParserHelper("ReviewText", new JsonStringParser("ReviewText"));
        }
    }

    /**
     * Writes through at once: the field goes false, then an update sets IsDirty to 0 on the row
     * whose ReviewId equals mId. For example, mId 42 gives the filter ReviewId=42. The in-memory
     * flag is cleared before the update runs, whatever the update then does.
     */
    public void clearDirty() {
        mIsDirty = false;

        // Save to DB
        ContentValues values = new ContentValues();
        values.put("IsDirty", Integer.valueOf(0));

        String where = TextHelper.newBuilder("ReviewId=").append(mId).toString();

        DatabaseFactory.getAppDatabase().update("VendorReviews", values, where);
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public long getVendorId() {
        return mVendorId;
    }

    @Override
    public long getMenuItemId() {
        return mMenuItemId;
    }

    /**
     * The VendorReviews table has no event column, so this method always returns 0; getMapPinId
     * does the same for map pins.
     */
    @Override
    public long getEventId() {
        return 0;
    }

    @Override
    public long getMapPinId() {
        return 0;
    }

    @Override
    public long getReviewDateTime() {
        return mReviewDateTime;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getReviewText() {
        return mReviewText;
    }

    @Override
    public int getRating() {
        return mRating;
    }

    public boolean isDirty() {
        return mIsDirty;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_REVIEW;
    }

    @Override
    public String toString() {
        // Produces "Label: value ; " pairs in a fixed order (id, vendor, date, rating, title, menu
        // item, text, dirty), so the result ends with a trailing " ; ".
        StringBuilder output = new StringBuilder().append("ReviewId: ");
        TextHelper.appendLongAndString(output, mId, " ; ");
        output = TextHelper.appendText(output, "VendorId: ");
        TextHelper.appendLongAndString(output, mVendorId, " ; ");
        output = TextHelper.appendText(output, "ReviewDateTime: ");
        TextHelper.appendLongAndString(output, mReviewDateTime, " ; ");
        output = TextHelper.appendText(output, "Rating: ");
        TextHelper.appendIntAndString(output, mRating, " ; ");
        output = TextHelper.appendText(output, "Title: ");
        output = TextHelper.appendString(output, mTitle, " ; ");
        output = TextHelper.appendText(output, "MenuItemId: ");
        TextHelper.appendLongAndString(output, mMenuItemId, " ; ");
        output = TextHelper.appendText(output, "ReviewText: ");
        output = TextHelper.appendString(output, mReviewText, " ; ");
        output = TextHelper.appendText(output, "IsDirty: ");

        return output.append(mIsDirty).append(" ; ").toString();
    }

}
