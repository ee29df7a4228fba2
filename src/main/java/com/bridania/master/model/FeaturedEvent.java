/*
 * Maps rows of the FeaturedEvents table to FeaturedEvent objects and back. The nested loader
 * supplies the table name, id column, CREATE TABLE statement, per-column JSON parsers and the
 * cursor-to-object mapping. The static query helpers run a SELECT sorted by SortOrder and pass
 * each row through that loader. getContentValues turns an instance into column values for writing.
 * The Parcelable members let an instance pass between Android components, writing and reading its
 * fields in one fixed order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FeaturedEvent extends Model implements Parcelable {
    public static final String KEY_TABLE_NAME = "FeaturedEvents";
    public static final String KEY_SORT_ORDER = "SortOrder";
    public static final String KEY_EVENT_ID = "EventId";
    public static final String KEY_EVENT_TYPE_ID = "FeaturedEventTypeId";
    public static final String KEY_ID = "FestAppFeaturedEventId";
    public static final String KEY_IS_REMOVED = "IsRemoved";
    public static final long NO_ID = -1;

    private long mEventId;
    private long mId;
    private boolean mIsRemoved;
    private int mSortOrder;
    private long mFeaturedEventTypeId;

    /**
     * One shared loader instance; both static query helpers use it to turn cursor rows into
     * FeaturedEvent objects.
     */
    public static final ModelLoader LOADER = new FeaturedEventLoader();

    public static class FeaturedEventLoader extends ModelLoader {

        @Override
        public ModelType getModelType() {
            return ModelType.FEATURED_EVENT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Reports this model's own table name as the only subpackage it handles.
            return Arrays.asList(getTableName());
        }

        @Override
        public Model loadModel(Cursor c) {
            // Each field is read by column name, so column order in the SELECT does not matter,
            // but every name read here must exist in the table built by getSqlCreateString.
            FeaturedEvent result = new FeaturedEvent();
            result.mId = readLong(c, getIdColumnName());
            result.mEventId = readLong(c, KEY_EVENT_ID);
            result.mFeaturedEventTypeId = readLong(c, KEY_EVENT_TYPE_ID);
            result.mSortOrder = readInt(c, KEY_SORT_ORDER);
            result.mIsRemoved = readBoolean(c, KEY_IS_REMOVED);

            return result;
        }

        /**
         * Registers one JSON parser per column, keyed by the same name the table uses, so a JSON
         * field and its column share one name.
         */
        public FeaturedEventLoader() {
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_EVENT_TYPE_ID, new JsonLongParser(KEY_EVENT_TYPE_ID));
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

            sb.append(KEY_EVENT_ID);
            TextHelper.appendStrings(sb, " LONG,", KEY_EVENT_TYPE_ID, " LONG,", KEY_SORT_ORDER);
            return TextHelper.appendThreeStrings(sb, " INTEGER,", KEY_IS_REMOVED, " INTEGER)");
        }
    }

    /**
     * Empty constructor for the loader, which fills the fields straight from a cursor row.
     */
    public FeaturedEvent() {};

    /**
     * Returns every row, including rows whose IsRemoved flag is set, sorted by SortOrder
     * ascending; a null cursor or an empty table gives an empty list, never null.
     */
    public static ArrayList<FeaturedEvent> getFeaturedEvents() {
        ArrayList<FeaturedEvent> events = new ArrayList<>();
        Database database = DatabaseFactory.getAppDatabase();
        Cursor c = database.rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER + " ASC");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        events.add((FeaturedEvent) FeaturedEvent.LOADER.loadModel(c));
                    } while (c.moveToNext());
                }
            } finally {
                // Closing in finally frees the cursor even when loading a row throws.
                c.close();
            }
        }

        return events;
    }

    /**
     * Returns event ids rather than objects, and only for rows where
     * ModelQueries.getEventIsFeatured returns true for that event id; the ids keep the SortOrder
     * sequence.
     */
    public static ArrayList<Long> getAllFeaturedEvents() {
        ArrayList<Long> events = new ArrayList<>();
        Database database = DatabaseFactory.getAppDatabase();
        Cursor c = database.rawQuery("SELECT * FROM " + KEY_TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER + " ASC");


        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        Model m = FeaturedEvent.LOADER.loadModel(c);
                        FeaturedEvent featuredEvent = (FeaturedEvent) m;

                        // One more database query runs for each row, so the cost grows with the
                        // size of the table.
                        boolean eventHasTagsOnCurrentPackage = ModelQueries.getEventIsFeatured(database, featuredEvent.getEventId());

                        if (eventHasTagsOnCurrentPackage) {
                            events.add(featuredEvent.getEventId());
                        }
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        }
        return events;
    }

    /**
     * Get the content values for this model
     * @return the content values that repressent this object
     */
    public ContentValues getContentValues(ContentValues initialValues) {
        // Fills the ContentValues the caller passes in and returns that same object, so the caller
        // can chain the call or reuse one object.
        initialValues.put(KEY_ID, mId);
        initialValues.put(KEY_EVENT_ID, mEventId);
        initialValues.put(KEY_SORT_ORDER, mSortOrder);
        initialValues.put(KEY_IS_REMOVED, mIsRemoved);
        return initialValues;
    }

    public long getEventId() {
        return mEventId;
    }

    public long getFeaturedEventTypeId(){
        return mFeaturedEventTypeId;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.FEATURED_EVENT;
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
        // The writes must stay in exactly the order the Parcel constructor reads them; the boolean
        // goes in as 1 for true and 0 for false.
        dest.writeLong(mId);
        dest.writeLong(mEventId);
        dest.writeLong(mFeaturedEventTypeId);
        dest.writeInt(mSortOrder);
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    public static final Creator<FeaturedEvent> CREATOR = new Creator<FeaturedEvent>() {

        @Override
        public FeaturedEvent createFromParcel(Parcel source) {
            return new FeaturedEvent(source);
        }

        @Override
        public FeaturedEvent[] newArray(int size) {
            return new FeaturedEvent[size];
        }
    };

    /**
     * Reads the fields back in the order writeToParcel wrote them; any flag value other than 1
     * becomes false.
     */
    public FeaturedEvent(Parcel source) {
        mId = source.readLong();
        mEventId = source.readLong();
        mFeaturedEventTypeId = source.readLong();
        mSortOrder = source.readInt();
        mIsRemoved = source.readInt() == 1;
    }

}
