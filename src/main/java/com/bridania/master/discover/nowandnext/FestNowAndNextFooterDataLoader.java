/*
 * Loads the events that overlap a look-ahead window from the current festival time to that time
 * plus mTimeInterval. When schedule tracking is enabled in preferences, only events in the user's
 * selected categories are read; otherwise every event in the window is. The constructor fills
 * mEventList straight away, and the adapter later calls loadData again and assigns the result
 * itself. Both queries use the same three overlap conditions and order rows by start time, then
 * title.
 */
package com.bridania.master.discover.nowandnext;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestNowAndNextFooterDataLoader {
    /**
     * Default window length, 3,600 in the units returned by
     * TimeUtils.getCurrentUserTimeAsFestivalTime.
     */
    public static final long NOW_PLAYING_DEFAULT_INTERVAL = 3_600L;
    public List<Event> mEventList;
    public long mTimeInterval = NOW_PLAYING_DEFAULT_INTERVAL;

    public FestNowAndNextFooterDataLoader() {
        mEventList = loadData();
    }

    // end of the look-ahead window, starting from the current festival time
    public final long getWindowEnd() {
        return TimeUtils.getCurrentUserTimeAsFestivalTime() + mTimeInterval;
    }

    public final Cursor queryEventsForCategories(long windowStart, long windowEnd, Database db, String categoryIds) {
        StringBuilder query = new StringBuilder();
        // json_each expands the event's CategoryIds JSON array; EXISTS keeps the event if any
        // element is in the given id list, which is inserted verbatim and must already be a
        // comma-separated list of SQL literals.
        query.append("SELECT * FROM Events WHERE EXISTS (SELECT 1 FROM json_each(CategoryIds) WHERE json_each.value IN (");
        query.append(categoryIds);
        // With window 1000 to 4600, an event 1200 to 6000 matches by start, 900 to 1200 by end,
        // 500 to 5000 by spanning the window start, and 500 to 999 matches none.
        query.append(")) AND ((StartTime >= ");
        query.append(windowStart);
        query.append(" AND StartTime < ");
        query.append(windowEnd);
        query.append(") OR (EndTime >= ");
        query.append(windowStart);
        query.append(" AND EndTime < ");
        query.append(windowEnd);
        query.append(") OR (EndTime >= ");
        query.append(windowStart);
        query.append(" AND StartTime <= ");
        query.append(windowStart);
        query.append(")) ORDER BY StartTime ASC, EventTitle ASC");
        return db.rawQuery(query.toString());
    }


    public final Cursor queryEventsInWindow(long windowStart, long windowEnd, Database db) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT * FROM Events WHERE (StartTime >= ");
        query.append(windowStart);
        query.append(" AND StartTime < ");
        query.append(windowEnd);
        query.append(") OR (EndTime >= ");
        query.append(windowStart);
        query.append(" AND EndTime < ");
        query.append(windowEnd);
        query.append(") OR (EndTime >= ");
        query.append(windowStart);
        query.append(" AND StartTime <= ");
        query.append(windowStart);
        query.append(") ORDER BY StartTime ASC, EventTitle ASC");
        return db.rawQuery(query.toString());
    }

    /**
     * Each call builds a new list; rows that loadModel turns into null are skipped, and an
     * exception while reading rows keeps the events read so far.
     */
    public List<Event> loadData() {
        List<Event> events;
        try {
            Database db = DatabaseFactory.getAppDatabase();
            Cursor cursor;
            // Category ids come from the user database while events come from the app database.
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                Database db_user = DatabaseFactory.getUserDatabase();
                List<Long> categories = ModelQueries.getSelectedCategories(db_user);
                String categoryIds = Utils.convertLongArrayListToString(categories);
                cursor = queryEventsForCategories(TimeUtils.getCurrentUserTimeAsFestivalTime(), getWindowEnd(), db, categoryIds);
            } else {
                cursor = queryEventsInWindow(TimeUtils.getCurrentUserTimeAsFestivalTime(), getWindowEnd(), db);
            }

            events = new ArrayList<>();
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Event event = (Event) Event.LOADER.loadModel(cursor);
                        if (event != null) {
                            events.add(event);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed whether or not row reading failed.
                cursor.close();
            }
        } catch (IllegalStateException e) {
            // fall back to an empty list instead of crashing
            events = new ArrayList<>();
        }
        return events;
    }

}
