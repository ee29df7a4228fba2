package net.pelvevik.androidcolocator.util;

import android.util.Log;

import net.pelvevik.androidcolocator.CoLocator;

/**
 * The library's logger. Its callers pass no text, so a call only marks that a step was reached;
 * it is written to logcat while CoLocator debugging is on.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void log() {
        write(Log.INFO);
    }

    public static void debug() {
        write(Log.DEBUG);
    }

    public static void error() {
        write(Log.ERROR);
    }

    private static void write(int priority) {
        if (CoLocator.isDebugging()) {
            // Frame 0 is write and frame 1 is the log, debug or error wrapper, so frame 2 is the
            // real caller. Calling write from anywhere else would log the wrong frame.
            StackTraceElement caller = new Throwable().getStackTrace()[2];
            Log.println(priority, LogTag.COLO_TAG.toString(), caller.getClassName() + "." + caller.getMethodName());
        }
    }
}
