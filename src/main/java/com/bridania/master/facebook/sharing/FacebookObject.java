/*
 * Base class for shareable Facebook objects, giving every subtype the same common fields and three
 * forms: Facebook JSON, a SQLite row and, in subclasses, an Intent. Each shared step handles the
 * common columns and hands the type-specific part to an abstract hook. loadFromJSON calls
 * loadDataFromJSON, getContentValues calls getDataContentValues, loadModel calls loadDataModel,
 * and getSqlCreateString inserts getDataSqlCreateString. The Type enum and getTypeString identify
 * the subclass, and the stored friend fields can be turned back into a FacebookFriend.
 */
package com.bridania.master.facebook.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.bridania.master.modelcore.Model;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public abstract class FacebookObject extends Model {

    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_UPDATED_TIME = "updated_time";
    public static final String KEY_CREATED_TIME = "created_time";
    public static final String KEY_IS_SCRAPED = "is_scraped";
    public static final String KEY_POST_ACTION_ID = "post_action_id";
    public static final String KEY_ID = "id";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_APPLICATION = "application";
    public static final String KEY_PRIVACY = "privacy";
    public static final String KEY_DATA = "data";
    public static final String INTENT_ID = "facebook_object_id";
    public static final String INTENT_FACEBOOK_OBJECT = "intent_facebook_object";
    
    public static final String TAG = "FacebookObject";

    /**
     * Splits on commas, so "a,b" yields [a, b]; null or empty input yields an empty list.
     */
    public static List<String> parseStringToList(String list) {
        List<String> data = new ArrayList<String>();
        if (list == null || "".equalsIgnoreCase(list)) {
            return data;
        }
        String[] strings = list.split(",");
        for (String str : strings) {
            data.add(str);
        }
        return data;
    }

    @Override
    public long getId() {
        // Always returns -1; rows are keyed by the string id column that getSqlCreateString
        // declares as primary key.
        return -1;
    }

    /**
     * Receives the "data" object of the share JSON, which is null when that key is absent.
     */
    public abstract void loadDataFromJSON(JSONObject data);

    public abstract JSONObject getDataInnerJSONObject();

    public abstract String getImageUrl();

    /**
     * Must return column definitions that each end in a comma, because the app columns follow
     * directly.
     */
    public abstract String getDataSqlCreateString();

    public abstract String getTableName();

    public abstract void getDataContentValues(ContentValues values);

    /**
     * Returns a blank instance of the subclass for loadModel to fill.
     */
    public abstract FacebookObject getModel();

    /**
     * Must fill the given object, not this one, from the subtype's own columns.
     */
    public abstract void loadDataModel(Cursor cursor, FacebookObject object);
    
    public abstract String getShareTitle();
    
    public abstract Type getType();
    
    public abstract String getTypeString();
    
    public enum Type {
        Schedule,
        Location,
        General,
        Unknown
    }

    public String id;
    public String type;
    public String shareUrl;
    public String title;
    public String updated_time;
    public String created_time;
    public boolean is_scraped;
    public String post_action_id;
    /**
     * Null unless the JSON had an application object or the row was loaded through loadModel.
     */
    public FacebookApplication application;
    
    public String privacy;
    /**
     * These are filled only from stored rows by loadModel; getFacebookFriend turns them back into
     * a FacebookFriend.
     */
    public String friend_id;
    public String friend_name;
    public String friend_cover;


    public FacebookObject(){
    	// Calls the subclass's getShareTitle before the subclass constructor body runs, so that
    	// method must not depend on subclass fields; the shown subclasses only read preferences.
    	title = getShareTitle();
    }
    
    public FacebookObject loadModel(Cursor cursor) {
        // Fills a new instance from getModel; this object only supplies the subtype-specific
        // loading.
        FacebookObject object = getModel();
        object.id = readString(cursor, "id");
        object.type = readString(cursor, "type");
        object.shareUrl = readString(cursor, "url");
        object.title = readString(cursor, "title");
        object.updated_time = readString(cursor, "updated_time");
        object.created_time = readString(cursor, "created_time");
        object.is_scraped = readBoolean(cursor, "is_scraped");
        object.post_action_id = readString(cursor, "post_action_id");
        object.privacy = readString(cursor, "privacy");

        // Subtype columns are loaded between the common and friend columns; every read is by
        // column name, so the order does not change the result.
        loadDataModel(cursor, object);

        object.friend_id = readString(cursor, "friend_id");
        object.friend_name = readString(cursor, "friend_name");
        object.friend_cover = readString(cursor, "friend_cover");

        // An application object is always created, even when its three columns are null.
        object.application = new FacebookApplication();
        object.application.id = readString(cursor, "app_id");
        object.application.name = readString(cursor, "app_name");
        object.application.url = readString(cursor, "app_url");
        return object;
    }


    /**
     * Fills and returns the caller's ContentValues; the app columns are added only when an
     * application is set.
     */
    public ContentValues getContentValues(ContentValues values) {
        values.put("id", id);
        values.put("type", type);
        values.put("url", shareUrl);
        values.put("title", title);
        values.put("updated_time", updated_time);
        values.put("created_time", created_time);
        values.put("is_scraped", is_scraped);
        values.put("post_action_id", post_action_id);
        values.put("privacy", privacy);
        getDataContentValues(values);
        if (application != null) {
            values.put("app_id", application.id);
            values.put("app_name", application.name);
            values.put("app_url", application.url);
        }
        return values;
    }

    public HashMap<String,String> getFlurryMap(){
        HashMap<String,String> map= new HashMap<String,String>();
        map.put("type",getTypeString());
        return map;
        }
    
    public void loadFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // id, type and title use getString and are required. If any is missing, the remaining
            // fields and loadDataFromJSON are skipped, and earlier assignments remain.
            id = json.getString(KEY_ID);
            shareUrl = json.optString(KEY_URL);
            type = json.getString(KEY_TYPE);
            title = json.getString(KEY_TITLE);
            updated_time = json.optString(KEY_UPDATED_TIME);
            created_time = json.optString(KEY_CREATED_TIME);
            JSONObject appJSON = json.optJSONObject(KEY_APPLICATION);
            if (appJSON != null) {
                application = new FacebookApplication(appJSON);
            }
            is_scraped = json.optBoolean(KEY_IS_SCRAPED);
            post_action_id = json.optString(KEY_POST_ACTION_ID);
            // privacy sits inside the data object. loadDataFromJSON is called even when data is
            // null, and the shown subclasses return early in that case.
            JSONObject data = json.optJSONObject(KEY_DATA);
            if (data != null) {
                privacy = data.optString(KEY_PRIVACY);
            }
            loadDataFromJSON(data);
        } catch (Exception e) {
        }
    }

    public FacebookFriend getFacebookFriend() {
        // The friend's share lists stay null here, since only the JSON constructor creates them.
        FacebookFriend facebookFriend = new FacebookFriend();
        facebookFriend.id = friend_id;
        facebookFriend.name = friend_name;
        facebookFriend.cover = friend_cover;
        return facebookFriend;
    }

    public String getSqlCreateString() {
        final StringBuilder builder = TextHelper.newBuilder("CREATE TABLE IF NOT EXISTS ");
        builder.append(getTableName());
        builder.append("(");
        // Common columns come first, then the subtype fragment after privacy, then app_id,
        // app_name and app_url; the closing " TEXT)" completes app_url and the statement.
        builder.append("id").append(" STRING PRIMARY KEY,");
        TextHelper.appendStrings(builder, "friend_id", " TEXT,", "friend_name", " TEXT,");
        TextHelper.appendStrings(builder, "friend_cover", " TEXT,", "type", " TEXT,");
        TextHelper.appendStrings(builder, "url", " TEXT,", "title", " TEXT,");
        TextHelper.appendStrings(builder, "updated_time", " TEXT,", "created_time", " TEXT,");
        TextHelper.appendStrings(builder, "is_scraped", " INTEGER,", "post_action_id", " TEXT,");
        builder.append("privacy").append(" TEXT,");
        builder.append(getDataSqlCreateString());
        builder.append("app_id");
        TextHelper.appendStrings(builder, " TEXT,", "app_name", " TEXT,", "app_url");
        builder.append(" TEXT)");
        return builder.toString();
    }

    /**
     * True only for a non-null, non-empty id; FacebookFriend drops shares that fail this.
     */
    public boolean hasValidId() {
        return ((null != id) && !"".equalsIgnoreCase(id));
    }

    public final float readFloat(Cursor cursor, String key) {
        try {
            // Each reader looks the column up by name and rethrows a cursor position error as an
            // unchecked RuntimeException.
            return cursor.getFloat(cursor.getColumnIndex(key));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final int readInt(Cursor cursor, String key) {
        try {
            return cursor.getInt(cursor.getColumnIndex(key));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final long readLong(Cursor cursor, String key) {
        try {
            return cursor.getLong(cursor.getColumnIndex(key));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final boolean readBoolean(Cursor cursor, String key) {
        try {
            final int value = cursor.getInt(cursor.getColumnIndex(key));
            // Booleans are stored as 0 or 1; any other value throws rather than being coerced.
            switch (value) {
                case 0:
                    return false;
                case 1:
                    return true;
                default:
                    throw new RuntimeException("boolean can only be 0 or 1");
            }
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final double readDouble(Cursor cursor, String key) {
        try {
            return cursor.getDouble(cursor.getColumnIndex(key));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    public final String readString(Cursor cursor, String key) {
        try {
            return cursor.getString(cursor.getColumnIndex(key));
        } catch (CursorIndexOutOfBoundsException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return "";
    }
    
}
