/*
 * Keeps one row per event id in the user database. The row records whether the user has the event
 * on their schedule, whether that change is dirty and still needs pushing, and when it last
 * changed, in epoch seconds. An instance loads its row in the constructor. Each toggle then sets
 * the in-memory fields and either updates the row, if the id already exists, or inserts it. The
 * user-facing toggles also record the change in the active app preferences and trigger a schedule
 * push; putOnScheduleFromSync does neither. Static helpers list ids by flag, load every row, and
 * intersect scheduled ids with event ids from the app database.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEvent extends PersonalDataModel {
    /**
     * Both constructors set this to the user database, and every instance read and write goes
     * through it; the static helpers take their database as a parameter instead.
     */
    public Database database;
    
    /**
     * These column names are shared by every query, the update and insert values, and the create
     * statement below, so renaming one changes the schema and all the queries together.
     */
    public static final String KEY_TABLE_NAME = "ScheduledEvents";
    public static final String KEY_ID = "EventId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_SCHEDULED = "IsScheduled";
    public static final String KEY_SCHEDULED_TIME = "ScheduledTime";
    
    public static final String KEY_ADD1 = "KeyAdd1";
    public static final String KEY_ADD2 = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";

    /**
     * Primary key of the row, and the id used in every WHERE clause this instance builds.
     */
    public long eventId;
    public boolean scheduled;
    public boolean dirty;
    /**
     * Seconds since the epoch, taken from System.currentTimeMillis() / 1000 at the last write; it
     * is 0 when the event has no row.
     */
    public long scheduledTime;
	
    /**
     * Runs three separate single-column queries, but only after the full id list shows that a row
     * exists. For an id with no row, all three fields stay false or 0, and nothing is written
     * until a toggle or sync.
     */
    public ScheduledEvent(long eventId) {
        super();
        
        database = DatabaseFactory.getUserDatabase();
        this.eventId = eventId;
        ArrayList<Long> scheduledArray = getEvents(database);
        
        if (scheduledArray.contains(this.eventId)) {
        	//Check if the event has been marked as dirty
        	Cursor cursor = database.rawQuery("SELECT " + KEY_IS_DIRTY + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + this.eventId);
        	
            try {
            	// An empty cursor here means no row came back for an id that getEvents had just
            	// listed. Each column then uses its own fallback: true for dirty and scheduled, 0
            	// for the time.
            	if (cursor.moveToFirst()) {
            		dirty = Integer.valueOf(cursor.getInt(0)) == 1;
            	} else {
            		dirty = true;
            	}
            } finally {
                // Closing in finally releases the cursor even if getInt throws, before the
                // variable is reused for the next query.
                cursor.close();
            }
            
            //Check if the event has been scheduled
            cursor = database.rawQuery("SELECT " + KEY_IS_SCHEDULED + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + this.eventId);
            
            try {
            	if (cursor.moveToFirst()) {
            		scheduled = Integer.valueOf(cursor.getInt(0)) == 1 ? true : false;
            	} else {
            		scheduled = true;
            	}
            } finally {
                cursor.close();
            }
            
            //Get scheduled time
            cursor = database.rawQuery("SELECT " + KEY_SCHEDULED_TIME + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_ID + "=" + this.eventId);
            
            try {
            	if (cursor.moveToFirst()) {
            		scheduledTime = Integer.valueOf(cursor.getInt(0));
            	} else {
            		scheduledTime = 0;
            	}
            } finally {
                cursor.close();
            }
        } else {
            // No row means the event is treated as never scheduled and not waiting for a push.
            scheduled = false;
            dirty = false;
            scheduledTime = 0;
        }
    }
    
    @Override
    public long getId() {
        return eventId;
    }
    
    public boolean isScheduled() {
        return scheduled;
    }
    
    public boolean isDirty() {
        return dirty;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    /**
     * Resets both the field and the stored IsDirty column; if the event has no row yet, the update
     * matches nothing and the database is unchanged.
     */
    public void clearDirty() {
        dirty = false;
        ContentValues args = new ContentValues();
        args.put(KEY_IS_DIRTY, 0);
        database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + eventId);
    }

    /**
     * Applies a schedule state received from sync. It marks the event scheduled but not dirty, so
     * getDirtyEvents will not report it. Unlike the toggles, it neither touches preferences nor
     * triggers a push.
     */
    public void putOnScheduleFromSync() {
        // The full id list decides between update and insert. An update on a missing id would
        // affect no row, which is why the insert path adds KEY_ID itself.
        ArrayList<Long> scheduledArray = getEvents(database);
        
        scheduled = true;
        dirty = false;
        // Whole epoch seconds: for example, 1700000000123 ms becomes 1700000000.
        scheduledTime = System.currentTimeMillis() / 1000;
        
        ContentValues args = new ContentValues();
        args.put(KEY_IS_SCHEDULED, scheduled ? 1 : 0);
        args.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        args.put(KEY_SCHEDULED_TIME, scheduledTime);
        if (scheduledArray.contains(eventId)) {
            database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + eventId);
        } else {
            args.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, args);
        }
    }
    
    /**
     * Flips the scheduled flag and always marks the event dirty so the next push sends it.
     */
    public void toggleScheduledEvent() {
        ArrayList<Long> scheduledArray = getEvents(database);
        
    	dirty = true;
        // Flips the value the constructor loaded, so for an id with no row the first call goes
        // from false to true.
        scheduled = !scheduled;
        scheduledTime = System.currentTimeMillis() / 1000;
        
        ContentValues args = new ContentValues();
        args.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        args.put(KEY_IS_SCHEDULED, scheduled ? 1 : 0);
        args.put(KEY_SCHEDULED_TIME, scheduledTime);
        
        // Preferences learn of the new state before the database row is written.
        if (scheduled) {
            PreferencesFactory.getActiveAppPreferences().updateScheduleAdded(String.valueOf(eventId));
        } else {
            PreferencesFactory.getActiveAppPreferences().updateScheduleRemoved(String.valueOf(eventId));
        }
        if (scheduledArray.contains(eventId)) {
            database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + eventId);
        } else {
        	args.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, args);
        }

        // The push is triggered only after the row has been updated or inserted.
        ScheduleShareManager.triggerSchedulePush();
    }

    /**
     * Sets the given state instead of flipping it, and stores IsDirty as 0 so getDirtyEvents will
     * not list this id. It still records the change in preferences and triggers a push.
     */
    public void toggleScheduledEventNotDirty(boolean scheduled) {
        dirty = false;

        ArrayList<Long> scheduledArray = getEvents(database);

        dirty = true;
        this.scheduled = scheduled;
        scheduledTime = System.currentTimeMillis() / 1000;

        ContentValues args = new ContentValues();
        args.put(KEY_IS_DIRTY, 0);
        args.put(KEY_IS_SCHEDULED, this.scheduled ? 1 : 0);
        args.put(KEY_SCHEDULED_TIME, scheduledTime);

        if (this.scheduled) {
            PreferencesFactory.getActiveAppPreferences().updateScheduleAdded(String.valueOf(eventId));
        } else {
            PreferencesFactory.getActiveAppPreferences().updateScheduleRemoved(String.valueOf(eventId));
        }
        if (scheduledArray.contains(eventId)) {
            database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + eventId);
        } else {
            args.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, args);
        }

        ScheduleShareManager.triggerSchedulePush();
    }

    
    /**
     * Works like the no-argument toggle, but sets the given value instead of flipping it. Calling
     * it twice with true therefore leaves the event scheduled and only refreshes the time and the
     * dirty flag.
     */
    public void toggleScheduledEvent(boolean scheduled) {
        ArrayList<Long> scheduledArray = getEvents(database);
        
    	dirty = true;
        this.scheduled = scheduled;
        scheduledTime = System.currentTimeMillis() / 1000;
        
        ContentValues args = new ContentValues();
        args.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        args.put(KEY_IS_SCHEDULED, this.scheduled ? 1 : 0);
        args.put(KEY_SCHEDULED_TIME, scheduledTime);
        
        if (this.scheduled) {
            PreferencesFactory.getActiveAppPreferences().updateScheduleAdded(String.valueOf(eventId));
        } else {
            PreferencesFactory.getActiveAppPreferences().updateScheduleRemoved(String.valueOf(eventId));
        }
        if (scheduledArray.contains(eventId)) {
            database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + eventId);
        } else {
            args.put(KEY_ID, eventId);
            database.insert(KEY_TABLE_NAME, args);
        }

        ScheduleShareManager.triggerSchedulePush();
    }
    
    /**
     * Returns every stored id regardless of flags; the toggles use this list to choose between
     * update and insert.
     */
    public static ArrayList<Long> getEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME);
        return Utils.convertCursorToIds(cursor);
    }
    
    /**
     * Deletes the row outright, so a later constructor call for this id sees no row and reports
     * unscheduled, not dirty and time 0.
     */
    public void remove() {
    	database.delete(KEY_TABLE_NAME, KEY_ID + "=" + eventId);
    }
    
    /**
     * Builds instances with the no-argument constructor, which runs no queries, and fills the four
     * fields from the columns by name. Any exception is printed and the rows read so far are
     * returned, so a failure gives a partial or empty list instead of an error.
     */
    public static List<ScheduledEvent> getAllScheduledEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT * FROM " + KEY_TABLE_NAME);
        List<ScheduledEvent> scheduledEvents = new ArrayList<ScheduledEvent>();
        
        try {
            if (cursor.moveToFirst()) {
                do {
                	ScheduledEvent event = new ScheduledEvent();
                	event.eventId = cursor.getLong(cursor.getColumnIndex(KEY_ID));
                	event.scheduled = cursor.getInt(cursor.getColumnIndex(KEY_IS_SCHEDULED)) == 1;
                	event.dirty = cursor.getInt(cursor.getColumnIndex(KEY_IS_DIRTY)) == 1;
                	event.scheduledTime = cursor.getLong(cursor.getColumnIndex(KEY_SCHEDULED_TIME));
                	
                	scheduledEvents.add(event);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	cursor.close();
        }

        return scheduledEvents;
    }

    /**
     * Copies the four fields through the getters; the two flags go in as Boolean values, while the
     * other writers here store 1 and 0.
     */
    public static ContentValues getContentValues(ScheduledEvent event) {
        ContentValues args = new ContentValues();
        args.put(KEY_ID, event.getId());
        args.put(KEY_IS_DIRTY, event.isDirty());
        args.put(KEY_IS_SCHEDULED, event.isScheduled());
        args.put(KEY_SCHEDULED_TIME, event.getScheduledTime());
        return args;
    }

    public ScheduledEvent() {
        database = DatabaseFactory.getUserDatabase();
    }
    
    /**
     * Keeps every row but sets IsScheduled to 0 for each currently scheduled id, one update per
     * id. IsDirty and ScheduledTime are left as they were.
     */
    public static void clearScheduledEvents(Database database) {
        List<Long> scheduledEvents = getScheduledEvents(database);
        
        if (!scheduledEvents.isEmpty()) {
            for (long event : scheduledEvents) {
                ContentValues values = new ContentValues();
                values.put(KEY_IS_SCHEDULED, 0);
                DatabaseFactory.getUserDatabase().update(KEY_TABLE_NAME, values, KEY_ID + "=" + event);
            }
        }
    }
    
    /**
     * Ids with IsDirty stored as 1, that is, changes not yet cleared by clearDirty or a sync
     * write.
     */
    public static ArrayList<Long> getDirtyEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_DIRTY + "=1");
        return Utils.convertCursorToIds(cursor);
    }
    
    public static ArrayList<Long> getScheduledEvents(Database database) {
        Cursor cursor = database.rawQuery("SELECT " + KEY_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_IS_SCHEDULED + "=1");
        return Utils.convertCursorToIds(cursor);
    }
    
    //Get scheduled events
    public static ArrayList<Long> getScheduledEventsByTimeWithEndTimes(Database userDatabase, Database appDatabase, long time, long endTime) {
    	//Get all events in the REGULAR app DB
        List<Long> eventArray = ModelQueries.getEventsByTimeWithEndTimes(appDatabase, time, endTime);
        //Get list of scheduled events
        List<Long> scheduledIds = getScheduledEvents(userDatabase);
        
        // Keeps the app database's order and drops unscheduled ids. For example, events [5, 9, 12]
        // with scheduled ids [12, 5] give [5, 12]. The contains call on a List scans it linearly
        // for each event.
        ArrayList<Long> scheduledEventArray = new ArrayList<>();
        for (long id : eventArray) {
            if (scheduledIds.contains(id)) {
            	scheduledEventArray.add(id);
            }
        }
        
        return scheduledEventArray;
    }
    
    public static class EventSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets this statement run on every open without error. EventId as
            // INTEGER PRIMARY KEY allows at most one row per id, so an update by id touches at
            // most one row.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ID              + " INTEGER PRIMARY KEY," +
                    KEY_IS_DIRTY        + " INTEGER," +
                    KEY_IS_SCHEDULED    + " INTEGER," +
                    KEY_SCHEDULED_TIME  + " INTEGER," +
                    KEY_ADD1            + " TEXT," +
                    KEY_ADD2            + " TEXT," +
                    KEY_ADD3            + " TEXT," +
                    KEY_ADD4            + " TEXT" +
                    ")";
        }
        
    }
    public static final EventSqlCreator CREATOR = new EventSqlCreator();
}
