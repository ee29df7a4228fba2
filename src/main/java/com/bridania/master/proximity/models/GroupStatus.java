/*
 * Holds the running state of one group as one row of group_status keyed by group id: which rules
 * have fired, the last reaction time, the start and finish times and the location at start. Rows
 * are written through ProximityBaseModel.createOrUpdate from getAllDeviceContentValues and read
 * back with getGroupStatusForGroupId and fromCursor. Group.createReport reads the times and the
 * start location from it.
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

public class GroupStatus extends ProximityBaseModel{

    public long groupId;
    // Stored as a ',' separated String.
    public List<Long> firedRuleIds = new ArrayList<>();
    public long lastReactionTime;
    /**
     * -1 marks a time not yet set; fromCursor replaces it with the stored value.
     */
    public long startTime = -1;
    public long finishTime = -1;
    public double startLatitude;
    public double startLongitude;
    public float startAccuracy;
    /**
     * Read only by createOrUpdate, which deletes the row when this is true. The table has no
     * column for it, so fromCursor leaves it false.
     */
    public boolean isRemoved;

    public static final class Columns {
        public static final String TABLE_NAME = "group_status";

        public static final String KEY_GROUP_ID = "group_id";
        public static final String KEY_FIRED_RULE_IDS = "firedRuleIds";
        public static final String KEY_LAST_REACTION_TIME = "lastReactionTime";
        public static final String KEY_START_TIME = "startTime";
        public static final String KEY_FINISH_TIME = "finishTime";
        public static final String KEY_START_GEO_LAT = "startGeoLat";
        public static final String KEY_START_GEO_LON = "startGeoLon";
        public static final String KEY_START_GEO_ACC = "startGeoAcc";
        public static final String KEY_REMOVED = "isRemoved";
    }

    /**
     * Starts with no fired rules and both times at -1.
     */
    public GroupStatus(long groupId) {
        this.groupId = groupId;
    }

    public GroupStatus() {
    }

    /**
     * group_id is the primary key, so there is at most one status row per group; createOrUpdate's
     * lookup by that key relies on this.
     */
    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME)
                .append("(")
                .append(Columns.KEY_GROUP_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_FIRED_RULE_IDS).append(" TEXT,")
                .append(Columns.KEY_LAST_REACTION_TIME).append(" INTEGER,")
                .append(Columns.KEY_START_TIME).append(" INTEGER,")
                .append(Columns.KEY_FINISH_TIME).append(" INTEGER,")
                .append(Columns.KEY_START_GEO_LAT).append(" DOUBLE,")
                .append(Columns.KEY_START_GEO_LON).append(" DOUBLE,")
                .append(Columns.KEY_START_GEO_ACC).append(" REAL")
                .append(")");
        return builder.toString();
    }

    @Override
    public String getIdKey() {
        return Columns.KEY_GROUP_ID;
    }

    @Override
    public String getTableName() {
        return Columns.TABLE_NAME;
    }

    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_GROUP_ID, groupId);
        values.put(Columns.KEY_REMOVED, isRemoved);
        // Example: fired ids [2, 5] are stored as "2,5". An empty list gives an empty string,
        // which fromCommaList reads back as an empty list.
        values.put(Columns.KEY_FIRED_RULE_IDS, firedRuleIds == null ? null : toCommaList(firedRuleIds));
        values.put(Columns.KEY_LAST_REACTION_TIME, lastReactionTime);
        values.put(Columns.KEY_START_TIME, startTime);
        values.put(Columns.KEY_FINISH_TIME, finishTime);
        values.put(Columns.KEY_START_GEO_LAT, startLatitude);
        values.put(Columns.KEY_START_GEO_LON, startLongitude);
        values.put(Columns.KEY_START_GEO_ACC, startAccuracy);
        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }

    /**
     * Reads the row at the cursor's current position; a null cursor gives null. isRemoved is not
     * read back.
     */
    public static GroupStatus fromCursor(Cursor statusCursor) {
        if (statusCursor == null) {
            return null;
        }

        GroupStatus status = new GroupStatus();
        status.groupId = statusCursor.getLong(statusCursor.getColumnIndex(Columns.KEY_GROUP_ID));
        status.firedRuleIds = fromCommaList(statusCursor.getString(statusCursor.getColumnIndex(Columns.KEY_FIRED_RULE_IDS)));
        status.lastReactionTime = statusCursor.getLong(statusCursor.getColumnIndex(Columns.KEY_LAST_REACTION_TIME));
        status.startTime = statusCursor.getLong(statusCursor.getColumnIndex(Columns.KEY_START_TIME));
        status.finishTime = statusCursor.getLong(statusCursor.getColumnIndex(Columns.KEY_FINISH_TIME));
        status.startLatitude = statusCursor.getDouble(statusCursor.getColumnIndex(Columns.KEY_START_GEO_LAT));
        status.startLongitude = statusCursor.getDouble(statusCursor.getColumnIndex(Columns.KEY_START_GEO_LON));
        status.startAccuracy = statusCursor.getFloat(statusCursor.getColumnIndex(Columns.KEY_START_GEO_ACC));
        return status;
    }

    /**
     * Overwrites all three start fields together; a null location keeps the old values.
     */
    public void setLocation(Location location) {
        if (location == null) {
            return;
        }
        startLatitude = location.getLatitude();
        startLongitude = location.getLongitude();
        startAccuracy = location.getAccuracy();
    }

    /**
     * Returns null when no row matches or the query fails. If more than one row came back, the
     * last one read would be returned.
     */
    public static GroupStatus getGroupStatusForGroupId(long groupId) {
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor groupStatusCursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " +
                Columns.KEY_GROUP_ID + " = " + groupId);
        GroupStatus status = null;
        try {
            if (groupStatusCursor.moveToFirst()) {
                do {
                    status = fromCursor(groupStatusCursor);
                } while (groupStatusCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            groupStatusCursor.close();
        }
        return status;
    }

    /**
     * Always null; group reports are built by Group.createReport.
     */
    @Override
    public JSONObject createReport(Location lastLocation) {
        return null;
    }
}
