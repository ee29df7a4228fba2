package com.bridania.master.preferences;

import android.content.Context;

/**
 * Event list state shared by all apps: the on/off state of each filter (event type, category or
 * artist id) and the ids of events with an alert.
 */
public class EventPreferences extends PreferencesManager {

    /**
     * Keys are the prefix plus the id in decimal, e.g. filter id 7 is stored under "Filter_7". The
     * store is not per app, so the same id means the same filter in every app.
     */
    public static final String FILTER = "Filter_", EVENT_ALERT = "EventAlert_";

    public EventPreferences(Context context) {
        super(context, EventPreferences.class.getSimpleName());
    }

    /**
     * Filters start on, so a list shows everything until the user turns one off.
     */
    public boolean isFilterOn(long id) {
        return getBoolean(FILTER + id, true);
    }

    public void setFilterStatus(long id, boolean on) {
        putBoolean(FILTER + id, on);
    }

    public void removeEventAlert(long eventId) {
        remove(EVENT_ALERT + eventId);
    }
}
