/*
 * Models a proximity rule, either a beacon or a geofence, and moves it between JSON, the rules
 * table and report JSON. fromJson fills a Rule passed in by the caller from server data, and
 * getAllDeviceContentValues turns it into column values. fromCursor, getRuleForId and retrieveAll
 * read rows back, and retrieveAll keeps only rows that pass isRuleValid. createReport pairs the
 * rule id with its RuleStatus timestamp, the device and third-party ids from global preferences,
 * and an optional location. Equality goes by id alone, and each constructor bumps a static
 * counter.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteException;

public class Rule extends ProximityBaseModel {

    // Database fields
    public static final class Columns {
        public static final String TABLE_NAME = "rules";

        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_PLACEMENTID = "placementID";
        public static final String KEY_TYPE = "type";
        public static final String KEY_MODE = "mode";
        public static final String KEY_LATITUDE = "latitude";
        public static final String KEY_LONGITUDE = "longitude";
        public static final String KEY_UUID = "uuid";
        public static final String KEY_MAJOR = "major";
        public static final String KEY_MINOR = "minor";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String KEY_RADIUS = "radius";
        public static final String KEY_INTERVAL = "loiterInterval";
        public static final String KEY_REMOVED = "isRemoved";
    }

    /**
     * Each constant carries the label that is stored in the type column and matched by hasBeacons.
     * unknown is the result for null or unmatched text.
     */
    public enum Type {
        beacon("Beacon"), geo("Geofence"), unknown("null");

        public String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * Matches labels case-insensitively, so "geofence" and "GEOFENCE" both give geo. null, an
         * empty string or any unlisted text gives unknown.
         */
        public static Type fromString(String type) {
            if (type != null) {
                for (Type mode : Type.values()) {
                    if (type.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }
            return unknown;
        }
    }

    public enum Mode {

        entry("ENTRY"), exit("EXIT"), loiter("loiter"), unknown("null");

        public String label;

        Mode(String label) {
            this.label = label;
        }

        /**
         * The labels mix cases, but the match ignores case, so "exit" gives exit and "LOITER"
         * gives loiter. Anything else, including null, gives unknown.
         */
        public static Mode fromString(String type) {
            if (type != null) {
                for (Mode mode : Mode.values()) {
                    if (type.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }
            return unknown;
        }
    }

    public long id;
    public String name;
    public long placementId;
    public Type type;
    public Mode mode;
    public double latitude, longitude;
    public String uuid;
    public int major, minor;

    public double radius;
    /**
     * Held in milliseconds once set by fromJson, which scales the JSON seconds by 1000.
     */
    public long interval;
    /**
     * Not read from a row or from JSON here, so createReport sends whatever value the caller set.
     */
    public int rssi;
    public Location location;

    public boolean isRemoved;

    public Rule() {
        ruleObjectCount++;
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

    public Rule(long id) {
        this.id = id;
        ruleObjectCount++;
        printLogs();
    }

    /**
     * id is the INTEGER PRIMARY KEY, so an id taken from JSON becomes the row id. fromCursor reads
     * columns by name, so a column added here must also be read there.
     */
    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_NAME).append(" TEXT,")
                .append(Columns.KEY_PLACEMENTID).append(" INTEGER,")
                .append(Columns.KEY_TYPE).append(" TEXT,")
                .append(Columns.KEY_MODE).append(" TEXT,")
                .append(Columns.KEY_LATITUDE).append(" REAL,")
                .append(Columns.KEY_LONGITUDE).append(" REAL,")
                .append(Columns.KEY_UUID).append(" STRING,")
                .append(Columns.KEY_MAJOR).append(" INTEGER,")
                .append(Columns.KEY_MINOR).append(" INTEGER,")
                .append(Columns.KEY_RADIUS).append(" INTEGER,")
                .append(Columns.KEY_INTERVAL).append(" INTEGER")
                .append(")");
        return builder.toString();
    }

    /**
     * Returns null when no row matches. The loop keeps the last row read, and because id is the
     * primary key at most one row can match. Exceptions while reading are printed and swallowed,
     * and the result is then null.
     */
    public static Rule getRuleForId(long ruleId) {
        String query = "SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID +
                " = " + ruleId;
        Rule rule = null;
        Cursor cursor = DatabaseFactory.getProximityDatabase().rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    rule = fromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return rule;
    }

    /**
     * True when at least one stored row has the label "Beacon" in its type column. This is a plain
     * SQL string comparison, not the case-insensitive match of Type.fromString. Any exception
     * yields false.
     */
    public static boolean hasBeacons() {
        Database db = DatabaseFactory.getProximityDatabase();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " +
                Columns.KEY_TYPE + "=\"" + Type.beacon.label + "\""))
        {
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first. Type and
     * mode text go through fromString, so unrecognised values become unknown rather than failing.
     */
    public static Rule fromCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        Rule rule = new Rule();

        rule.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        rule.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        rule.placementId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_PLACEMENTID));

        final String ruleType = cursor.getString(cursor.getColumnIndex(Columns.KEY_TYPE));
        rule.type = Type.fromString(ruleType);

        final String ruleMode = cursor.getString(cursor.getColumnIndex(Columns.KEY_MODE));
        rule.mode = Mode.fromString(ruleMode);

        rule.latitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_LATITUDE));
        rule.longitude = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_LONGITUDE));
        rule.uuid = cursor.getString(cursor.getColumnIndex(Columns.KEY_UUID));
        rule.major = cursor.getInt(cursor.getColumnIndex(Columns.KEY_MAJOR));
        rule.minor = cursor.getInt(cursor.getColumnIndex(Columns.KEY_MINOR));
        rule.radius = cursor.getDouble(cursor.getColumnIndex(Columns.KEY_RADIUS));
        rule.interval = cursor.getLong(cursor.getColumnIndex(Columns.KEY_INTERVAL));

        return rule;
    }

    /**
     * Writes into the given rule and returns it. When json is null it returns null and leaves the
     * rule untouched. Missing keys fall back to id -1 and name "Unknown", and a missing type or
     * mode becomes unknown.
     */
    public static Rule fromJson(Rule rule, JSONObject json) {
        if(json == null) return null;

        rule.id = json.optLong(Columns.KEY_ID, -1);
        rule.name = json.optString(Columns.KEY_NAME, "Unknown");
        rule.placementId = json.optLong(Columns.KEY_PLACEMENTID);
        rule.type = Type.fromString(json.optString(Columns.KEY_TYPE));
        rule.mode = Mode.fromString(json.optString(Columns.KEY_MODE));
        rule.latitude = json.optDouble(Columns.KEY_LATITUDE);
        rule.longitude = json.optDouble(Columns.KEY_LONGITUDE);
        rule.uuid = json.optString(Columns.KEY_UUID);
        rule.major = json.optInt(Columns.KEY_MAJOR);
        rule.minor = json.optInt(Columns.KEY_MINOR);
        rule.radius = json.optDouble(Columns.KEY_RADIUS);
        // Converts seconds to milliseconds, so a loiterInterval of 30 becomes 30000.
        rule.interval = json.optLong(Columns.KEY_INTERVAL) * 1000;
        rule.isRemoved = json.optBoolean(Columns.KEY_REMOVED, false);

        return rule;
    }

    /**
     * A beacon rule needs a UUID of exactly 32 hex digits once hyphens are removed; the
     * 36-character 8-4-4-4-12 form loses its four hyphens and leaves 32. A geofence needs both
     * coordinates non-zero, so latitude 0.0 fails whatever the longitude. Every other type is
     * invalid.
     */
    public static boolean isRuleValid(Rule rule) {
        boolean valid = false;
        if(rule.type == Type.beacon) {
            String uuid = rule.uuid.replace("-", ""); // strip out hyphens
            if(uuid.length() == 32 && uuid.matches("[0-9a-fA-F]+")) {
                valid = true;
            }
        } else if (rule.type == Type.geo) {
            if(rule.latitude != 0 && rule.longitude != 0) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Reads every row, drops those that fail isRuleValid and returns the rest, so an empty table
     * gives an empty list. Only SQLiteException is caught, and the cursor is closed in every case.
     */
    public static List<Rule> retrieveAll() {
        ArrayList<Rule> rules = new ArrayList<>();

        Database db = DatabaseFactory.getProximityDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME);

        try {
            if (c.moveToFirst()) {
                do {
                    Rule rule = Rule.fromCursor(c);
                    if (Rule.isRuleValid(rule)) {
                        rules.add(rule);
                    }
                } while (c.moveToNext());
            }
        } catch(SQLiteException e) {
            // ignored; the rules read so far are returned
        } finally {
            c.close();
        }
        return rules;
    }

    @Override
    public JSONObject createReport(Location loc) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());
            RuleStatus status = RuleStatus.getRuleStatusForRuleId(id);
            json.put("timestamp", status.timestamp / 1000);

            // Without a location, latitude, longitude and accuracy are all sent as 0.
            if (loc != null) {
                json.put("geoLat", loc.getLatitude());
                json.put("geoLon", loc.getLongitude());
                json.put("geoAccuracy", loc.getAccuracy());
            } else {
                json.put("geoLat", 0);
                json.put("geoLon", 0);
                json.put("geoAccuracy", 0);
            }

            json.put("userId", null);
            json.put("rssi", rssi);
            json.put("thirdPartyID", PreferencesFactory.getGlobalPreferences().getThirdPartyId());

        } catch( JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Rule) {
            return this.id == ((Rule) object).id;
        } else if (object instanceof Long) {
            return this.id == (Long) object;
        } else if (object instanceof String) {
            try {
                Long otherId = Long.valueOf((String) object);
                return this.id == otherId;
            } catch (Exception e) {}
        }
        return super.equals(object);
    }

    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_ID, id);
        values.put(Columns.KEY_NAME, name);
        values.put(Columns.KEY_PLACEMENTID, placementId);
        values.put(Columns.KEY_TYPE, type.label);
        values.put(Columns.KEY_MODE, mode.label);
        values.put(Columns.KEY_LATITUDE, latitude);
        values.put(Columns.KEY_LONGITUDE, longitude);
        values.put(Columns.KEY_UUID, uuid);
        values.put(Columns.KEY_MAJOR, major);
        values.put(Columns.KEY_MINOR, minor);
        values.put(Columns.KEY_RADIUS, radius);
        values.put(Columns.KEY_INTERVAL, interval);
        values.put(Columns.KEY_REMOVED, isRemoved);
        return values;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }

    public static void incrementObjectCountAndPrint() {
        ruleObjectCount++;
        printLogs();
    }

    public static void printLogs() {}

    /**
     * Incremented by both constructors and by incrementObjectCountAndPrint. It is static, so all
     * Rule instances share it.
     */
    public static int ruleObjectCount;
}
