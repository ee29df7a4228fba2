/*
 * Keeps per-POI menu, tried and dirty flags, a tried time, and a rating and text in the POISaves
 * table of the user database, with each instance wrapping one id. The constructor loads the flags
 * and tried time into fields once, the flag getters answer from those fields, and the rating and
 * text getters query the row on every call. toggleTried, toggleUserMenu and setReview update the
 * row when its id is listed and insert one otherwise. clearDirty and remove act on the row
 * directly. The nested creator builds the table's CREATE statement.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class POISaved extends PersonalDataModel implements UserPOI {

    /**
     * The id column has the same name as in the map pin table, but the rows live in this separate
     * table.
     */
    public static final String KEY_TABLE_NAME           = "POISaves";
    public static final String KEY_ID                   = "MapPinId";

    public static final String KEY_IS_DIRTY             = "IsDirty";
    public static final String KEY_IS_MENU              = "IsUserMenu";
    public static final String KEY_IS_TRIED             = "IsTried";
    public static final String KEY_TRIED_TIME           = "TriedTime";
    /**
     * Rating is KeyAdd1 and text is KeyAdd2 here, the reverse of MapPinItemSaved, so the constants
     * decide which column is which.
     */
    public static final String KEY_USER_REVIEW_TEXT     = "KeyAdd2";
    public static final String KEY_USER_REVIEW_RATING   = "KeyAdd1";

    /**
     * Schema only; nothing here reads or writes these columns.
     */
    public static final String KEY_ADD3                 = "KeyAdd3";
    public static final String KEY_ADD4                 = "KeyAdd4";

    /**
     * Shared creator for this table's CREATE statement.
     */
    public static POISavedSqlCreator CREATOR = new POISavedSqlCreator();

    /**
     * Id matched by every lookup and write of this instance.
     */
    public long mapPinId;
    /**
     * Whole seconds; it stays 0 when no row exists at construction.
     */
    public long triedTime;

    /**
     * Cached flags; the getters return these rather than the row, and the toggles and clearDirty
     * change them.
     */
    public boolean dirty;
    public boolean tried;
    public boolean userMenu;

    /**
     * User database from DatabaseFactory. It is set first in the constructor because the helpers
     * called there read it.
     */
    public Database database;

    /**
     * For an existing row, loads the flags and tried time; a missing id leaves all flags false and
     * triedTime at 0.
     */
    public POISaved(long mapPinId) {
        database = DatabaseFactory.getUserDatabase();
        this.mapPinId = mapPinId;
        ArrayList<Long> mapPinIds = getPOIs(database);

        // The boxed Long matches by value, and checking first keeps the helpers' true result for a
        // missing row out of the fields.
        if(mapPinIds.contains(this.mapPinId)) {
            dirty = isMapPinDirty(mapPinId);
            tried = isMapPinTried(mapPinId);
            userMenu = isMapPinMenu(mapPinId);
            // Reads tried time inline with the id appended as a number; if no row comes back,
            // triedTime keeps its default 0.
            Cursor cursor = database.rawQuery("SELECT " + KEY_TRIED_TIME + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId);
            try {
                if(cursor.moveToFirst()) {
                    triedTime = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        } else {
            dirty = false;
            tried = false;
            userMenu = false;
        }

    }

    /**
     * Returns all ids, duplicates included. The writers' contains check on this list picks update
     * or insert and scans every id each time.
     */
    public static ArrayList<Long> getPOIs(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Ids with the menu flag stored as 1; rows with 0 or NULL are left out, and the dirty and
     * tried lists below filter the same way.
     */
    public static ArrayList<Long> getMenuPOIs(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_MENU + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getDirtyPOIs(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getTriedPOIs(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_TRIED + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Reads the first matching row's dirty column: 1 gives true, other values false, and a missing
     * row true.
     */
    @Override
    public boolean isMapPinDirty(long mapPinId) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_IS_DIRTY + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId);

        try {
            if(cursor.moveToFirst()) {
                int val = cursor.getInt(0);

                return (val == 1);
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    /**
     * Same lookup on the menu column, and true for a missing row.
     */
    @Override
    public boolean isMapPinMenu(long mapPinId) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_IS_MENU + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId);

        try {
            if(cursor.moveToFirst()) {
                int val = cursor.getInt(0);

                return (val == 1);
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    /**
     * Same lookup on the tried column, and true for a missing row.
     */
    @Override
    public boolean isMapPinTried(long mapPinId) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_IS_TRIED + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + mapPinId);

        try {
            if(cursor.moveToFirst()) {
                int val = cursor.getInt(0);

                return (val == 1);
            }
        } finally {
            cursor.close();
        }

        return true;
    }

    /**
     * Only the rating column counts: the result is true when the row exists and the rating is a
     * non-empty string, whatever the text holds.
     */
    @Override
    public boolean isReviewed() {
        String mapPinIdSelection = KEY_ID + "=?";
        String[] mapPinIdSelectionArgs = { String.valueOf(mapPinId) };

        Cursor cursor = database.query(POISaved.KEY_TABLE_NAME
                , new String[] { KEY_USER_REVIEW_RATING }
                , mapPinIdSelection
                , mapPinIdSelectionArgs, null, null, null);

        try {
            if(cursor.moveToFirst()) {
                String reviewRating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));

                if (reviewRating != null && !reviewRating.isEmpty()) {
                    return true;
                } else {
                    return false;
                }
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    @Override
    public long getId() {
        return mapPinId;
    }

    /**
     * These return the cached fields, not the row, so writes through another instance for the same
     * id do not show here.
     */
    @Override
    public boolean isUserMenu() {
        return userMenu;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public boolean isTried() {
        return tried;
    }

    @Override
    public long getTriedTime() {
        return triedTime;
    }

    /**
     * Parses the rating text on each call: "3" gives 3, while null, empty or a missing row gives
     * 0. Unparsable text such as "x" throws NumberFormatException once the cursor is closed.
     */
    @Override
    public int getReviewRating() {
        String mapPinIdSelection = KEY_ID + "=?";
        String[] mapPinIdSelectionArgs = { String.valueOf(mapPinId) };

        Cursor cursor = database.query(POISaved.KEY_TABLE_NAME
                , new String[] { KEY_USER_REVIEW_RATING }
                , mapPinIdSelection
                , mapPinIdSelectionArgs, null, null, null);

        try {
            if(cursor.moveToFirst()) {
                String reviewRatingString = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));

                if(reviewRatingString != null && !reviewRatingString.isEmpty()) {
                    return Integer.parseInt(reviewRatingString);
                } else {
                    return 0;
                }
            }
        } finally {
            cursor.close();
        }

        return 0;
    }

    /**
     * Empty text, a NULL value and a missing row all come back as null.
     */
    @Override
    public String getReviewText() {
        String mapPinIdSelection = KEY_ID + "=?";
        String[] mapPinIdSelectionArgs = { String.valueOf(mapPinId) };

        Cursor cursor = database.query(POISaved.KEY_TABLE_NAME
                , new String[] { KEY_USER_REVIEW_TEXT }
                , mapPinIdSelection
                , mapPinIdSelectionArgs, null, null, null);

        try {
            if(cursor.moveToFirst()) {
                String reviewText = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_TEXT));

                if(reviewText != null && !reviewText.isEmpty()) {
                    return reviewText;
                } else {
                    return null;
                }
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Only updates, so for an id without a row nothing is stored, yet the field is still cleared.
     */
    @Override
    public void clearDirty() {
        dirty = false;

        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_DIRTY, 0);

        String selection = KEY_ID + "=" + mapPinId;

        database.update(KEY_TABLE_NAME, cv, selection);
    }

    /**
     * All three flags invert together from the loaded state; tried time is set in seconds and
     * stored.
     */
    @Override
    public void toggleTried() {
        userMenu = !(userMenu);
        tried = !(tried);
        dirty = !(dirty);

        // Seconds since the epoch, so 1,500 ms becomes 1.
        triedTime = System.currentTimeMillis()/1000;

        ContentValues cv = new ContentValues();
        cv.put(KEY_TRIED_TIME, triedTime);
        cv.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        cv.put(KEY_IS_MENU, userMenu ? 1 : 0);
        cv.put(KEY_IS_TRIED, tried ? 1 : 0);

        // Updates the row when the id is listed; otherwise the id joins the values and a row is
        // inserted.
        if(getPOIs(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }

    }

    /**
     * Flips the menu flag alone and writes dirty and tried as cached. Tried time is not written,
     * so an inserted row leaves that column NULL.
     */
    @Override
    public void toggleUserMenu() {
        userMenu = !(userMenu);

        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        cv.put(KEY_IS_MENU, userMenu ? 1 : 0);
        cv.put(KEY_IS_TRIED, tried ? 1 : 0);

        if(getPOIs(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }

    }

    /**
     * Like the map pin version, creates the row when missing.
     */
    @Override
    public void setReview(String reviewRating, String reviewText) {
        // Rating and text are stored as given, null included. A row created here has NULL flags,
        // which the =1 id lists do not match.
        ContentValues cv = new ContentValues();

        cv.put(KEY_USER_REVIEW_RATING, reviewRating);
        cv.put(KEY_USER_REVIEW_TEXT, reviewText);

        if(getPOIs(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }
    }

    /**
     * Deletes every row with this id. The cached fields are untouched, so a later write through
     * this instance inserts a fresh row.
     */
    @Override
    public void remove() {
        String selection = KEY_ID + "=" + mapPinId;
        database.delete(KEY_TABLE_NAME, selection);
    }

    /**
     * Builds the CREATE statement only; unlike the map pin creator, it has no import step.
     */
    public static class POISavedSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();

            // IF NOT EXISTS leaves an existing table as it is. No column is a key or unique, so
            // duplicate ids are possible: reads take the first row, while updates and deletes hit
            // every match.
            builder.append("CREATE TABLE IF NOT EXISTS ");
            builder.append(KEY_TABLE_NAME);
            builder.append("(");
            builder.append(KEY_ID);
            builder.append(" INTEGER,");
            builder.append(KEY_IS_DIRTY);
            builder.append(" INTEGER,");
            builder.append(KEY_IS_TRIED);
            builder.append(" INTEGER,");
            builder.append(KEY_IS_MENU);
            builder.append(" INTEGER,");
            builder.append(KEY_TRIED_TIME);
            builder.append(" INTEGER,");
            builder.append(KEY_USER_REVIEW_RATING);
            builder.append(" TEXT,");
            builder.append(KEY_USER_REVIEW_TEXT);
            builder.append(" TEXT,");
            builder.append(KEY_ADD3);
            builder.append(" TEXT,");
            builder.append(KEY_ADD4);
            builder.append(" TEXT)");

            return builder.toString();
        }

    }

}
