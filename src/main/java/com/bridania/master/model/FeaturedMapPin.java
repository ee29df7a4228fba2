/*
 * Maps rows of the FeaturedMapPins table to FeaturedMapPin objects and back, in the same way as
 * the other featured models. The nested loader gives the table layout, the JSON parsers and the
 * row mapping; getFeaturedMapPins runs a SELECT sorted by SortOrder and passes each row through
 * that loader. getContentValues turns an instance into column values, and the Parcelable members
 * carry an instance between components, writing and reading its fields in one fixed order.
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

public class FeaturedMapPin extends Model implements Parcelable {

    public static final String KEY_TABLE_NAME = "FeaturedMapPins";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_MAP_PIN_ID = "MapPinId";
    public static final String KEY_MAP_PIN_TYPE_ID = "FeaturedMapPinTypeId";
    public static final String KEY_ID = "FestAppFeaturedMapPinId";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    public static final long NO_ID = -1;

    private long mFeaturedMapPinId;
    private long mMapPinId;
    private long mId;
    private boolean mIsRemoved;
    private int mSortOrder;

    /**
     * One shared loader instance that getFeaturedMapPins uses for every row.
     */
    public static final ModelLoader LOADER = new FeaturedMapPinLoader();

    public static class FeaturedMapPinLoader extends ModelLoader {

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The subpackage name reported is the table name itself.
            return Arrays.asList(getTableName());
        }

        @Override
        public Model loadModel(Cursor c) {
            // Only the id, map pin id, sort order and removed flag are filled from the row; the
            // other fields keep their Java defaults.
            FeaturedMapPin result = new FeaturedMapPin();
            result.mId = readLong(c, getIdColumnName());
            result.mMapPinId = readLong(c, KEY_MAP_PIN_ID);
            result.mSortOrder = readInt(c, KEY_SORT_ORDER);
            result.mIsRemoved = readBoolean(c, KEY_IS_REMOVED);

            return result;
        }

        /**
         * One parser per column, keyed by the column name used in the table and in ContentValues.
         */
        public FeaturedMapPinLoader() {
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_MAP_PIN_ID, new JsonLongParser(KEY_MAP_PIN_ID));
            putParserHelper(KEY_MAP_PIN_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_TYPE_ID));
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
            // IF NOT EXISTS makes repeated creation calls harmless once the table exists.
            StringBuilder sb = TextHelper.newBuilder("CREATE TABLE IF NOT EXISTS ");
            sb.append(getTableName());
            sb.append("(");

            sb.append(getIdColumnName());
            sb.append(" LONG PRIMARY KEY,");

            sb.append(KEY_MAP_PIN_ID);
            TextHelper.appendStrings(sb, " LONG,", KEY_MAP_PIN_TYPE_ID, " LONG,", KEY_SORT_ORDER);
            return TextHelper.appendThreeStrings(sb, " INTEGER,", KEY_IS_REMOVED, " INTEGER)");
        }
    }

    /**
     * Empty constructor for the loader, which sets the fields after building the object.
     */
    public FeaturedMapPin() {};


    /**
     * Returns every row, removed or not, sorted by SortOrder ascending; a null cursor or no rows
     * gives an empty list.
     */
    public static ArrayList<FeaturedMapPin> getFeaturedMapPins() {
        ArrayList<FeaturedMapPin> events = new ArrayList<>();
        Cursor c = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER + " ASC");


        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        Model m = FeaturedMapPin.LOADER.loadModel(c);
                        FeaturedMapPin featuredMapPin = (FeaturedMapPin) m;

                        events.add(featuredMapPin);
                    } while (c.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even if a row fails to load.
                c.close();
            }
        }
        return events;
    }

    public ContentValues getContentValues(ContentValues initialValues) {
        // Writes into the caller's ContentValues and returns that same object.
        initialValues.put(KEY_ID, mId);
        initialValues.put(KEY_MAP_PIN_ID, mMapPinId);
        initialValues.put(KEY_SORT_ORDER, mSortOrder);
        initialValues.put(KEY_IS_REMOVED, mIsRemoved);

        return initialValues;
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getMapPinId() {
        return mMapPinId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_MAP_PIN;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the reads in the Parcel constructor field for field, or
        // every later field is read wrongly.
        dest.writeLong(mId);
        dest.writeLong(mMapPinId);
        dest.writeLong(mFeaturedMapPinId);
        dest.writeInt(mSortOrder);
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    public static final Creator<FeaturedMapPin> CREATOR = new Creator<FeaturedMapPin>() {

        @Override
        public FeaturedMapPin createFromParcel(Parcel source) {
            return new FeaturedMapPin(source);
        }

        @Override
        public FeaturedMapPin[] newArray(int size) {
            return new FeaturedMapPin[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them; only a stored 1 gives true for the
     * removed flag.
     */
    public FeaturedMapPin(Parcel source) {
        mId = source.readLong();
        mMapPinId = source.readLong();
        mFeaturedMapPinId = source.readLong();
        mSortOrder = source.readInt();
        mIsRemoved = source.readInt() == 1;
    }

}
