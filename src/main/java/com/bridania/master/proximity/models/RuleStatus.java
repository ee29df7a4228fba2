/*
 * Keeps the last timestamp recorded for each rule, with one row per rule id because rule_id is the
 * primary key. getRuleStatusForRuleId reads that row back, and Rule.createReport uses its
 * timestamp, divided by 1000, as the report time. It takes part in the shared base model through
 * its table name, id key and content values, but produces no report of its own.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.DatabaseFactory;

import org.json.JSONObject;

public class RuleStatus extends ProximityBaseModel {

    // database fields
    public static final class Columns {
        public static final String TABLE_NAME = "rule_status";

        public static final String KEY_RULE_ID = "rule_id";
        public static final String KEY_TIMESTAMP = "timestamp";

        public static final String KEY_REMOVED = "isRemoved";
    }

    /**
     * Also serves as the row key returned by getIdKey.
     */
    public long ruleId;
    /**
     * Held in milliseconds, since Rule.createReport turns it into seconds by dividing by 1000.
     */
    public long timestamp;

    public boolean isRemoved;

    @Override
    public String getTableName() {
        return Columns.TABLE_NAME;
    }

    @Override
    public String getIdKey() {
        return Columns.KEY_RULE_ID;
    }

    public RuleStatus(){ }

    public RuleStatus(long ruleId) {
        this.ruleId = ruleId;
    }

    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
                .append(Columns.KEY_RULE_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_TIMESTAMP).append(" INTEGER")
                .append(")");
        return builder.toString();
    }

    public static RuleStatus fromCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        RuleStatus status = new RuleStatus();
        status.ruleId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_RULE_ID));
        status.timestamp = cursor.getLong(cursor.getColumnIndex(Columns.KEY_TIMESTAMP));
        return status;
    }

    /**
     * Returns null when the rule has no status row or reading fails. Callers that dereference the
     * result, such as Rule.createReport, need the row to exist.
     */
    public static RuleStatus getRuleStatusForRuleId(long ruleId) {
        String query = "SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_RULE_ID +
                " = " + ruleId;
        RuleStatus status = null;
        Cursor cursor = DatabaseFactory.getProximityDatabase().rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    status = fromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return status;
    }

    @Override
    public JSONObject createReport(Location loc) {
        // Status rows are not reported on their own, so this returns null.
        return null;
    }

    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_RULE_ID, ruleId);
        values.put(Columns.KEY_TIMESTAMP, timestamp);
        values.put(Columns.KEY_REMOVED, isRemoved);
        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }
}
