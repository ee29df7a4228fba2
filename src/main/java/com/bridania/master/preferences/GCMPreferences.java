package com.bridania.master.preferences;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The push registration: the token, the app version it was registered with (a token from an older
 * version is not trusted) and the sender id the token is requested for.
 */
public class GCMPreferences extends PreferencesManager {

    public static final String REGISTRATION_ID = "GCMRegistrationId",
        APP_VERSION = "GCMAppVersion",
        SENDER = "GCMSender";

    public GCMPreferences(Context context) {
        super(context, GCMPreferences.class.getSimpleName());
    }

    public String getGCMRegistrationId() {
        return getString(REGISTRATION_ID, "");
    }

    /**
     * Also stores the app's current version code, which GCMUtils compares on its next read.
     */
    public void putGCMRegistrationId(String registrationId) {
        // The token is written before the version, so the token is kept even when the version
        // lookup fails.
        putString(REGISTRATION_ID, registrationId);
        try {
            // The running install's version code. Example: after an update from 12 to 13, the
            // stored 12 no longer matches, which marks the token as old.
            putInt(APP_VERSION, getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup stores -1, the same value getPreviousAppVersion returns when
            // nothing was stored.
            putInt(APP_VERSION, -1);
        }
    }

    /**
     * -1 when no version was stored.
     */
    public int getPreviousAppVersion() {
        return getInt(APP_VERSION, -1);
    }

    /**
     * Written from the content package's Settings object.
     */
    public String getGCMSender() {
        return getString(SENDER, "");
    }
}
