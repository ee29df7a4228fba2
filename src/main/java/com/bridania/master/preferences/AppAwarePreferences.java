package com.bridania.master.preferences;

import android.content.Context;

/**
 * Preferences kept per app id: each app id gets its own store, named prefsName + "_" + appId.
 */
public class AppAwarePreferences extends PreferencesManager {

    public final int appId;

    public AppAwarePreferences(Context context, String prefsName, int appId) {
        // Example: prefsName "AppPreferences" with appId 42 uses the store "AppPreferences_42", so
        // the same key is kept apart per app.
        super(context, prefsName + "_" + appId);
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
