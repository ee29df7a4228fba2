/*
 * Maps a proximity group (a name, a Mode, an interval and an ordered list of rule ids) to and from
 * the groups table and server JSON, and builds a report JSON object for it. fromJson fills a Group
 * and hands each (group id, rule id) pair to RuleGroup.storeRuleGroup. getGroupsWithRuleId reads
 * rule_group to load every group linked to a given rule. Storage goes through ProximityBaseModel:
 * ruleIds are kept as a comma list in one TEXT column, and isRemoved is passed along so
 * createOrUpdate can delete instead of write. createReport reads the group's GroupStatus to fill
 * the start and finish entries.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteException;

public class Group extends ProximityBaseModel {

    public long id;
    public String name;
    public Mode mode;
    public long interval;
    public List<Long> ruleIds;
    public boolean isRemoved;

    /**
     * Incremented once per Group constructed, including those made by fromCursor and retrieveAll.
     */
    public static int groupObjectCount = 0;

    public static final class Columns {
        public static final String TABLE_NAME = "groups";

        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_MODE = "mode";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_RULE_IDS = "ruleIds";
        public static final String KEY_REMOVED = "isRemoved";
    }

    public Group() {
        incrementObjectCountAndPrint();
    }

    /**
     * Runs one query for the group ids linked to the rule in rule_group, then one more query per
     * linked id, taking the first matching groups row. A linked id with no groups row is skipped.
     * Any exception ends the loop and returns the groups found so far. Both cursors are closed in
     * finally blocks.
     */
    public static List<Group> getGroupsWithRuleId(long id) {
        ArrayList<Group> groups = new ArrayList<>();
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor groupRules = db.rawQuery("SELECT group_id FROM rule_group WHERE rule_id = " + id);
        try {
            if (groupRules.moveToFirst()) {
                do {
                    Cursor groupCursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = "
                            + groupRules.getLong(groupRules.getColumnIndex("group_id")) );
                    try {
                        if (groupCursor.moveToFirst()) {
                            Group group = Group.fromCursor(groupCursor);
                            if (group != null) {
                                groups.add(group);
                            }
                        }
                    } finally {
                        if (groupCursor != null) {
                            groupCursor.close();
                        }
                    }

                } while (groupRules.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            groupRules.close();
        }
        return groups;
    }

    /**
     * The DDL has no isRemoved column; createOrUpdate takes that key out before any row is
     * written.
     */
    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME)
                .append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_NAME).append(" TEXT,")
                .append(Columns.KEY_MODE).append(" TEXT,")
                .append(Columns.KEY_INTERVAL).append(" INTEGER,")
                .append(Columns.KEY_RULE_IDS).append(" TEXT")
                .append(")");
        return builder.toString();
    }

    public static void incrementObjectCountAndPrint() {
        groupObjectCount++;
        printLogs();
    }

    public static void printLogs() {
    }

    @Override
    public String getIdKey() {
        return Columns.KEY_ID;
    }

    @Override
    public String getTableName() {
        return Columns.TABLE_NAME;
    }

    /**
     * ProximityBaseModel.KEY_ID and Columns.KEY_ID are both "id". isRemoved is included only as a
     * signal for createOrUpdate. mode must be non-null, since its label is read.
     */
    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues values = new ContentValues();
        values.put(ProximityBaseModel.KEY_ID, id);
        values.put(Columns.KEY_NAME, name);
        values.put(Columns.KEY_MODE, mode.label);
        values.put(Columns.KEY_INTERVAL, interval);
        // Example: ruleIds [3, 7, 12] is stored as "3,7,12", and fromCursor turns it back into the
        // list with fromCommaList.
        values.put(Columns.KEY_RULE_IDS, toCommaList(ruleIds));
        values.put(Columns.KEY_REMOVED, isRemoved);
        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }

    /**
     * Reads the row at the cursor's current position, so the caller must position the cursor
     * first. isRemoved is not read and stays false. Mode text matching no label becomes
     * Mode.unknown.
     */
    public static Group fromCursor(Cursor cursor) {
        Group group = new Group();
        group.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        group.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        group.mode = Mode.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE)));
        group.interval = cursor.getLong(cursor.getColumnIndex(Columns.KEY_INTERVAL));
        group.ruleIds = fromCommaList(cursor.getString(cursor.getColumnIndex(Columns.KEY_RULE_IDS)));
        return group;
    }

    /**
     * Loads every groups row in table order. An SQLiteException while reading ends the loop and
     * returns what was collected so far.
     */
    public static List<Group> retrieveAll() {
        ArrayList<Group> groups = new ArrayList<>();
        Cursor cursor = DatabaseFactory.getProximityDatabase().rawQuery("SELECT * FROM " + Columns.TABLE_NAME);
        try {
            if (cursor.moveToFirst()) {
                do {
                    groups.add(Group.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException e) {
        } finally {
            cursor.close();
        }
        return groups;
    }

    /**
     * Fills the passed Group in place and returns it, or returns null for null JSON. A missing id
     * gives -1 and a missing name gives "Unknown". interval arrives in seconds and is stored in
     * milliseconds: 30 becomes 30000.
     */
    public static Group fromJson(Group group, JSONObject groupJson) {
        if (groupJson == null) {
            return null;
        }
        group.id = groupJson.optLong(ProximityBaseModel.KEY_ID, -1);
        group.name = groupJson.optString(Columns.KEY_NAME, "Unknown");
        group.mode = Mode.fromString(groupJson.optString(Columns.KEY_MODE));
        group.interval = groupJson.optInt(Columns.KEY_INTERVAL) * 1000;
        List<Long> ruleList = new ArrayList<>();
        JSONArray ruleIds = groupJson.optJSONArray(Columns.KEY_RULE_IDS);
        if (ruleIds != null && ruleIds.length() > 0) {
            for (int i = 0; i < ruleIds.length(); i++) {
                // An entry that cannot be read as a number yields 1; only an explicit -1 is
                // dropped.
                long ruleId = ruleIds.optLong(i, 1);
                if (ruleId != -1) {
                    // Entries are appended in order, so a skipped -1 leaves no gap in the list.
                    ruleList.add(ruleId);
                    // Uses group.id, so the id must be set before this loop runs. The link is
                    // stored even if the group itself is never saved.
                    RuleGroup.storeRuleGroup(group.id, ruleId);
                }
            }
        }
        group.ruleIds = ruleList;
        group.isRemoved = groupJson.optBoolean(Columns.KEY_REMOVED, false);
        return group;
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses only the id. A Long or a numeric String with the same id also matches: a
        // group with id 5 equals 5L and "5". A String that does not parse falls back to Object
        // identity.
        if (object instanceof  Group) {
            Group group = (Group) object;
            return id == group.id;
        } else if (object instanceof Long) {
            Long groupId = (Long) object;
            return id == groupId;
        } else if (object instanceof String) {
            try {
                Long groupId = Long.valueOf((String) object);
                return id == groupId;
            } catch (Exception e) {
                return super.equals(object);
            }
        }

        return super.equals(object);
    }

    @Override
    public JSONObject createReport(Location lastLocation) {
        JSONObject out = new JSONObject();
        try {
            out.put(ProximityBaseModel.KEY_ID, id);
            out.put(ProximityBaseModel.KEY_DEVICE_ID, PreferencesFactory.getGlobalPreferences().getDeviceId());
            JSONObject start = new JSONObject();
            JSONObject finish = new JSONObject();
            GroupStatus status = GroupStatus.getGroupStatusForGroupId(id);
            start.put(ProximityBaseModel.KEY_TIMESTAMP, status.startTime / 1000L);
            finish.put(ProximityBaseModel.KEY_TIMESTAMP, status.finishTime / 1000L);
            if (mode == Mode.or) {
                putLocationOrDefault(start, lastLocation);
                putLocationOrDefault(finish, lastLocation);
            } else {
                putLocation(start, status.startLatitude, status.startLongitude, status.startAccuracy);
                putLocationOrDefault(finish, lastLocation);
            }
            out.put(ProximityBaseModel.KEY_START, start);
            out.put(ProximityBaseModel.KEY_FINISH, finish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return out;
    }

    public final void putLocation(JSONObject location, double latitude, double longitude, float accuracy) {
        try {
            location.put(ProximityBaseModel.KEY_GEO_LAT, latitude);
            location.put(ProximityBaseModel.KEY_GEO_LONG, longitude);
            location.put(ProximityBaseModel.KEY_GEO_ACCURACY, accuracy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null location writes 0 for latitude, longitude and accuracy rather than leaving the keys
     * out.
     */
    public final void putLocationOrDefault (JSONObject location, Location lastLocation) {
        if (lastLocation == null) {
            putLocation(location, 0, 0, 0);
        } else {
            putLocation(location, lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy());
        }
    }

    /**
     * True only when ruleId sits at that position in ruleIds. Example: ruleIds [4, 9], position 1
     * and ruleId 9 gives true. An out-of-range position or a null list throws inside the try and
     * yields false.
     */
    public boolean ruleIsNextRule(long ruleId, int position) {
        try {
            return ruleIds.get(position) == ruleId;
        } catch (Exception e) {
            // NO-OP
        }
        return false;
    }

    /**
     * label is the text written to the mode column and matched against JSON.
     */
    public enum Mode {
        and("AND"),
        or("OR"),
        sequence("SEQ"),
        unknown("NULL");

        public String label;

        Mode(String label) {
            this.label = label;
        }

        /**
         * Matches ignoring case, so "seq" gives sequence. Null or unmatched text gives unknown, as
         * does "NULL" itself.
         */
        public static Mode fromString(String label) {
            if (label != null) {
                for (Mode mode : Mode.values()) {
                    if (label.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }
            return unknown;
        }
    }
}
