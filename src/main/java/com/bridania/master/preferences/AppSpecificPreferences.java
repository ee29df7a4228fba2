package com.bridania.master.preferences;

import android.content.Context;

/**
 * Per-app store for values that belong to one app only; it is cleared with the app's data.
 */
public class AppSpecificPreferences extends AppAwarePreferences {

    public AppSpecificPreferences(Context context, int appId) {
        // The store is named "AppSpecificPreferences_" plus the app id, apart from the
        // AppPreferences store of the same app.
        super(context, AppSpecificPreferences.class.getSimpleName(), appId);
    }
}
