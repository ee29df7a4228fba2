package net.pelvevik.androidcolocator.util;

import android.content.Context;

/**
 * The server's clock as seen from this device: the local clock plus the offset last measured from
 * a server message's sent time.
 */
public final class TimeUtils2 {
    private TimeUtils2() {
    }

    public static long currentTime(Context context) {
        // The offset is 0 until the first server message, so until then this is just the local
        // clock.
        return System.currentTimeMillis() + context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE)
                .getLong(LogTag.CLOCK_OFFSET.toString(), 0);
    }

    public static void setServerTime(Context context, long serverTime) {
        context.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE).edit()
                .putLong(LogTag.CLOCK_OFFSET.toString(), serverTime - System.currentTimeMillis()).apply();
    }
}
