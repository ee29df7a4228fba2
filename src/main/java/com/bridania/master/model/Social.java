/*
 * Stores tweets and friend profiles in four SQLite tables through static methods only. The add
 * methods convert a JSON object into ContentValues and upsert it by id: they select the row first,
 * then update it if found or insert it otherwise. The clear methods empty one table each, and the
 * get methods return cursors sorted for display. The three tweet tables share one column layout,
 * so the tweet methods take the target table name as an argument, and timestamps are stored as
 * seconds since the epoch.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Social {

    private static final String TAG = "Social";

    // Database tables.
    private static final String FESTIVAL_TWEETS_TABLE_NAME = "FestivalTweets";
    private static final String AT_FESTIVAL_TWEETS_TABLE_NAME = "AtFestivalTweets";
    private static final String PERSONAL_TWEETS_TABLE_NAME = "PersonalTweets";
    private static final String TWITTER_FRIENDS_TABLE_NAME = "TwitterFriends";

    // Twitter table columns.
    private static final String TWITTER_ID = "_id";
    private static final String TWITTER_HANDLE = "Handle";
    private static final String TWITTER_NAME = "Name";
    private static final String TWITTER_IMAGE = "ImageUrl";
    private static final String TWITTER_STATUS = "Status";
    private static final String TWITTER_TIMESTAMP = "Timestamp";
    private static final String TWITTER_USER_ID = "UserId";

    // Twitter friends table columns.
    private static final String FRIENDS_ID = "_id";
    private static final String FRIENDS_HANDLE = "Handle";
    private static final String FRIENDS_NAME = "Name";
    private static final String FRIENDS_IMAGE = "ImageUrl";
    private static final String FRIENDS_STATUS = "Status";
    private static final String FRIENDS_TIMESTAMP = "Timestamp";
    private static final String FRIENDS_FRIENDS = "Friends";
    private static final String FRIENDS_FOLLOWERS = "Followers";
    private static final String FRIENDS_URL = "Url";

    /**
     * Creation statements for the four tables; the three tweet tables have identical columns,
     * which lets addTweetFromAPI and addTweetFromSearchAPI write to any of them.
     */
    public static final String[] SQL_CREATE_STRINGS = {
            "CREATE TABLE IF NOT EXISTS FestivalTweets("
                    + TWITTER_ID + " INTEGER PRIMARY KEY,"
                    + TWITTER_NAME + " TEXT,"
                    + TWITTER_HANDLE + " TEXT,"
                    + TWITTER_IMAGE + " TEXT,"
                    + TWITTER_TIMESTAMP + " INTEGER,"
                    + TWITTER_STATUS + " TEXT,"
                    + TWITTER_USER_ID + " INTEGER)",
            "CREATE TABLE IF NOT EXISTS AtFestivalTweets("
                    + TWITTER_ID + " INTEGER PRIMARY KEY,"
                    + TWITTER_NAME + " TEXT,"
                    + TWITTER_HANDLE + " TEXT,"
                    + TWITTER_IMAGE + " TEXT,"
                    + TWITTER_TIMESTAMP + " INTEGER,"
                    + TWITTER_STATUS + " TEXT,"
                    + TWITTER_USER_ID + " INTEGER)",
            "CREATE TABLE IF NOT EXISTS PersonalTweets("
                    + TWITTER_ID + " INTEGER PRIMARY KEY,"
                    + TWITTER_NAME + " TEXT,"
                    + TWITTER_HANDLE + " TEXT,"
                    + TWITTER_IMAGE + " TEXT,"
                    + TWITTER_TIMESTAMP + " INTEGER,"
                    + TWITTER_STATUS + " TEXT,"
                    + TWITTER_USER_ID + " INTEGER)",
            "CREATE TABLE IF NOT EXISTS TwitterFriends("
                    + FRIENDS_ID + " INTEGER PRIMARY KEY,"
                    + FRIENDS_NAME + " TEXT,"
                    + FRIENDS_HANDLE + " TEXT,"
                    + FRIENDS_IMAGE + " TEXT,"
                    + FRIENDS_TIMESTAMP + " INTEGER,"
                    + FRIENDS_STATUS + " TEXT,"
                    + FRIENDS_FRIENDS + " INTEGER,"
                    + FRIENDS_FOLLOWERS + " INTEGER,"
                    + FRIENDS_URL + " TEXT)"
    };

    private Social() {
        // Disallow instantiation.
    }

    /**
     * Parses createdAt with an English locale so day and month names parse whatever the device
     * language, then stores milliseconds divided by 1000, so 1,500,000 ms becomes 1500. When
     * parsing fails no Timestamp is put, and the rest of the row is still saved.
     */
    private static void putTimestamp(ContentValues values, String createdAt, String pattern) {
        try {
            Date date = new SimpleDateFormat(pattern, Locale.ENGLISH).parse(createdAt);
            values.put(TWITTER_TIMESTAMP, date.getTime() / 1000L);
        } catch (ParseException e) {
            // Leave Timestamp unset when created_at cannot be read.
        }
    }

    /**
     * Each getInt and getString call throws JSONException for a missing field before the database
     * is touched, so a partial profile writes nothing. The returned value is whatever db.update or
     * db.insert gives back.
     */
    public static long addFriend(JSONObject f) throws JSONException {
        int id = f.getInt("id");

        ContentValues values = new ContentValues();
        values.put(FRIENDS_ID, id);
        values.put(FRIENDS_HANDLE, f.getString("screen_name"));
        values.put(FRIENDS_NAME, f.getString("name"));
        values.put(FRIENDS_IMAGE, f.getString("profile_image_url"));
        values.put(FRIENDS_FRIENDS, f.getString("friends_count"));
        values.put(FRIENDS_FOLLOWERS, f.getString("followers_count"));
        values.put(FRIENDS_URL, f.getString("url"));

        // When a status exists only its text is stored; with no status, the status becomes an
        // empty string and the timestamp is set to the current time in seconds.
        JSONObject status = f.optJSONObject("status");
        if (status != null) {
            values.put(FRIENDS_STATUS, status.optString("text"));
        } else {
            values.put(FRIENDS_STATUS, "");
            values.put(FRIENDS_TIMESTAMP, System.currentTimeMillis() / 1000L);
        }

        Database db = DatabaseFactory.getAppDatabase();
        // The id is an int, so concatenating it gives a plain numeric condition such as _id=42;
        // whether a row comes back decides between update and insert.
        Cursor cursor = db.rawQuery(
                "SELECT * FROM " + TWITTER_FRIENDS_TABLE_NAME + " WHERE _id="
                        + id);
        try {
            if (cursor.moveToFirst()) {
                return db.update(TWITTER_FRIENDS_TABLE_NAME, values, "_id="
                        + id);
            } else {
                return db.insert(TWITTER_FRIENDS_TABLE_NAME, values);
            }
        } finally {
            // Closed in finally so the cursor is released on both return paths.
            cursor.close();
        }
    }

    /**
     * type is the name of the tweet table to write to. Any missing required field, including the
     * nested user object and its id, makes the method return -1 without touching the database; an
     * unreadable created_at only leaves the timestamp out.
     */
    public static long addTweetFromAPI(JSONObject t, String type) {
        long id;
        ContentValues values = new ContentValues();
        try {
            id = t.getLong("id");
            values.put(TWITTER_ID, id);
            values.put(TWITTER_STATUS, t.getString("text"));
            JSONObject user = t.getJSONObject("user");
            values.put(TWITTER_HANDLE, user.getString("screen_name"));
            values.put(TWITTER_NAME, user.getString("name"));
            values.put(TWITTER_IMAGE, user.getString("profile_image_url"));
            values.put(TWITTER_USER_ID, user.getLong("id"));
            // Pattern for day name, month name, day of month, time, zone offset and year, in that
            // order.
            putTimestamp(values, t.optString("created_at"), "EEE MMM dd HH:mm:ss Z yyyy");
        } catch (JSONException e) {
            return -1;
        }

        Database db = DatabaseFactory.getAppDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + type + " WHERE _id="
                + id);
        try {

            if (cursor.moveToFirst()) {
                return db.update(type, values, "_id=" + id);
            } else {
                return db.insert(type, values);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Handles the flatter search result shape, where the author fields sit on the tweet itself
     * rather than in a user object; from_user fills both the handle and the name columns.
     */
    public static long addTweetFromSearchAPI(JSONObject t, String type) {
        long id;
        ContentValues values = new ContentValues();
        try {
            id = t.getLong("id");
            values.put(TWITTER_ID, id);
            values.put(TWITTER_STATUS, t.getString("text"));
            values.put(TWITTER_HANDLE, t.getString("from_user"));
            values.put(TWITTER_NAME, t.getString("from_user"));
            values.put(TWITTER_IMAGE, t.getString("profile_image_url"));
            // getLong accepts a numeric string, so from_user_id_str is stored as an integer; a
            // non-numeric value throws JSONException and the method returns -1.
            values.put(TWITTER_USER_ID, t.getLong("from_user_id_str"));
            // Unlike addTweetFromAPI, this pattern expects a comma after the day name and the day
            // of month before the month.
            putTimestamp(values, t.optString("created_at"), "EEE, dd MMM yyyy HH:mm:ss Z");
        } catch (JSONException e) {
            return -1;
        }

        Database db = DatabaseFactory.getAppDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + type + " WHERE _id="
                + id);
        try {
            if (cursor.moveToFirst()) {
                return db.update(type, values, "_id=" + id);
            } else {
                return db.insert(type, values);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Passes a null where clause so every row of the table is deleted.
     */
    public static void clearAtFestivalTweets() {
        DatabaseFactory.getAppDatabase().delete(AT_FESTIVAL_TWEETS_TABLE_NAME,
                null);
    }

    public static void clearFestivalTweets() {
        DatabaseFactory.getAppDatabase().delete(FESTIVAL_TWEETS_TABLE_NAME,
                null);
    }

    public static void clearFriends() {
        DatabaseFactory.getAppDatabase()
                .delete(TWITTER_FRIENDS_TABLE_NAME, null);
    }

    public static void clearPersonalTweets() {
        DatabaseFactory.getAppDatabase()
                .delete(PERSONAL_TWEETS_TABLE_NAME, null);
    }

    /**
     * Newest first by Timestamp; the caller owns the returned cursor and must close it.
     */
    public static Cursor getAtFestivalTweets() {
        return DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT * FROM " + AT_FESTIVAL_TWEETS_TABLE_NAME
                        + " ORDER BY " + TWITTER_TIMESTAMP + " DESC");
    }

    public static Cursor getFestivalTweets() {
        return DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT * FROM " + FESTIVAL_TWEETS_TABLE_NAME
                        + " ORDER BY " + TWITTER_TIMESTAMP + " DESC");
    }

    /**
     * The handle is bound as an argument and must match exactly, including case; String.valueOf
     * turns a null handle into the text "null".
     */
    public static Cursor getFriend(String handle) {
        return DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT * FROM " + TWITTER_FRIENDS_TABLE_NAME
                        + " WHERE " + TWITTER_HANDLE + "=?",
                new String[] {String.valueOf(handle)});
    }

    /**
     * UPPER makes the sort ignore case, and SQLite resolves the lowercase handle to the Handle
     * column because column names are not case-sensitive.
     */
    public static Cursor getFriends() {
        return DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT * FROM " + TWITTER_FRIENDS_TABLE_NAME
                + " ORDER BY UPPER(handle)");
    }

    public static Cursor getPersonalTweets() {
        return DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT * FROM " + PERSONAL_TWEETS_TABLE_NAME
                        + " ORDER BY " + TWITTER_TIMESTAMP + " DESC");
    }
}
