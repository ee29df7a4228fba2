/*
 * Represents one schedule day as a row with an id, name, title, colour and a start and end time,
 * stored in the ScheduleDays table. The static getDays* methods read every day from the app
 * database and keep each day whose half-open window from start to end contains at least one event
 * start that passes a filter. Each filter is a separate existence query against the Events table,
 * run once per day. getScheduleDayForEvent instead finds the day whose bounds enclose a whole
 * event. Days are passed between components as Parcelables, and the nested loader builds them from
 * cursor rows and supplies the table schema.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ScheduleDay extends Model implements Parcelable {

    public static final String TAG = ScheduleDay.class.getSimpleName();

    public static final String KEY_ID = "ScheduleDayId";
    public static final String KEY_NAME = "ScheduleDayName";
    /**
     * Private unlike the other keys; code outside this class reaches the start column name through
     * getKeyStart.
     */
    private static final String KEY_START = "ScheduleDayStart";
    public static final String KEY_END = "ScheduleDayEnd";
    public static final String KEY_COLOR = "ScheduleDayColor";
    public static final String KEY_TITLE = "ScheduleDayTitle";
    public static final String KEY_TABLE_NAME = "ScheduleDays";

    public static final ModelLoader LOADER = new ScheduleDayLoader();

    private long mId;
    private String mName;
    private String mTitle;
    private long mStart;
    private long mEnd;
    private String mColor;
    /**
     * Only the parcel methods write and read this flag; days built by the loader keep the default
     * false.
     */
    private boolean mIsRemoved;

    public static List<ScheduleDay> getDays() {
        return ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());
    }

    /**
     * Runs one Events query per day, so cost grows with the number of days. The contains check
     * relies on equals, which compares ids only, so a day id returned twice is kept once, at its
     * first position: for ids 1, 2, 1 that each have events, the result is days 1 and 2 in that
     * order.
     */
    public static List<ScheduleDay> getDaysWithEvents() {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayHasEvents(day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Same loop as getDaysWithEvents, but an event counts only when its StageId equals stageId.
     */
    public static List<ScheduleDay> getDaysWithEventsAtStage(long stageId) {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayHasEventsAtStage(stageId, day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Keeps a day when it has at least one event whose type is outside eventTypes, not when it
     * lacks those types: a day with events of types 3 and 5 is kept for eventTypes "3" because the
     * type 5 event matches.
     */
    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypes(String eventTypes) {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayDoesNotHaveEventsWithEventTypeId(eventTypes, day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Like getDaysWithEventsNotWithEventTypes, but the qualifying event must also have an EndTime
     * other than 0.
     */
    public static List<ScheduleDay> getDaysWithEventsNotWithEventTypesWithEndTimes(String eventTypes) {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayDoesNotHaveEventsWithEventTypeIdWithEndTimes(eventTypes, day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Keeps days holding at least one event whose EndTime is not 0.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEndTimes() {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayHasEventsWithEndTimes(day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Keeps days holding at least one event whose EventTypeId appears in the comma-separated
     * eventTypes list, such as "3,7".
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypes(String eventTypes) {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayHasEventsWithEventTypeId(eventTypes, day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Combines the type filter of getDaysWithEventsWithEventTypes with the nonzero EndTime rule.
     */
    public static List<ScheduleDay> getDaysWithEventsWithEventTypesWithEndTimes(String eventTypes) {
        List<ScheduleDay> allDays = ModelQueries.getAllScheduleDays(DatabaseFactory.getAppDatabase());

        final List<ScheduleDay> finalList = new ArrayList<>();
        for (ScheduleDay day : allDays) {
            if (scheduleDayHasEventsWithEventTypeIdWithEndTimes(eventTypes, day.getStart(), day.getEnd())) {
                if (!finalList.contains(day)) {
                    finalList.add(day);
                }
            }
        }

        return finalList;
    }

    /**
     * Finds a day that encloses the whole event: its start must be at or before eventStartTime and
     * its end at or after eventEndTime. For a day from 1000 to 2000, an event from 1500 to 1800
     * matches, but one from 1500 to 2100 does not. When several days match, the first row returned
     * is used; when none does, null is returned.
     */
    public static ScheduleDay getScheduleDayForEvent(long eventStartTime, long eventEndTime) {
        String query = "SELECT * FROM ".concat(KEY_TABLE_NAME).concat(" WHERE ").concat(KEY_START).concat(" <= ?")
                .concat(" AND ").concat(KEY_END).concat(" >= ?");

        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(query,
                new String[] { String.valueOf(eventStartTime), String.valueOf(eventEndTime)});

        try {
            if (!cursor.moveToFirst()) {
                return null;
            } else {
                return (ScheduleDay) LOADER.loadModel(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * eventTypes is written into the SQL text as the NOT IN list, so it must already be a
     * comma-separated list of type ids such as "3,7". The window is half-open: an event starting
     * exactly at end belongs to the next day, not this one.
     */
    public static boolean scheduleDayDoesNotHaveEventsWithEventTypeId(String eventTypes, long start, long end) {
        final String sql = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN ("
                + eventTypes + ")";
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(sql,
                new String[] {String.valueOf(start), String.valueOf(end)});

        try {
            // moveToFirst is true only when the query returned at least one row, which is all the
            // caller needs.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Same test as scheduleDayDoesNotHaveEventsWithEventTypeId with events whose EndTime is 0 left
     * out.
     */
    public static boolean scheduleDayDoesNotHaveEventsWithEventTypeIdWithEndTimes(String eventTypes, long start, long end) {
        final String sql = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN ("
                + eventTypes + ") AND EndTime != 0";
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(sql,
                new String[] {String.valueOf(start), String.valueOf(end)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Reports whether any event starts between start inclusive and end exclusive; for a window of
     * 1000 to 2000, an event at 1999 counts and one at 2000 does not.
     */
    public static boolean scheduleDayHasEvents(long start, long end) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ?",
                new String[] {String.valueOf(start), String.valueOf(end)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The values are bound as strings in placeholder order: start, end, then stageId.
     */
    public static boolean scheduleDayHasEventsAtStage(long stageId, long start, long end) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?",
                new String[] {String.valueOf(start), String.valueOf(end), String.valueOf(stageId)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * The third placeholder is bound to "0", so events whose EndTime is 0 are left out.
     */
    public static boolean scheduleDayHasEventsWithEndTimes(long start, long end) {
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EndTime != ?",
                new String[] {String.valueOf(start), String.valueOf(end), "0"});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * eventTypes is written directly into the IN list and must be a comma-separated list of type
     * ids.
     */
    public static boolean scheduleDayHasEventsWithEventTypeId(String eventTypes, long start, long end) {
        final String sql = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN ("
                + eventTypes + ")";
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(sql,
                new String[] {String.valueOf(start), String.valueOf(end)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Requires both a type in eventTypes and an EndTime other than 0.
     */
    public static boolean scheduleDayHasEventsWithEventTypeIdWithEndTimes(String eventTypes, long start, long end) {
        final String sql = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN ("
                + eventTypes + ") AND EndTime != 0";
        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(sql,
                new String[] {String.valueOf(start), String.valueOf(end)});

        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Two ScheduleDays are equal when their ids match, whatever their other fields; the getDays*
     * methods rely on this to drop repeated days. Any other object is compared by the inherited
     * equals.
     */
    public boolean equals(Object object) {

        if (object instanceof ScheduleDay) {
            ScheduleDay otherCategory = (ScheduleDay) object;
            return mId == otherCategory.mId;
        }
        return super.equals(object);
    }

    public String getColor() {
        return mColor;
    }

    public long getEnd() {
        return mEnd;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    public String getName() {
        return mName;
    }

    public long getStart() {
        return mStart;
    }

    public String getTitle() {return mTitle; }

    public static String getKeyStart() { return KEY_START; }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back in exactly the
     * same order; adding or moving a field here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mTitle);
        dest.writeLong(mStart);
        dest.writeLong(mEnd);
        dest.writeString(mColor);
        // The boolean is written as an int, 1 for true and 0 for false, and read back as true only
        // for 1.
        dest.writeInt(mIsRemoved ? 1 : 0);
    }

    public static final Parcelable.Creator<ScheduleDay> CREATOR = new Parcelable.Creator<ScheduleDay>() {

        public ScheduleDay createFromParcel(Parcel source) {
            return new ScheduleDay(source);
        }

        public ScheduleDay[] newArray(int size) {
            return new ScheduleDay[size];
        }
    };

    public ScheduleDay() {
        // do nothing
    }

    private ScheduleDay(Parcel parcel) {
        mId = parcel.readLong();
        mName = parcel.readString();
        mTitle = parcel.readString();
        mStart = parcel.readLong();
        mEnd = parcel.readLong();
        mColor = parcel.readString();
        mIsRemoved = parcel.readInt() == 1;
    }

    /**
     * Maps between ScheduleDays table rows and ScheduleDay objects and supplies the table's schema
     * and id column to the model layer.
     */
    public static class ScheduleDayLoader extends ModelLoader {

        /**
         * Private, so LOADER is the only instance; registers a long parser for the id and both
         * time bounds and a string parser for each text column.
         */
        private ScheduleDayLoader() {
            putParserHelper("ScheduleDayId", new JsonLongParser("ScheduleDayId"));
            putParserHelper("ScheduleDayName", new JsonStringParser("ScheduleDayName"));
            putParserHelper("ScheduleDayTitle", new JsonStringParser("ScheduleDayTitle"));
            putParserHelper("ScheduleDayBegin", new JsonLongParser("ScheduleDayStart"));
            putParserHelper("ScheduleDayEnd", new JsonLongParser("ScheduleDayEnd"));
            putParserHelper("ScheduleDayColor", new JsonStringParser("ScheduleDayColor"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SCHEDULE_DAY;
        }

        @Override
        public String getTableName() { return KEY_TABLE_NAME; }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // Column names come from the KEY constants, so the schema, loadModel and
            // getScheduleDayForEvent stay in agreement; the id column is the INTEGER PRIMARY KEY.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "("
                    + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT,"
                    + KEY_START + " INTEGER,"
                    + KEY_END + " INTEGER,"
                    + KEY_COLOR + " TEXT,"
                    + KEY_TITLE + " TEXT)";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Reads the row the cursor is currently on and does not move it, so the caller must
            // position the cursor first, as getScheduleDayForEvent does with moveToFirst.
            ScheduleDay day = new ScheduleDay();
            day.mId = readLong(cursor, KEY_ID);
            day.mName = readString(cursor, KEY_NAME);
            day.mStart = readLong(cursor, KEY_START);
            day.mEnd = readLong(cursor, KEY_END);
            day.mColor = readString(cursor, KEY_COLOR);
            day.mTitle = readString(cursor, KEY_TITLE);

            return day;
        }
    }
}
