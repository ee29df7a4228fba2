package com.bridania.master.util;

import android.content.Context;

/**
 * Holds the application context so code without a context of its own can reach resources,
 * preferences and files. MyApplication.onCreate sets it before anything else runs.
 */
public class ContextHelper {

    public static Context applicationContext;

    public static void setApplicationContext(Context context) {
        // Keeps the application context, never an activity, so the static field holds no screen. A
        // context without an application context is kept as given.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
