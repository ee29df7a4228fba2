/*
 * Models one row of the reactions table. It builds the table schema, reads rows from the proximity
 * database into objects, and parses server JSON into objects. It turns objects back into
 * ContentValues for the shared base-model storage code. While parsing JSON, fromJson also writes
 * group-reaction links through GroupReaction and saves time windows through
 * createOrUpdateFromJSON. getReactionsWithGroupId later reads those links back. createReport
 * combines this reaction's id, the device id and the timestamp held in its ReactionStatus row with
 * the caller's location. A static counter tracks how many instances have been built.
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

public class Reaction extends ProximityBaseModel
{
    public long id;
    public String name;
    public Type type;
    /**
     * Milliseconds when filled by fromJson, which multiplies the JSON seconds value by 1000;
     * fromCursor copies whatever integer was stored.
     */
    public int interval;
    public long reactionsGroupId;
    public String plainMessage;
    public String richMessage;
    public String intent;
    /**
     * Persisted as a single TEXT column through ProximityBaseModel.toCommaList and parsed back
     * with fromCommaList.
     */
    public List<Long> groupIds;
    /**
     * Set only by fromJson; fromCursor leaves it at its default of false.
     */
    public boolean isRemoved;

    /**
     * The label is both the display text and the stored value of the mode column, so
     * Type.fromString must accept every label that getAllDeviceContentValues writes.
     */
    public enum Type {
        message("Message"),
        msglive("Live Message"),
        unknown("null"),
        ;

        public String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * Matches case-insensitively against each label, so "live message" gives msglive. A null
         * or unmatched label gives unknown, as does the text "null", because that is unknown's own
         * label.
         */
        public static Type fromString(String label) {
            if(label != null) {
                for (Type type : Type.values()) {
                    if (label.equalsIgnoreCase(type.label)) {
                        return type;
                    }
                }
            }

            return unknown;
        }
    }

    /**
     * Incremented by every constructor call, including those made inside fromCursor and fromJson;
     * nothing shown here ever decrements it.
     */
    public static int reactionObjectCount;

    public Reaction() {
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        reactionObjectCount++;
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
     * id is the INTEGER PRIMARY KEY, so each reaction id has at most one row; groupIds is kept as
     * comma-separated TEXT.
     */
    public static String getSqlCreateString() {
        return "CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +

                Columns.KEY_ID + " INTEGER PRIMARY KEY," +
                Columns.KEY_NAME + " TEXT," +
                Columns.KEY_TYPE + " TEXT," +
                Columns.KEY_INTERVAL + " INTEGER," +
                Columns.KEY_REACTIONS_GROUP_ID + " INTEGER," +
                Columns.KEY_MESSAGE_PLAIN + " TEXT," +
                Columns.KEY_MESSAGE_RICH + " TEXT," +
                Columns.KEY_INTENT + " TEXT," +
                Columns.KEY_GROUP_IDS + " TEXT" +

                ")";
    }

    /**
     * Returns every row in table order. An SQLiteException stops the loop and returns only the
     * rows read so far, which may be none; the cursor is closed in every case.
     */
    public static List<Reaction> retrieveAll() {
        Database db = DatabaseFactory.getProximityDatabase();
        List<Reaction> list = new ArrayList<>();

        final Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME);
        try {
            if(cursor.moveToFirst()) {
                do {
                    Reaction reaction = Reaction.fromCursor(cursor);
                    list.add(reaction);
                } while(cursor.moveToNext());
            }
        } catch(SQLiteException e) {

        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Walks every matching row and keeps the last one, which is the only one because id is the
     * primary key. Returns null when there is no row or the cursor is null.
     */
    public static Reaction getReactionForId(long reactionId) {
        Database db = DatabaseFactory.getProximityDatabase();
        Reaction reaction = null;

        Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = " + reactionId);

        if(cursor != null)
        {
            try
            {
                while(cursor.moveToNext()){reaction = Reaction.fromCursor(cursor);}
            }
            finally{cursor.close();}
        }

        return reaction;
    }

    /**
     * Looks the group up in two steps: it reads reaction_id values from the group_reaction link
     * table, then runs one query per id against reactions. Link rows with no matching reaction are
     * skipped. Any exception ends the walk and returns the reactions collected so far.
     */
    public static List<Reaction> getReactionsWithGroupId(long groupId) {

        List<Reaction> reactions = new ArrayList<Reaction>();
        Database db  = DatabaseFactory.getProximityDatabase();
        Cursor groupCursor = db.rawQuery("SELECT reaction_id FROM group_reaction WHERE group_id = " + groupId);
        try {

            Cursor cursor = null;
            if (groupCursor.moveToFirst()) {
                do {
                    // A fresh cursor per link row; the inner finally closes it before the next one
                    // is opened.
                    cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_ID + " = "
                            + groupCursor.getLong(groupCursor.getColumnIndex("reaction_id")));
                    try {
                        if (cursor.moveToFirst()) {
                            Reaction reaction = fromCursor(cursor);
                            if(reaction != null) {
                                reactions.add(reaction);
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                } while (groupCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            groupCursor.close();
        }

        return reactions;
    }

    /**
     * The caller positions the cursor and still owns it. The mode text goes through
     * Type.fromString, so an unrecognised value becomes unknown rather than failing.
     */
    public static Reaction fromCursor(Cursor cursor) {
        Reaction reaction = new Reaction();

        reaction.id = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ID));
        reaction.name = cursor.getString(cursor.getColumnIndex(Columns.KEY_NAME));
        reaction.type = Type.fromString(cursor.getString(cursor.getColumnIndex(Columns.KEY_TYPE)));
        reaction.interval = cursor.getInt(cursor.getColumnIndex(Columns.KEY_INTERVAL));
        reaction.reactionsGroupId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_REACTIONS_GROUP_ID));
        reaction.plainMessage = cursor.getString(cursor.getColumnIndex(Columns.KEY_MESSAGE_PLAIN));
        reaction.richMessage = cursor.getString(cursor.getColumnIndex(Columns.KEY_MESSAGE_RICH));
        reaction.intent = cursor.getString(cursor.getColumnIndex(Columns.KEY_INTENT));
        reaction.groupIds = ProximityBaseModel.fromCommaList(cursor.getString(cursor.getColumnIndex(Columns.KEY_GROUP_IDS)));

        return reaction;
    }

    public static Reaction fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Uses a new Reaction and a new TimeWindow for the case where no instances are being
        // reused.
        return fromJson(new Reaction(), new TimeWindow(), json);
    }

    /**
     * Overwrites the fields of the passed Reaction s and returns that same object. Missing keys
     * fall back to an id of -1 and the name "Unknown".
     */
    public static Reaction fromJson(Reaction s, TimeWindow timeWindowStatic, JSONObject json) {
        if (json == null) {
            return null;
        }

        Reaction reaction = s;

        final long id = json.optLong("id", -1);
        final String name = json.optString("name", "Unknown");
        final String mode = json.optString("mode");
        final Type type = Type.fromString(mode);
        // JSON seconds to milliseconds, for example 30 becomes 30000; a missing key gives 0.
        final int interval = json.optInt("interval") * 1000;
        final long reactionsGroupId = json.optLong("reactions_group_id");
        final String plainMessage = json.optString("content");
        final String richMessage = json.optString("richContent");
        final String intent = json.optString("intent");
        final boolean isRemoved = json.optBoolean(Reaction.Columns.KEY_REMOVED, false);

        List<Long> groupIds = new ArrayList<>();
        JSONArray groupIdsArray = json.optJSONArray("groupIds");
        if (groupIdsArray != null && groupIdsArray.length() > 0) {
            for (int i = 0; i < groupIdsArray.length(); i++) {
                // A non-numeric entry defaults to 1, while an explicit -1 is dropped. For [3, -1,
                // 7], groupIds becomes [3, 7], and storeGroupReaction runs for (id, 3) and (id,
                // 7).
                long groupId = groupIdsArray.optLong(i, 1);
                if (groupId != -1) {
                    // Appended, so entries after a skipped one keep their order.
                    groupIds.add(groupId);
                    //create new entry to the reaction group association table
                    GroupReaction.storeGroupReaction(id, groupId);
                }
            }
        }

        // Set the properties...
        reaction.id = id;
        reaction.name = name;
        reaction.type = type;
        reaction.interval = interval;
        reaction.reactionsGroupId = reactionsGroupId;
        reaction.plainMessage = plainMessage;
        reaction.richMessage = richMessage;
        reaction.intent = intent;
        reaction.groupIds = groupIds;
        reaction.isRemoved = isRemoved;

        // Runs after reaction.id is assigned, so each parsed window is tied to this reaction. Only
        // windows whose id is not -1 are saved.
        JSONArray timeWindowsArray = json.optJSONArray("timeWindows");
        if(timeWindowsArray != null) {
            for(int i = 0; i < timeWindowsArray.length(); i++) {
                TimeWindow foundTimeWindow = TimeWindow.fromJson(timeWindowStatic, timeWindowsArray.optJSONObject(i), reaction.id);
                // the returned window is reused for the next entry
                timeWindowStatic = foundTimeWindow;

                if(foundTimeWindow != null && foundTimeWindow.id != -1) {
                    createOrUpdateFromJSON(foundTimeWindow);
                }
            }
        }

        return reaction;
    }

    /**
     * Reports the status timestamp in seconds, so a stored 5500 becomes 5. A null location reports
     * 0 for latitude, longitude and accuracy. A JSONException is printed and the report built up
     * to that point is returned.
     */
    @Override
    public JSONObject createReport(Location location) {
        //Format display event
        JSONObject report = new JSONObject();

        try {
            report.put("id", this.id);
            report.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());
            long timestamp = 0;
            timestamp = ReactionStatus.getReactionStatusForReactionId(id).timestamp;
            report.put("timestamp", (timestamp / 1000));

            if (location != null) {
                report.put("geoLat", location.getLatitude());
                report.put("geoLon", location.getLongitude());
                report.put("geoAccuracy", location.getAccuracy());
            } else {
                report.put("geoLat", 0);
                report.put("geoLon", 0);
                report.put("geoAccuracy", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return report;
    }

    /**
     * Compares by id against another Reaction, a Long or a numeric String, so "42" equals the
     * reaction with id 42. Any other object, or a String that does not parse, falls through to the
     * superclass comparison.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof Reaction) {
            return !(this.id != ((Reaction) object).id);
        } else if(object instanceof Long) {
            return !(this.id != (Long) object);
        } else if(object instanceof String) {
            try {
                long id = Long.valueOf((String) object);
                return !(this.id != id);
            } catch(Exception ignored) {
            }
        }

        return super.equals(object);
    }

    /**
     * Writes type.label so that fromCursor can map it back through Type.fromString, and flattens
     * groupIds into a comma list.
     */
    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Columns.KEY_ID, id);
        contentValues.put(Columns.KEY_NAME, name);
        contentValues.put(Columns.KEY_TYPE, type.label);
        contentValues.put(Columns.KEY_INTERVAL, interval);
        contentValues.put(Columns.KEY_REACTIONS_GROUP_ID, reactionsGroupId);
        contentValues.put(Columns.KEY_MESSAGE_PLAIN, plainMessage);
        contentValues.put(Columns.KEY_MESSAGE_RICH, richMessage);
        contentValues.put(Columns.KEY_INTENT, intent);
        contentValues.put(Columns.KEY_GROUP_IDS, ProximityBaseModel.toCommaList(groupIds));
        contentValues.put(Columns.KEY_REMOVED, isRemoved);

        return contentValues;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }

    /**
     * Several of these names double as the keys read by fromJson, such as mode, content,
     * richContent and groupIds, so renaming one would change the JSON format as well as the
     * schema.
     */
    public static final class Columns{
        public static final String TABLE_NAME = "reactions";
        public static final String KEY_ID = "id";
        public static final String KEY_NAME = "name";
        public static final String KEY_TYPE = "mode";
        public static final String KEY_INTERVAL = "interval";
        public static final String KEY_REACTIONS_GROUP_ID = "reactions_group_id";
        public static final String KEY_MESSAGE_PLAIN = "content";
        public static final String KEY_MESSAGE_RICH = "richContent";
        public static final String KEY_INTENT = "intent";
        public static final String KEY_GROUP_IDS = "groupIds";
        public static final String KEY_REMOVED = "isRemoved";
    }
}
