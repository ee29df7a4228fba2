/*
 * Maps rows of the FeaturedNews table to FeaturedNews objects and back. The nested loader supplies
 * the table layout, the per-column JSON parsers and the cursor mapping. getFeaturedNews runs a
 * filtered, sorted and limited SELECT and passes each row through that loader. Setters let callers
 * build an instance by hand, getContentValues turns it into column values, and the Parcelable
 * members write and read the fields in one fixed order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FeaturedNews extends Model implements Parcelable {
    public static final String KEY_TABLE_NAME = "FeaturedNews";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_NEWS_TYPE_ID = "FeaturedNewsTypeId";
    public static final String KEY_ID = "FestAppFeaturedNewsId";
    public static final String KEY_IS_REMOVED = "IsRemoved";

    private long mNewsId;
    private long mId;
    private boolean mIsRemoved;
    private int mSortOrder;
    private long mFeaturedNewsTypeId;

    /**
     * One shared loader instance; getFeaturedNews uses it to build each object from its row.
     */
    public static final ModelLoader LOADER = new FeaturedNewsLoader();

    public static class FeaturedNewsLoader extends ModelLoader {

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public Model loadModel(Cursor c) {
            // Fields are read by column name; the news type id is not read here and stays zero.
            FeaturedNews result = new FeaturedNews();
            result.mId = readLong(c, getIdColumnName());
            result.mNewsId = readLong(c, KEY_NEWS_ID);
            result.mSortOrder = readInt(c, KEY_SORT_ORDER);
            result.mIsRemoved = readBoolean(c, KEY_IS_REMOVED);

            return result;
        }

        /**
         * Registers a parser for each column, keyed by the column's own name, so JSON fields map
         * onto table columns.
         */
        public FeaturedNewsLoader() {
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper(KEY_NEWS_TYPE_ID, new JsonLongParser(KEY_NEWS_TYPE_ID));
            putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
            putParserHelper(KEY_IS_REMOVED, new JsonBooleanParser(KEY_IS_REMOVED));
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public String getSqlCreateString() {
            //Start main primary table
            StringBuilder sb = TextHelper.newBuilder("CREATE TABLE IF NOT EXISTS ");
            sb.append(getTableName());
            sb.append("(");

            sb.append(getIdColumnName());
            sb.append(" LONG PRIMARY KEY,");

            sb.append(KEY_NEWS_ID);
            TextHelper.appendStrings(sb, " LONG,", KEY_NEWS_TYPE_ID, " LONG,", KEY_SORT_ORDER);
            return TextHelper.appendThreeStrings(sb, " INTEGER,", KEY_IS_REMOVED, " INTEGER)");
        }
    }

    public FeaturedNews() {};


    /**
     * Returns rows whose SortOrder is not null, sorted ascending, capped by a LIMIT made from
     * numFeaturedHome. The argument is pasted into the SQL as text, so it must be a whole number
     * string: for example "3" returns at most three rows.
     */
    public static ArrayList<FeaturedNews> getFeaturedNews( String numFeaturedHome ) {
        ArrayList<FeaturedNews> mNewsList = new ArrayList<>();

        Cursor c = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " WHERE "+KEY_SORT_ORDER+" NOT null ORDER BY " + KEY_SORT_ORDER + " ASC LIMIT "+ numFeaturedHome);

        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        mNewsList.add((FeaturedNews) FeaturedNews.LOADER.loadModel(c));
                    } while (c.moveToNext());
                }
            } finally {
                // Closing in finally frees the cursor on both normal and exceptional exit.
                c.close();
            }
        }
        return mNewsList;
    }

    /**
     * Get the content values for this model
     * @return the content values that repressent this object
     */
    public ContentValues getContentValues(ContentValues initialValues) {
        // Fills and returns the ContentValues the caller passes in.
        initialValues.put(KEY_ID, mId);
        initialValues.put(KEY_NEWS_ID, mNewsId);
        initialValues.put(KEY_SORT_ORDER, mSortOrder);
        initialValues.put(KEY_IS_REMOVED, mIsRemoved);

        return initialValues;
    }

    public long getFeaturedNewsTypeId(){
        return mFeaturedNewsTypeId;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
    }


    public long getNewsId() {
        return mNewsId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }


    public boolean isRemoved() {
        return mIsRemoved;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * These setters let a caller fill an instance without a cursor, for example before calling
     * getContentValues.
     */
    public void setId(long id) {
        mId = id;
    }
    public void setNewsId(long id) {
        mNewsId = id;
    }
    public void setSortOrder( int sort ) {
        mSortOrder = sort;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, since Parcel values
        // carry no field names.
        dest.writeLong(mId);
        dest.writeLong(mNewsId);
        dest.writeLong(mFeaturedNewsTypeId);
        dest.writeInt(mSortOrder);
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    public static final Creator<FeaturedNews> CREATOR = new Creator<FeaturedNews>() {

        @Override
        public FeaturedNews createFromParcel(Parcel source) {
            return new FeaturedNews(source);
        }

        @Override
        public FeaturedNews[] newArray(int size) {
            return new FeaturedNews[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them; only 1 becomes true for the
     * removed flag.
     */
    public FeaturedNews(Parcel source) {
        mId = source.readLong();
        mNewsId = source.readLong();
        mFeaturedNewsTypeId = source.readLong();
        mSortOrder = source.readInt();
        mIsRemoved = source.readInt() == 1;
    }

}
