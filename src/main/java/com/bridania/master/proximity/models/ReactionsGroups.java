/*
 * Models one row of the reactions_groups table, which holds a group's interval, interval start,
 * maximum display count and fired count. Rows are read through fromCursor, found by id in
 * getReactionsGroupsForId, and written by the base model from getAllDeviceContentValues. fromJson
 * fills only the id, name, interval and maximum displays, so intervalStart and firedCount come
 * from the database or stay at zero. A static counter tracks how many instances have been
 * constructed.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONObject;

public class ReactionsGroups extends ProximityBaseModel {

    public long id;
    public String name;
    public long interval;
    public long intervalStart;
    public int maxDisplays;
    public int firedCount;
    public boolean isRemoved;

    /**
     * Incremented on every construction, including those inside fromCursor; nothing shown here
     * decrements it.
     */
    public static int reactionsGroupsObjectCount;

    public ReactionsGroups() {
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        reactionsGroupsObjectCount++;
        printLogs();
    }

    public static void printLogs() {
    }

    @Override
    public String getTableName() {
        return Columns.TABLE_NAME;
    }

    @Override
    public String getIdKey() {
        return Columns.KEY_ID;
    }

    /**
     * The name column is declared with the type STRING, unlike the TEXT used in the other tables.
     */
    public static String getSqlCreateString() {

        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_NAME).append(" STRING,");
        sb.append(Columns.KEY_INTERVAL).append(" INTEGER,")
                .append(Columns.KEY_INTERVAL_START).append(" INTEGER,")
                .append(Columns.KEY_MAX_DISPLAYS).append(" INTEGER,")
                .append(Columns.KEY_FIRED_COUNT).append(" INTEGER");
        return sb.append(")").toString();
    }

    /**
     * The caller positions the cursor and keeps ownership of it. isRemoved is not read, so it
     * stays false.
     */
    public static ReactionsGroups fromCursor(Cursor cursor) {
        ReactionsGroups reactionsGroups = new ReactionsGroups();

        reactionsGroups.id = cursor.getLong(cursor.getColumnIndex(ReactionsGroups.Columns.KEY_ID));
        reactionsGroups.name = cursor.getString(cursor.getColumnIndex(ReactionsGroups.Columns.KEY_NAME));
        reactionsGroups.interval = cursor.getLong(cursor.getColumnIndex(ReactionsGroups.Columns.KEY_INTERVAL));
        reactionsGroups.intervalStart = cursor.getLong(cursor.getColumnIndex(ReactionsGroups.Columns.KEY_INTERVAL_START));
        reactionsGroups.maxDisplays = cursor.getInt(cursor.getColumnIndex(ReactionsGroups.Columns.KEY_MAX_DISPLAYS));
        reactionsGroups.firedCount = cursor.getInt(cursor.getColumnIndex(ReactionsGroups.Columns.KEY_FIRED_COUNT));

        return reactionsGroups;
    }

    /**
     * Fills the passed instance in place and returns it. When json is null it returns null and
     * leaves that instance untouched. id, interval and maxDisplays default to -1 when missing.
     * interval is kept exactly as given, not multiplied by 1000 as Reaction.fromJson does.
     */
    public static ReactionsGroups fromJson(ReactionsGroups reactionsGroups, JSONObject json) {
        if (json == null) {
            return null;
        }

        long id = json.optLong("id", -1);
        String name = json.optString("name", "Unknown");
        long interval = json.optLong("interval", -1);
        int maxDisplays = json.optInt("max_displays", -1);

        reactionsGroups.id = id;
        reactionsGroups.name = name;
        reactionsGroups.interval = interval;
        reactionsGroups.maxDisplays = maxDisplays;

        return reactionsGroups;
    }

    /**
     * Always returns an empty JSON object.
     */
    @Override
    public JSONObject createReport(Location location) {
        JSONObject report = new JSONObject();

        return report;
    }

    /**
     * Keeps the last matching row, which is the only one since id is the primary key. Returns null
     * when none is found. Exceptions are printed rather than thrown, and the cursor is always
     * closed.
     */
    public static ReactionsGroups getReactionsGroupsForId(long groupId) {
        Database db = DatabaseFactory.getProximityDatabase();
        ReactionsGroups group = null;

        Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = "
                + groupId);

        try
        {
            if(cursor.moveToFirst()) {
                do {
                    group = ReactionsGroups.fromCursor(cursor);
                } while(cursor.moveToNext());
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return group;
    }

    /**
     * Writes false for the removed flag whatever the isRemoved field holds.
     */
    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Columns.KEY_ID, id);
        contentValues.put(Columns.KEY_NAME, name);
        contentValues.put(Columns.KEY_INTERVAL, interval);
        contentValues.put(Columns.KEY_INTERVAL_START, intervalStart);
        contentValues.put(Columns.KEY_MAX_DISPLAYS, maxDisplays);
        contentValues.put(Columns.KEY_FIRED_COUNT, firedCount);
        contentValues.put(Columns.KEY_REMOVED, false);

        return contentValues;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }

    /**
     * fromJson reads the max_displays key under the same name as the column.
     */
    public static final class Columns{
        public static final String TABLE_NAME = "reactions_groups";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_INTERVAL_START = "interval_start";
        public static final String KEY_MAX_DISPLAYS = "max_displays";
        public static final String KEY_FIRED_COUNT = "fired_count";
        public static final String KEY_REMOVED = "isRemoved";
    }
}
