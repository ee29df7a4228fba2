package com.bridania.master.util;

import com.bridania.master.preferences.PreferencesFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Server times are handled as if the server clock were in Central time, including its daylight
     * saving shifts.
     */
    public static final TimeZone SERVER_TIMEZONE = TimeZone.getTimeZone("America/Chicago");

    /**
     * Returns current server time in seconds.
     * @return Current Server Time in Seconds
     */
    /**
     * Seconds from January 1, 1970 (00:00 UTC). Accounts for Daylight Savings and such
     *
     * @return the UTC machine time adjusted to the server
     */
    public static long getCurrentServerTime() {
        long userTimeSeconds = getCurrentUserTime();
        long currUTCTimeMillis = userTimeSeconds * 1000;

        // Offsets are taken at the current instant, so a daylight saving change between the zones
        // moves the result by an hour. Example: server at -5h, user at +1h gives a difference of
        // -6h, and the returned value is 21600 seconds later than the real UTC time.
        long currentOffsetDifferenceMillis = SERVER_TIMEZONE.getOffset(currUTCTimeMillis) - getUserTimeZone().getOffset(currUTCTimeMillis);

        return userTimeSeconds - currentOffsetDifferenceMillis / 1000;
    }

    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance(SERVER_TIMEZONE, Locale.getDefault());
        calendar.setTime(getCurrentDate());
        return calendar;
    }

    /**
     * Built from server-shifted seconds, so the Date is not the true current instant unless the
     * user is in the server zone.
     */
    public static Date getCurrentDate(){
        long serverTime = getCurrentTimeMillis();
        return new Date(serverTime);
    }

    public static long getCurrentTime() {
        return getCurrentServerTime();
    }

    public static long getCurrentTimeMillis() {
        return getCurrentTime()*1000;
    }

    /**
     * Seconds from January 1, 1970 (00:00 UTC). Accounts for Daylight Savings and such, Returned adjusted for user's time zone
     *
     * @return the user machine time adjusted to user timezone format
     */
    public static long getCurrentUserTime() {
        // Returns plain UTC epoch seconds whatever the user's zone is.
        return System.currentTimeMillis()/1000;
    }

    public static long getCurrentUserTimeAsFestivalTime() {
        long serverTime = getCurrentServerTime();

        long currUTCTimeMillis = System.currentTimeMillis()/1000;
        TimeZone currentFestivalTimezone = PreferencesFactory.getActiveAppPreferences().getFestTimezone();
        long currentLocalFestivalOffsetMillis = currentFestivalTimezone.getOffset(currUTCTimeMillis * 1000);
        long currentUserOffsetMillis = getUserTimeZone().getOffset(currUTCTimeMillis * 1000);


        long currentOffsetDifferenceMillis = currentLocalFestivalOffsetMillis - currentUserOffsetMillis;


        // Shifts server-adjusted time by festival offset minus user offset, for example a +2h
        // difference adds 7200 seconds.
        long serverTimeToLocalFestivalOffsetMillis = serverTime * 1000 + currentOffsetDifferenceMillis;
        long serverTimeToLocalFestivalOffsetSeconds = serverTimeToLocalFestivalOffsetMillis / 1000;

        return serverTimeToLocalFestivalOffsetSeconds;
    }

    /**
     * Coverts provided server time into UTC timestamp that represents a current local time of music festival.
     *
     * For example: If provided serverTime was 1427261103 (TUE, 24 MAR 2015 21:05:03 GMT) and it's 14:05:03 GMT in Las Vegas this timestamp will say that
     *  it's 14:05:03 GMT.
     *
     * @param serverTime to convert to.
     * @return UTC timestamp that represents the same local time, but in GMT timezone.
     */
    public static long getUTCFestivalTimeFromServerTime(long serverTime) {
        long currUTCTimeSeconds = System.currentTimeMillis()/1000;
        TimeZone currentFestivalTimezone = PreferencesFactory.getActiveAppPreferences().getFestTimezone();
        long currentLocalFestivalOffsetMillis = currentFestivalTimezone.getOffset(currUTCTimeSeconds * 1000);
        long currentServerOffsetMillis = SERVER_TIMEZONE.getOffset(currUTCTimeSeconds * 1000);
        long currentOffsetDifferenceMillis = currentLocalFestivalOffsetMillis - currentServerOffsetMillis;
        long serverTimeToLocalFestivalOffsetMillis = serverTime * 1000 - currentOffsetDifferenceMillis;
        return serverTimeToLocalFestivalOffsetMillis / 1000;
    }

    public static TimeZone getUserTimeZone() {
        return TimeZone.getDefault();
    }

}
