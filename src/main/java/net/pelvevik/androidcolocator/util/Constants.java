package net.pelvevik.androidcolocator.util;

/**
 * Error codes reported by the scan engine.
 */
public final class Constants {
    /**
     * Codes start at 1.
     */
    public static final int FUNCTIONAL_ERROR_STARTING_SCAN_ENGINE = 1;
    public static final int ENGINE_START_SCAN_ERROR = 2;

    private Constants() {
    }
}
