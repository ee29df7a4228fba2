/*
 * Models a push-notification tag stored in the PushTags table of an app database. The nested
 * loader maps incoming JSON fields to columns and turns cursor rows into tags. The static helpers
 * run SQL, then pass the cursor to convertTagCursorToList, which builds tags through that same
 * loader and closes the cursor. Writes go the other way: getContentValues feeds insertOrUpdateTag,
 * which hands the row to ModelCore.persistData in the master app's database, and setRegistered
 * triggers that write at once. The registration flag has no JSON parser helper, so only the
 * constructor, loadModel or setRegistered set it.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class PushTag extends Model {
    /**
     * Loader reached through LOADER; its constructor is public, so other code can also create one.
     */
    public static class PushTagModelLoader extends ModelLoader {

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Throws on every call, so this loader cannot be used where a table hash map is
            // needed.
            throw new UnsupportedOperationException();
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes this a no-op when the table is already there, so columns added
            // here do not reach existing databases through this statement.
            StringBuilder queryBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            queryBuilder.append(Columns.TABLE_NAME).append("(");
            queryBuilder.append(Columns.TAG_ID).append(" INTEGER PRIMARY KEY,");
            queryBuilder.append(Columns.NAME).append(" TEXT,");
            queryBuilder.append(Columns.DISPLAY_NAME).append(" TEXT,");
            queryBuilder.append(Columns.APP_ID).append(" INTEGER,");
            queryBuilder.append(Columns.SUB_APP_ID).append(" INTEGER,");
            queryBuilder.append(Columns.SORT_ORDER).append(" INTEGER,");
            queryBuilder.append(Columns.IS_AD_HOC).append(" BOOLEAN,");
            queryBuilder.append(Columns.IS_REGISTERED).append(" INTEGER,");
            queryBuilder.append(Columns.IS_REMOVED).append(" BOOLEAN,");
            queryBuilder.append(Columns.CATEGORY_IDS).append(" TEXT");
            queryBuilder.append(")");
            return queryBuilder.toString();
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PUSH_TAG;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("PushTags");
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads the cursor's current row without moving it; the caller positions the cursor
            // and closes it.
            PushTag tag = new PushTag();

            tag.setId(readLong(cursor, Columns.TAG_ID));
            tag.setName(readString(cursor, Columns.NAME));
            tag.setDisplayName(readString(cursor, Columns.DISPLAY_NAME));
            tag.setAppId(readInt(cursor, Columns.APP_ID));
            tag.setSubAppId(readInt(cursor, Columns.SUB_APP_ID));
            tag.setSortOrder(readInt(cursor, Columns.SORT_ORDER));
            tag.setAdHoc(readBoolean(cursor, Columns.IS_AD_HOC));
            // Assigned to the field directly because setRegistered would write the tag back to the
            // database for every row loaded.
            tag.mIsRegistered = readBoolean(cursor, Columns.IS_REGISTERED);
            tag.setIsRemoved(readBoolean(cursor, Columns.IS_REMOVED));
            tag.setCategoryIds(readString(cursor, Columns.CATEGORY_IDS));

            return tag;
        }

        public PushTagModelLoader() {
            // Helpers are keyed by JSON field name, which here equals the column name; CategoryIds
            // arrives as an array of longs but is kept in a TEXT column that
            // getNotAdHocCategorizedTags reads with json_each.
            putParserHelper("PushTagId", new JsonLongParser("PushTagId"));
            putParserHelper("PushTagName", new JsonStringParser("PushTagName"));
            putParserHelper("DisplayName", new JsonStringParser("DisplayName"));
            putParserHelper("AppId", new JsonLongParser("AppId"));
            putParserHelper("SubAppId", new JsonLongParser("SubAppId"));
            putParserHelper("SortOrder", new JsonLongParser("SortOrder"));
            putParserHelper("IsAdHoc", new JsonBooleanParser("IsAdHoc"));
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
            putParserHelper("CategoryIds", new JsonLongArrayParser("CategoryIds"));
        }

        @Override
        public String getIdColumnName() {
            return Columns.TAG_ID;
        }
    }

    public static final PushTagModelLoader LOADER = new PushTagModelLoader();

    private boolean mRegisteredToggled = false;
    private boolean mIsAdHoc;
    private boolean mIsRegistered;
    private boolean mIsRemoved = false;

    private long mTagId;
    private String mName;
    private String mDisplayName;
    private int mAppId;
    private int mSortOrder;
    private int mSubAppId;
    private String mCategoryIds;

    public PushTag() {}

    /**
     * Builds an unsaved tag from a name and a registration state; the id, app ids and sort order
     * stay 0 until set.
     */
    public PushTag(String pushWooshTagName, boolean isRegistered) {
        mName = pushWooshTagName;
        mIsRegistered = isRegistered;
    }

    // This method will handle getting a list of tags from the database from an ordered cursor
    public static List<PushTag> convertTagCursorToList(Cursor cursor) {
        // A null cursor yields an empty list; rows are added in cursor order, so the query's ORDER
        // BY decides the list order.
        List<PushTag> tagList = new ArrayList<PushTag>();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        tagList.add((PushTag) LOADER.loadModel(cursor));
                    } while (cursor.moveToNext());
                }
            } finally {
                // Closed here in every case, including when loadModel throws, so callers must not
                // touch the cursor afterwards.
                cursor.close();
            }
        }
        return tagList;
    }


    public static JSONArray getAllRegisteredTagsAsJSONArray(int currentAppId) {
        // Collects the ids of the tags from ModelQueries in the order returned; tags with ids 4
        // and 9 give [4,9].
        List<PushTag> tagList = ModelQueries.getAllRegisteredTags(currentAppId);
        JSONArray jArray = new JSONArray();

        for (PushTag tag : tagList) {
            jArray.put(tag.getId());
        }

        return jArray;
    }

    public static List getAllRegisteredTagsAsList(int currentAppId) {
        return ModelQueries.getAllRegisteredTags(currentAppId);
    }

    public static PushTag getTagFromId(long pushTagId) {

        // The id is a long concatenated into the SQL; the lookup uses the master app's database,
        // the same one insertOrUpdateTag writes to.
        String query = "SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.TAG_ID + " = " + pushTagId;
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        Cursor pushTagCursor = db.rawQuery(query);

        // Returns null when the query gives no cursor or no matching row; the finally block closes
        // the cursor even after the early return.
        if (pushTagCursor != null ) {
            try {
                if (pushTagCursor.moveToFirst()) {
                    return (PushTag) LOADER.loadModel(pushTagCursor);
                }
            } finally {
                pushTagCursor.close();
            }
        }

        return null;
    }

    // exclude ad-hoc tags and AllUsers tags
    public static List<PushTag> getNotAdHocTags(int currentAppId) {
        // Keeps rows with IsAdHoc 0 whose names do not start with AllUsers, sorted by SortOrder;
        // SQLite LIKE ignores ASCII case, so a name like allusers_x is dropped too.
        String query = "SELECT DISTINCT " + Columns.TABLE_NAME + ".* FROM " + Columns.TABLE_NAME
        + " WHERE " + Columns.IS_AD_HOC + " = 0"
        + " AND " + Columns.NAME + " NOT LIKE 'AllUsers%'"
        + " ORDER BY " + Columns.SORT_ORDER;

        Database db = DatabaseFactory.getAppDatabase(currentAppId);
        Cursor cursor = db.rawQuery(query);
        return PushTag.convertTagCursorToList(cursor);
    }

    public static List<PushTag> getNotAdHocCategorizedTags(int currentAppId, String categoriesString) {
        // json_each expands each tag's CategoryIds into one row per element, and categoriesString
        // is pasted into the IN list. With categoriesString "3,7", a tag whose CategoryIds is
        // [3,5,7] matches twice, and DISTINCT folds that back to one row.
        String query = "SELECT DISTINCT " + Columns.TABLE_NAME + ".* FROM " + Columns.TABLE_NAME + ", " + "json_each(" + Columns.CATEGORY_IDS + ")"
                + " WHERE " + "json_each.value IN (" + categoriesString+") AND " + Columns.IS_AD_HOC + " = 0"
                + " AND " + Columns.NAME + " NOT LIKE 'AllUsers%'"
                + " ORDER BY " + Columns.SORT_ORDER;

        Database db = DatabaseFactory.getAppDatabase(currentAppId);
        Cursor cursor = db.rawQuery(query);
        return PushTag.convertTagCursorToList(cursor);
    }

    public int getAppId() {
        return mAppId;
    }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    /**
     * Keys are the column names from Columns, so the map lines up with the PushTags schema when
     * persisted.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(Columns.TAG_ID, mTagId);
        cv.put(Columns.NAME, mName);
        cv.put(Columns.DISPLAY_NAME, mDisplayName);
        cv.put(Columns.APP_ID, mAppId);
        cv.put(Columns.SUB_APP_ID, mSubAppId);
        cv.put(Columns.SORT_ORDER, mSortOrder);
        cv.put(Columns.IS_REGISTERED, mIsRegistered);
        cv.put(Columns.CATEGORY_IDS, mCategoryIds);

        return cv;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public long getId() {
        return mTagId;
    }

    public boolean getIsRegisteredToggled() {
        return mRegisteredToggled;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }

    public String getName() {
        return mName;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public int getSubAppId() {
        return mSubAppId;
    }

    public void insertOrUpdateTag() {
        // Writes to the master app's database, keyed by PushTagId; the string literals equal
        // Columns.TABLE_NAME and Columns.TAG_ID.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        ModelCore.getCore().persistData(db, "PushTags", "PushTagId", getContentValues());
    }

    public boolean isAdHoc() {return mIsAdHoc;}

    public boolean isRegistered() {
        return mIsRegistered;
    }

    public boolean isRemoved() {return mIsRemoved;}

    public void setAdHoc(boolean isAdHoc) {mIsAdHoc = isAdHoc;}

    public void setAppId(int appId) {mAppId = appId;}

    public void setDisplayName(String displayName) { mDisplayName = displayName;}

    public void setId(long id) {mTagId = id;}

    public void setIsRemoved(boolean isRemoved) {mIsRemoved = isRemoved;}

    public void setName(String tagName) {
        mName = tagName;
    }

    /**
     * Every call writes the tag's content values back to the database, not just the flag.
     */
    public void setRegistered(boolean isRegistered) {
        mIsRegistered = isRegistered;
        insertOrUpdateTag();
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public void setSubAppId(int subAppId) {mSubAppId = subAppId;}

    public void setCategoryIds(String categoryIdsString) {
        mCategoryIds = categoryIdsString;
    }

    /**
     * Column names shared by the schema, loadModel, the queries and getContentValues. The parser
     * helpers and insertOrUpdateTag repeat some of these as literals, so a rename has to be made
     * there as well.
     */
    public interface Columns {
        String TABLE_NAME = "PushTags";

        String TAG_ID = "PushTagId";
        String NAME = "PushTagName";
        String DISPLAY_NAME = "DisplayName";
        String APP_ID = "AppId";
        String SUB_APP_ID = "SubAppId";
        String SORT_ORDER = "SortOrder";
        String IS_AD_HOC = "IsAdHoc";
        String IS_REGISTERED = "IsRegistered";
        String IS_REMOVED = "IsRemoved";
        String CATEGORY_IDS = "CategoryIds";
    }
}
