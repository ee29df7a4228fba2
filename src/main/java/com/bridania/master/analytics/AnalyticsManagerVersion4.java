/*
 * Sends usage analytics through one shared FirebaseAnalytics instance. initAnalytics must run
 * first, because every tracking method reads the static field it sets. All screen-view overloads
 * end in the one that reports the current screen title.
 */
package com.bridania.master.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.bridania.master.preferences.PreferencesFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.broadcast.TextHelper;

public class AnalyticsManagerVersion4 {

    public static FirebaseAnalytics firebaseAnalytics;

    public static void initAnalytics(Application applicationContext) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext);
        // Tags every later event with the device id read from global preferences.
        firebaseAnalytics.setUserId(PreferencesFactory.getGlobalPreferences().getDeviceId());
    }

    public static void trackEvent(Context context, String event, Bundle eventDetails) {
        firebaseAnalytics.logEvent(event, eventDetails);
    }

    public static void trackScreenView(Activity container, String screenName) {
        trackScreenView(container, screenName, null);
    }

    public static void trackScreenView(Activity container, String screenName, String detail) {
        String title;
        // A null or empty detail leaves the plain screen name; otherwise "Schedule" and "Day 2"
        // become "Schedule: Day 2".
        if (detail != null && !detail.isEmpty()) {
            title = TextHelper.concatThree(screenName, ": ", detail);
        } else {
            title = screenName;
        }
        firebaseAnalytics.setCurrentScreen(container, title, null);
    }

    public static void trackScreenView(Activity container, Class<?> klass) {
        String clsName = klass.getCanonicalName();
        // Looks up a string resource named after the class's canonical name; getIdentifier returns
        // 0 when none exists, and the next check turns that into an exception naming the class.
        int resId = container.getResources().getIdentifier(clsName, "string", container.getPackageName());
        if (resId == 0) {
            throw new NullPointerException(TextHelper.concatStrings("Could not find analytic screen name for ", clsName));
        }
        String name = container.getString(resId);
        trackScreenView(container, name);
    }
}
