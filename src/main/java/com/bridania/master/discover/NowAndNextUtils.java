/*
 * Multiplies both the stored countdown value and the current user time by 1000, then tells whether
 * now is still before the countdown; a missing countdown defaults to 0.
 */
package com.bridania.master.discover;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;

public class NowAndNextUtils {

    public static long getCountdownTime() {
        return (PreferencesFactory.getActiveAppPreferences().getCountdown(0L)) * 1000L;
    }

    public static long getCurrentCountdownUserTimer() {
        long currentTime = TimeUtils.getCurrentUserTime();

        return currentTime * 1000L;
    }

    public static boolean isCurrentTimePreFestival() {
        return (getCurrentCountdownUserTimer() < getCountdownTime());
    }
}
