package net.pelvevik.androidcolocator.util;

import android.util.Log;

/**
 * Log levels used by the scanners and the advertiser.
 */
public final class AdvertiserConstants {
    public static final int DEBUG = Log.DEBUG;
    public static final int WARN = Log.WARN;
    /**
     * Not final: the level can be changed at run time and starts at INFO.
     */
    public static int logLevel = Log.INFO;

    private AdvertiserConstants() {
    }
}
