package com.bridania.master.util;

import android.os.Bundle;

/**
 * Reads intent extras and fragment arguments with a default, or insists on their presence.
 */
public class BundleChecker {

    /**
     * The value under key, or defaultValue when the bundle is null or holds nothing there.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, T defaultValue, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * The value under key as the given type. A missing value throws IllegalArgumentException, a
     * value of another type ClassCastException.
     */
    public static <T> T getExtraOrThrow(String key, Class<T> type, Bundle bundle) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value == null) {
            throw new IllegalArgumentException("Missing required extra: " + key);
        }
        return type.cast(value);
    }
}
