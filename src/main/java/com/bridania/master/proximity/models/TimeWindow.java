/*
 * Models a time window attached to a reaction, with start and end times, a display count and a
 * maximum number of displays. fromJson fills a window from server data under a reaction id given
 * by the caller, and getAllDeviceContentValues turns it into column values. fromCursor reads a row
 * back. getFilteredTimeWindows returns the windows of one reaction that contain a given instant,
 * and getTimeWindowDisplayCount reads only the stored count for one window.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteException;

public class TimeWindow extends ProximityBaseModel {

    // Database fields
    public static final class Columns {
        public static final String TABLE_NAME = "timeWindows";

        public static final String KEY_ID = "id";
        public static final String KEY_REACTION_ID = "reactionId";
        public static final String KEY_START_TIME = "startTime";
        public static final String KEY_END_TIME = "endTime";

        public static final String KEY_COUNT = "count";
        public static final String MAX_DISPLAYS = "maxDisplays";

        public static final String KEY_REMOVED = "isRemoved";
    }

    public long id;
    public long reactionId;
    public long startTime;
    public long endTime;

    /**
     * Filled from the count column by fromCursor; fromJson never sets it.
     */
    public int displayCount;
    public int maxDisplays;

    public boolean isRemoved;

    public TimeWindow() {
        timeWindowObjectCount++;
        printLogs();
    }

    @Override
    public String getTableName() {
        return Columns.TABLE_NAME;
    }

    @Override
    public String getIdKey() {
        return Columns.KEY_ID;
    }

    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_REACTION_ID).append(" INTEGER,")
                .append(Columns.KEY_START_TIME).append(" INTEGER,")
                .append(Columns.KEY_END_TIME).append(" INTEGER,")
                .append(Columns.KEY_COUNT).append(" INTEGER,")
                .append(Columns.MAX_DISPLAYS).append(" INTEGER")
                .append(")");
        return builder.toString();
    }

    /**
     * Both bounds are strict. A window with start 1000 and end 5000 matches now = 3000, but not
     * now = 1000 or now = 5000. now must use the same unit as the stored times, and no match gives
     * an empty list.
     */
    public static List<TimeWindow> getFilteredTimeWindows(long reactionId, long now) {
        ArrayList<TimeWindow> timeWindows = new ArrayList<>();
        Database db = DatabaseFactory.getProximityDatabase();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ").append(Columns.TABLE_NAME)
                .append(" WHERE ").append(Columns.KEY_REACTION_ID).append("=").append(reactionId)
                .append(" AND ")
                .append(Columns.KEY_START_TIME).append("<").append(now)
                .append(" AND ")
                .append(Columns.KEY_END_TIME).append(">").append(now);
        Cursor c = db.rawQuery(sb.toString());
        try {
            if(c.moveToFirst()) {
                do {
                    timeWindows.add(TimeWindow.fromCursor(c));
                } while (c.moveToNext());
            }
        } catch(SQLiteException e) {
            // ignored; the windows read so far are returned
        } finally {
            c.close();
        }

        return timeWindows;
    }

    /**
     * Has no null check, unlike the other readers, so the cursor must be non-null and positioned
     * on a row.
     */
    public static TimeWindow fromCursor(Cursor cursor) {
        TimeWindow window = new TimeWindow();
        window.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        window.reactionId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_REACTION_ID));
        window.startTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_START_TIME));
        window.endTime = cursor.getLong(cursor.getColumnIndex(Columns.KEY_END_TIME));
        window.displayCount = cursor.getInt(cursor.getColumnIndex(Columns.KEY_COUNT));
        window.maxDisplays = cursor.getInt(cursor.getColumnIndex(Columns.MAX_DISPLAYS));
        return window;
    }

    /**
     * Returns null when json is null and leaves the window untouched. reactionId comes from the
     * caller, not from the JSON. If the defaults -1 and Long.MAX_VALUE are returned as given, they
     * sit below and above any positive now, so a missing start or end leaves that side open under
     * getFilteredTimeWindows. displayCount keeps whatever value it had.
     */
    public static TimeWindow fromJson(TimeWindow window, JSONObject json, long reactionId) {
        if(json == null) return null;
        window.id = json.optLong(Columns.KEY_ID, -1);
        window.reactionId = reactionId;
        window.startTime = ProximityBaseModel.optTimestampInSecStoreInMillis(json, Columns.KEY_START_TIME, -1L);
        window.endTime = ProximityBaseModel.optTimestampInSecStoreInMillis(json, Columns.KEY_END_TIME, Long.MAX_VALUE);
        // A missing maxDisplays reads as 0.
        window.maxDisplays = json.optInt(Columns.MAX_DISPLAYS);
        window.isRemoved = json.optBoolean(Columns.KEY_REMOVED, false);
        return window;
    }

    /**
     * Returns 0 when no window has that id or the query fails with SQLiteException.
     */
    public static int getTimeWindowDisplayCount(long timeWindowID) {
        String query = "SELECT count FROM timeWindows WHERE id=" + timeWindowID;
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor cursor = db.rawQuery(query);
        int count = 0;
        try {
            if(cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex(Columns.KEY_COUNT));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return count;
    }

    @Override
    public JSONObject createReport(Location loc) {
        return null;
    }

    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues values = new ContentValues();
        values.put(TimeWindow.Columns.KEY_ID, id);
        values.put(TimeWindow.Columns.KEY_REACTION_ID, reactionId);
        values.put(TimeWindow.Columns.KEY_START_TIME, startTime);
        values.put(TimeWindow.Columns.KEY_END_TIME, endTime);
        values.put(TimeWindow.Columns.KEY_COUNT, displayCount);
        values.put(TimeWindow.Columns.MAX_DISPLAYS, maxDisplays);
        values.put(TimeWindow.Columns.KEY_REMOVED, isRemoved);
        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        ContentValues values = getAllDeviceContentValues();
        // fromJson never fills displayCount, so the count column is dropped here. This keeps a
        // window built from JSON from carrying its default 0 as the count.
        values.remove(TimeWindow.Columns.KEY_COUNT);
        return values;
    }

    public static void incrementObjectCountAndPrint() {
        timeWindowObjectCount++;
        printLogs();
    }

    public static void printLogs() {}

    /**
     * Static count shared by all TimeWindow constructions and explicit increments.
     */
    public static int timeWindowObjectCount;
}
