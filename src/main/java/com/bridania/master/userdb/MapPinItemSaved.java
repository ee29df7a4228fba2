/*
 * Keeps the per-pin menu, tried and dirty flags, a tried time, and a rating and text in the
 * MapPinSaves table of the user database, with one instance wrapping one pin id. The constructor
 * loads the flags and tried time into fields once, and the flag getters answer from those fields.
 * The rating and text getters query the row on every call. The toggles and setReview update the
 * row when its id is already listed and insert one otherwise, while clearDirty and remove act on
 * the row directly. The nested creator builds the CREATE statement and copies flagged pins from
 * the app database into the table.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MapPinItemSaved extends PersonalDataModel implements UserPOI {

    /**
     * Table and column names are shared by the queries, the writers and the CREATE statement
     * below. Because the creator uses IF NOT EXISTS, renaming a column only affects tables created
     * afterwards.
     */
    public static final String KEY_TABLE_NAME           = "MapPinSaves";
    public static final String KEY_ID                   = "MapPinId";

    public static final String KEY_IS_DIRTY             = "IsDirty";
    public static final String KEY_IS_MENU              = "IsUserMenu";
    public static final String KEY_IS_TRIED             = "IsTried";
    public static final String KEY_TRIED_TIME           = "TriedTime";
    /**
     * Text lives in KeyAdd1 and the rating in KeyAdd2 here, while POISaved maps the same two names
     * the other way round, so the constants, not the column names, decide which is which.
     */
    public static final String KEY_USER_REVIEW_TEXT     = "KeyAdd1";
    public static final String KEY_USER_REVIEW_RATING   = "KeyAdd2";

    /**
     * These two columns are declared in the schema only; no method here reads or writes them.
     */
    public static final String KEY_ADD3                 = "KeyAdd3";
    public static final String KEY_ADD4                 = "KeyAdd4";

    /**
     * Shared creator whose string is this table's CREATE statement.
     */
    public static TriesSqlCreator CREATOR = new TriesSqlCreator();

    /**
     * Pin id that every row lookup and write of this instance matches on.
     */
    public long mapPinId;
    /**
     * Whole seconds; it stays 0 when the pin has no row at construction.
     */
    public long triedTime;

    /**
     * In-memory copies of the row's flags, set by the constructor and changed by the toggles and
     * clearDirty; the getters return these, not the row.
     */
    public boolean dirty;
    public boolean tried;
    public boolean userMenu;

    /**
     * User database from DatabaseFactory; every query and write of the instance goes through it.
     */
    public Database database;

    /**
     * Loads the pin's row, if any, with one scan of all ids plus four single-column queries.
     */
    public MapPinItemSaved(long mapPinId) {
        // Must be assigned first, because getMapPins receives it and the flag and tried-time
        // helpers read this field.
        database = DatabaseFactory.getUserDatabase();
        this.mapPinId = mapPinId;
        ArrayList<Long> mapPinIds = getMapPins(database);

        // The long is boxed to Long, and ArrayList.contains compares with equals, so the match is
        // by value. Checking first keeps the helpers' true result for a missing row out of the
        // fields.
        if(mapPinIds.contains(this.mapPinId)) {
            dirty = isMapPinDirty(mapPinId);
            tried = isMapPinTried(mapPinId);
            userMenu = isMapPinMenu(mapPinId);
            triedTime = getMapPinTriedTime(mapPinId);
        } else {
            // triedTime is not set here, so it keeps its default 0.
            dirty = false;
            tried = false;
            userMenu = false;
        }

    }

    /**
     * Returns every id in the table, duplicates included. The writers use contains on this list to
     * choose update or insert, so each write scans the whole id list.
     */
    public static ArrayList<Long> getMapPins(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Ids whose menu flag is stored as 1; rows with 0 or NULL there are left out, and the dirty
     * and tried lists below filter the same way.
     */
    public static ArrayList<Long> getMenuMapPins(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_MENU + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getDirtyMapPins(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getTriedMapPins(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_TRIED + "=1");

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Reads the dirty column of the first row matching the id: 1 gives true, any other value
     * false, and no row at all gives true.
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
     * Same lookup as isMapPinDirty on the menu column, and also true when no row exists.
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
     * Same lookup on the tried column, and also true when no row exists.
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
     * True only when the row exists and its rating column holds a non-empty string. The text
     * column plays no part, so setReview(null, "text") leaves this false.
     */
    @Override
    public boolean isReviewed() {
        String mapPinIdSelection = KEY_ID + "=?";
        String[] mapPinIdSelectionArgs = { String.valueOf(mapPinId) };

        Cursor cursor = database.query(MapPinItemSaved.KEY_TABLE_NAME
                , new String[] { KEY_USER_REVIEW_RATING }
                , mapPinIdSelection
                , mapPinIdSelectionArgs, null, null, null);

        try {
            if(cursor.moveToFirst()) {
                String reviewRating = cursor.getString(cursor.getColumnIndex(KEY_USER_REVIEW_RATING));

                if(reviewRating != null && !reviewRating.isEmpty()) {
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

    /**
     * Binds the id as a query argument and returns the first matching row's tried time, or 0 when
     * no row matches; only the constructor calls it.
     */
    private long getMapPinTriedTime(long mapPinId) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_TRIED_TIME + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=?",
                new String[] { String.valueOf(mapPinId) });

        try {
            if(cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }

        return 0;
    }

    @Override
    public long getId() {
        return mapPinId;
    }

    /**
     * These getters return the fields as loaded or as last changed through this instance, so
     * writes made through another instance for the same id are not seen.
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
     * Queries the row on each call and parses the stored rating text: "4" gives 4, while a null or
     * empty value or a missing row gives 0. Text Integer.parseInt cannot read, such as "4.5",
     * throws NumberFormatException after the finally block closes the cursor.
     */
    @Override
    public int getReviewRating() {
        String mapPinIdSelection = KEY_ID + "=?";
        String[] mapPinIdSelectionArgs = { String.valueOf(mapPinId) };

        Cursor cursor = database.query(MapPinItemSaved.KEY_TABLE_NAME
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
     * Maps an empty string, a NULL value and a missing row all to null, so callers only need to
     * test for null.
     */
    @Override
    public String getReviewText() {
        String mapPinIdSelection = KEY_ID + "=?";
        String[] mapPinIdSelectionArgs = { String.valueOf(mapPinId) };

        Cursor cursor = database.query(MapPinItemSaved.KEY_TABLE_NAME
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
     * Clears the field even when nothing is stored: for a pin without a row the update matches
     * nothing, and no row is inserted here.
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
     * Flips menu, tried and dirty together from their in-memory values, so the stored row ends up
     * as the inverse of what this instance loaded; tried time is written in whole seconds.
     */
    @Override
    public void toggleTried() {
        userMenu = !(userMenu);
        tried = !(tried);
        dirty = !(dirty);

        // Whole seconds since the epoch, so 5,999 ms divides down to 5.
        triedTime = System.currentTimeMillis()/1000;

        ContentValues cv = new ContentValues();
        cv.put(KEY_TRIED_TIME, triedTime);
        cv.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        cv.put(KEY_IS_MENU, userMenu ? 1 : 0);
        cv.put(KEY_IS_TRIED, tried ? 1 : 0);

        // Updates the row when the id is listed; otherwise the id joins the values and a new row
        // is inserted, so every toggle leaves a row for the pin.
        if(getMapPins(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }

    }

    /**
     * Sets tried to the argument instead of flipping it, always marks the row dirty and still
     * flips the menu flag. For example, with tried false, menu true and dirty false,
     * toggleTried(true) stores tried 1, menu 0, dirty 1 and the current second.
     */
    public void toggleTried(boolean tried) {
        userMenu = !(userMenu);

        this.tried = tried;
        dirty = true;

        triedTime = System.currentTimeMillis()/1000;

        ContentValues cv = new ContentValues();
        cv.put(KEY_TRIED_TIME, triedTime);
        cv.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        cv.put(KEY_IS_MENU, userMenu ? 1 : 0);
        cv.put(KEY_IS_TRIED, this.tried ? 1 : 0);

        if(getMapPins(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }

    }

    /**
     * Flips only the menu flag and writes dirty and tried back as held in memory. Tried time is
     * not written, so a row inserted here leaves that column NULL.
     */
    @Override
    public void toggleUserMenu() {
        userMenu = !(userMenu);

        ContentValues cv = new ContentValues();
        cv.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        cv.put(KEY_IS_MENU, userMenu ? 1 : 0);
        cv.put(KEY_IS_TRIED, tried ? 1 : 0);

        if(getMapPins(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }

    }

    /**
     * Stores the rating as text, which getReviewRating parses later, and writes null values as
     * given. A row inserted here has only the id, rating and text, leaving the flags NULL, which
     * the =1 filters of the id lists do not match.
     */
    @Override
    public void setReview(String reviewRating, String reviewText) {
        ContentValues cv = new ContentValues();

        cv.put(KEY_USER_REVIEW_RATING, reviewRating);
        cv.put(KEY_USER_REVIEW_TEXT, reviewText);

        if(getMapPins(database).contains(mapPinId)) {
            String selection = KEY_ID + "=" + mapPinId;
            database.update(KEY_TABLE_NAME, cv, selection);
        } else {
            cv.put(KEY_ID, mapPinId);
            database.insert(KEY_TABLE_NAME, cv);
        }
    }

    /**
     * Deletes every row with this id but leaves the fields unchanged, so a later toggle or
     * setReview through this instance inserts the row again.
     */
    @Override
    public void remove() {
        String selection = KEY_ID + "=" + mapPinId;
        database.delete(KEY_TABLE_NAME, selection);
    }

    /**
     * Supplies the table's CREATE statement and a copy of flagged pins from the app database.
     */
    public static class TriesSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            StringBuilder builder = new StringBuilder();

            // IF NOT EXISTS leaves an existing table untouched. No column is a key or unique, so
            // two rows may share an id; reads then take the first row, while updates and deletes
            // hit all of them.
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
            builder.append(KEY_USER_REVIEW_TEXT);
            builder.append(" TEXT,");
            builder.append(KEY_USER_REVIEW_RATING);
            builder.append(" TEXT,");
            builder.append(KEY_ADD3);
            builder.append(" TEXT,");
            builder.append(KEY_ADD4);
            builder.append(" TEXT)");

            return builder.toString();
        }

        /**
         * Uses plain inserts without the existence check the toggles use, so running it while the
         * table already holds those ids adds a second row per id.
         */
        public void importFromDb() {

            // copies the menu, tried or dirty map pin items of the app
            // database into the user database

            Database db = DatabaseFactory.getAppDatabase();
            Database userDb = DatabaseFactory.getUserDatabase();

            // Ids come from the app database, but each item's flags and time are read through the
            // model core, not from this query.
            List<Long> ids = ModelQueries.getMenuTriedOrDirtyMapPinItemIds(db);
            ModelCore core = ModelCore.getCore();

            for(Long mapPinItemId : ids) {
                ContentValues contentValues = new ContentValues();
                MapPinItems mapPinItem;

                // A failed request, or a result that is not MapPinItems (the cast sits inside the
                // try), skips the id, and nothing is inserted for it.
                try {
                    mapPinItem = (MapPinItems)core.requestModel(Model.ModelType.MAP_PIN_ITEM, mapPinItemId);
                } catch(Exception e) {
                    continue;
                }

                contentValues.put(MapPinItemSaved.KEY_ID, mapPinItemId);
                contentValues.put(MapPinItemSaved.KEY_IS_DIRTY, mapPinItem.getDirty() ? 1 : 0);
                contentValues.put(MapPinItemSaved.KEY_IS_MENU, mapPinItem.getUserMenu() ? 1 : 0);
                contentValues.put(MapPinItemSaved.KEY_IS_TRIED, mapPinItem.getUserTried() ? 1 : 0);
                // Like the toggles, this path writes tried time, taken straight from the app
                // model.
                contentValues.put(MapPinItemSaved.KEY_TRIED_TIME, mapPinItem.getTriedTime());

                userDb.insert(MapPinItemSaved.KEY_TABLE_NAME, contentValues);

            }

        }

    }

}
