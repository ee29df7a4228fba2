/*
 * Stores one timestamp per reaction in the reaction_status table, keyed by the reaction's id.
 * getReactionStatusForReactionId reads that row back, and Reaction.createReport uses its timestamp
 * for the reported event time. Rows are written through the base model's ContentValues, which this
 * class supplies from getAllDeviceContentValues.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import org.json.JSONObject;

public class ReactionStatus extends ProximityBaseModel {

    public long reactionId;
    /**
     * Held in milliseconds: Reaction.createReport divides it by 1000 before reporting.
     */
    public long timestamp;
    public boolean isRemoved;

    public ReactionStatus(){}

    public ReactionStatus(long reactionId) {
        this.reactionId = reactionId;
    }

    @Override
    public String getTableName() {
        return Columns.TABLE_NAME;
    }

    @Override
    public String getIdKey() {
        return Columns.KEY_REACTION_ID;
    }

    /**
     * Returns null for a null cursor; otherwise reads only the reaction id and timestamp, so
     * isRemoved stays false.
     */
    public static ReactionStatus fromCursor(Cursor cursor) {
        if(cursor == null) {
            return null;
        }

        ReactionStatus reactionStatus = new ReactionStatus();

        reactionStatus.reactionId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_REACTION_ID));
        reactionStatus.timestamp = cursor.getLong(cursor.getColumnIndex(Columns.KEY_TIMESTAMP));

        return reactionStatus;
    }

    /**
     * reaction_id is the primary key, so a reaction can have at most one status row.
     */
    public static String getSqlCreateString() {
        return "CREATE TABLE IF NOT EXISTS " + Columns.TABLE_NAME + "(" +
                Columns.KEY_REACTION_ID + " INTEGER PRIMARY KEY," +
                Columns.KEY_TIMESTAMP + " INTEGER" +
                ")";
    }

    @Override
    public JSONObject createReport(Location location) {
        // This model produces no report of its own; callers receive null.
        return null;
    }

    /**
     * Returns null when the reaction has no status row. Exceptions are printed rather than thrown,
     * and the cursor is always closed.
     */
    public static ReactionStatus getReactionStatusForReactionId(long reactionId) {
        Database db = DatabaseFactory.getProximityDatabase();
        ReactionStatus reactionStatus = null;

        Cursor cursor = db.rawQuery("SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.KEY_REACTION_ID + " = "
                + reactionId);

        try
        {
            if (cursor.moveToFirst()) {
                do {
                    reactionStatus = ReactionStatus.fromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            cursor.close();
        }

        return reactionStatus;
    }

    @Override
    public ContentValues getAllDeviceContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Columns.KEY_REACTION_ID, reactionId);
        contentValues.put(Columns.KEY_TIMESTAMP, timestamp);
        contentValues.put(Columns.KEY_REMOVED, isRemoved);

        return contentValues;
    }

    @Override
    public ContentValues getJSONContentValues() {
        return getAllDeviceContentValues();
    }

    public static final class Columns {
        public static final String TABLE_NAME = "reaction_status";
        public static final String KEY_REACTION_ID = "reaction_id";
        public static final String KEY_TIMESTAMP = "timestamp";
        public static final String KEY_REMOVED = "isRemoved";
    }
}
