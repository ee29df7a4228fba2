package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A reminder set for one event, keyed by the event id, in the active app's database: the event's
 * UTC start in seconds and how long before it the alarm rings.
 */
public class EventAlert extends Model {

    /**
     * These column names are shared by the query, save, delete and the table definition. Renaming
     * one changes all of them.
     */
    public static final String KEY_ID = "EventId";
    public static final String KEY_EVENT_START_TIME = "EventStartTime";
    public static final String KEY_HOURS_BEFORE = "HoursBefore";
    public static final String KEY_MINUTES_BEFORE = "MinutesBefore";
    public static final String KEY_ARTIST_ID = "ArtistId";
    public static final String KEY_STAGE_ID = "StageId";

    private long mId;
    private long mEventStartTime;
    private int mHoursBefore;
    private int mMinutesBefore;
    private long mArtistId;
    private long mStageId;

    /**
     * The stored alert for an event, or null when none is set.
     */
    public static EventAlert getEventAlertFromId(long eventId) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM " + LOADER.getTableName()
                + " WHERE " + KEY_ID + "=?", new String[]{String.valueOf(eventId)});
        try {
            // EventId is the primary key, so at most one row matches.
            return cursor.moveToFirst() ? (EventAlert) LOADER.loadModel(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Insert or replace on EventId, so saving again for the same event overwrites the earlier
     * alert. mId must hold the event id first; unset, it is 0.
     */
    public void save() {
        ContentValues values = new ContentValues();
        values.put(KEY_ID, mId);
        values.put(KEY_EVENT_START_TIME, mEventStartTime);
        values.put(KEY_HOURS_BEFORE, mHoursBefore);
        values.put(KEY_MINUTES_BEFORE, mMinutesBefore);
        values.put(KEY_ARTIST_ID, mArtistId);
        values.put(KEY_STAGE_ID, mStageId);
        DatabaseFactory.getAppDatabase().insertWithOnConflict(LOADER.getTableName(), values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deleting an event with no stored alert changes nothing.
     */
    public void delete() {
        Database database = DatabaseFactory.getAppDatabase();
        database.delete(LOADER.getTableName(), KEY_ID + "=?", new String[]{String.valueOf(mId)});
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    @Override
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getEventStartTime() {
        return mEventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        mEventStartTime = eventStartTime;
    }

    public int getHoursBefore() {
        return mHoursBefore;
    }

    public void setHoursBefore(int hoursBefore) {
        mHoursBefore = hoursBefore;
    }

    public int getMinutesBefore() {
        return mMinutesBefore;
    }

    public void setMinutesBefore(int minutesBefore) {
        mMinutesBefore = minutesBefore;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public void setArtistId(long artistId) {
        mArtistId = artistId;
    }

    public long getStageId() {
        return mStageId;
    }

    public void setStageId(long stageId) {
        mStageId = stageId;
    }

    public static class EventAlertLoader extends ModelLoader {

        private EventAlertLoader() {
            super(false);
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ALERT;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("EventAlerts");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "EventAlerts";
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public Model loadModel(final Cursor cursor) {
            EventAlert alert = new EventAlert();
            alert.mId = readLong(cursor, KEY_ID);
            alert.mEventStartTime = readLong(cursor, KEY_EVENT_START_TIME);
            alert.mHoursBefore = readInt(cursor, KEY_HOURS_BEFORE);
            alert.mMinutesBefore = readInt(cursor, KEY_MINUTES_BEFORE);
            alert.mArtistId = readLong(cursor, KEY_ARTIST_ID);
            alert.mStageId = readLong(cursor, KEY_STAGE_ID);
            return alert;
        }

        @Override
        public String getSqlCreateString() {
            // The primary key on EventId allows one alert per event.
            return "CREATE TABLE IF NOT EXISTS EventAlerts(" +
                    KEY_ID + " INTEGER PRIMARY KEY," +
                    KEY_EVENT_START_TIME + " INTEGER," +
                    KEY_HOURS_BEFORE + " INTEGER," +
                    KEY_MINUTES_BEFORE + " INTEGER," +
                    KEY_ARTIST_ID + " INTEGER," +
                    KEY_STAGE_ID + " INTEGER" +
                    ")";
        }
    }

    public static final EventAlertLoader LOADER = new EventAlertLoader();
}
