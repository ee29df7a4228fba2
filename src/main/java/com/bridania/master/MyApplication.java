/*
 * Process-wide start-up and background handling, declared abstract. onCreate sets up, in order,
 * the shared context, the DBFlow and app databases, preferences, Firebase, analytics, optional
 * translation updates, Parse and proximity, with later steps reading settings that the preference
 * setup loads. It observes the whole-process lifecycle to upload unsynced schedule data when the
 * process pauses. It also registers per-activity callbacks that arm a 3000 ms timer on each pause
 * and cancel it on each resume. When a resume finds wasInBackground set, it re-queues the package
 * download and, for logged-in web-embed sync, downloads user data.
 */
package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import co.lokalise.android.sdk.LokaliseSDK;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.user.UserDataUtils;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.parse.Parse;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import app.splash.ResumeTimerTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom implementation of Application to handle global settings
 */
public abstract class MyApplication extends Application implements LifecycleObserver {

    public final static String logTag = MyApplication.class.getSimpleName();
    /**
     * Read on every activity resume to decide whether to re-queue the package download; this class
     * only ever assigns false to it, and the field is public, as is the monitor's application
     * reference handed to the timer task.
     */
    public boolean wasInBackground = false;
    /**
     * Holds the timer from the latest activity pause so the next resume can cancel it; each pause
     * replaces it and its task with new objects.
     */
    public Timer backgroundTimer;
    public TimerTask backgroundTimerTask;

    static {
        // Loads the native sqliteX library once, when the class is first initialised and before
        // any instance exists; if the library cannot be found the class fails to load with an
        // UnsatisfiedLinkError.
        System.loadLibrary("sqliteX");
    }

    /**
     * Fires when the whole process leaves the resumed state (ProcessLifecycleOwner), not per
     * activity; the schedule is uploaded only when user data is not yet synced, with a token check
     * first under logged-in web-embed sync.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void appInBackground () {
        if (!UserDataUtils.isDataSynced()) {
            if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                long tokenExpiration = CitizenManager.getExpirationTime();
                // The expiration time is compared with the wall clock in milliseconds; an expired
                // token is refreshed first and the upload runs in onComplete, so a failed refresh
                // skips this upload.
                if (System.currentTimeMillis() > tokenExpiration) {
                    CitizenManager.refreshToken(new CitizenManager.OnCompleteListener() {
                        @Override
                        public void onComplete() {
                            UserDataUtils.uploadUserScheduleData(getApplicationContext(), null);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    UserDataUtils.uploadUserScheduleData(getApplicationContext(),null);
                }
            } else {
                // Other sync modes, or no login, upload straight away without any token handling.
                UserDataUtils.uploadUserScheduleData(getApplicationContext(),null);
            }
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void appOnResume () {
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void appInForeground() {
        if(PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() && FestBeaconManager.getInstance() != null) {
            FestBeaconManager.getInstance().moveToBackground();
        }
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void appStopped(){
        if(PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() && FestBeaconManager.getInstance() != null) {
            FestBeaconManager.getInstance().moveToForeground();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Registers this object for process lifecycle events, which the @OnLifecycleEvent methods
        // above receive.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        wasInBackground = false;
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        // Must come before the factory setup and before anything that calls LaunchManager's
        // context-free getters, since those read the application context from ContextHelper.
        ContextHelper.setApplicationContext(this);
        // DBFlow opens its databases now rather than on first access.
        FlowManager.init(new FlowConfig.Builder(this)
                .openDatabasesOnInit(true).build());

        DatabaseFactory.init(this);
        // Preferences must be ready before the reads that follow; Firebase, Lokalise and Parse all
        // take their keys from the active app preferences.
        PreferencesFactory.init(this);
        String firebaseAppIdAndroid = PreferencesFactory.getActiveAppPreferences().getFirebaseAppIdAndroid();
        String firebaseApiKeyAndroid = PreferencesFactory.getActiveAppPreferences().getFirebaseApiKeyAndroid();
        String firebaseProjectId = PreferencesFactory.getActiveAppPreferences().getFirebaseProjectId();

        FirebaseApp.initializeApp(
                this,
                new FirebaseOptions.Builder()
                        .setProjectId(firebaseProjectId)
                        .setApiKey(firebaseApiKeyAndroid)
                        .setApplicationId(firebaseAppIdAndroid)
                        .build());
        // Analytics is initialised only after the Firebase app has been configured above.
        AnalyticsManagerVersion4.initAnalytics(this);

        String lokaliseProjectId = PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId();
        String lokaliseApiKey = PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken();
        // Translations are set up only when both the project id and the API token are non-null and
        // non-empty; otherwise Lokalise is left uninitialised.
        if(lokaliseProjectId != null && !lokaliseProjectId.isEmpty() && lokaliseApiKey != null && !lokaliseApiKey.isEmpty()) {

            LokaliseSDK.init(PreferencesFactory.getActiveAppPreferences().getLokaliseApiToken(),
                    PreferencesFactory.getActiveAppPreferences().getLokaliseProjectId(), this);
            LokaliseSDK.setPreRelease(true);
            LokaliseSDK.updateTranslations();
        }

        // Runs here with whatever sharing settings are stored; SplashAppActivity calls it again
        // once the package download finishes.
        initParse();

        ProximityManager.init(getApplicationContext());
    }

    /**
     * Parse is set up only when schedule or location sharing is available, since those are its
     * only users here: at start from the stored settings, and again once a package has loaded
     * them (the first run's); Parse ignores a second set-up.
     */
    public void initParse() {
        if(ScheduleShareManager.isSharingScheduleAvailable() || LocationShareManager.isSharingLocationAvailable()) {
            String parseAppId = PreferencesFactory.getActiveAppPreferences().getParseApplicationId();
            String parseClient = PreferencesFactory.getActiveAppPreferences().getParseClientKey();
            // The server comes from the fest.parse.url system property when that is set, otherwise
            // from a built-in default address.
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(parseAppId)
                    .clientKey(parseClient)
                    .server(System.getProperty("fest.parse.url", "https://parseapi.back4app.com/"))
                    .build()
            );
        }
    }

    /**
     * The lifecycle callbacks that ResumeTimerTask reports back to.
     */
    public abstract class ResumeMonitor implements Application.ActivityLifecycleCallbacks {
        /**
         * Exposes the enclosing application, so code holding only this monitor, such as the
         * ResumeTimerTask built in onActivityPaused, can reach its fields.
         */
        public final MyApplication application = MyApplication.this;
    }

    /**
     * Registered in onCreate; only the resume and pause callbacks do work, and the rest are empty.
     */
    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new ResumeMonitor() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Cancelling the pending task and its timer stops the ResumeTimerTask if an activity
            // resumes within 3000 ms of the last pause; a task that has already fired is
            // unaffected.
            if (backgroundTimerTask != null) {
                backgroundTimerTask.cancel();
            }
            if (backgroundTimer != null) {
                backgroundTimer.cancel();
            }
            String activityName = activity.getClass().getSimpleName();
            // SplashAppActivity queues its own package download in onCreate, so clearing the flag
            // here avoids a second one; the match is by simple class name only.
            if (activityName.equals("SplashPromoterActivity") || activityName.equals("SplashAppActivity")) {
                wasInBackground = false;
            }

            // After a return from the background, the active app's package is re-queued with the
            // same APP_ID and DOWNLOAD_SETTINGS_ONLY extras that SplashAppActivity uses.
            if (wasInBackground) {
                final int id = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                final Intent packageIntent = new Intent(getApplicationContext(), PackageService.class);
                packageIntent.putExtra("APP_ID", id);
                packageIntent.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());
                PackageService.enqueueWork(getApplicationContext(), packageIntent);
                // Unlike the pause handler, which uploads unsynced data, this downloads user data
                // only when it is already synced and web-embed sync is logged in; the token is
                // refreshed first only if its expiration time has passed.
                if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() && UserDataUtils.isDataSynced()) {
                    long tokenExpiration = CitizenManager.getExpirationTime();
                    if (System.currentTimeMillis() > tokenExpiration) {
                        CitizenManager.refreshToken(new CitizenManager.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                // The active app id is read again inside the callback rather than
                                // reusing id, so it reflects the preference at completion time.
                                UserDataUtils.downloadUserData(getApplicationContext(), CitizenManager.getUserToken(),
                                        PreferencesFactory.getGlobalPreferences().getActiveAppId(), true, null);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    } else {
                        UserDataUtils.downloadUserData(getApplicationContext(), CitizenManager.getUserToken(),
                                PreferencesFactory.getGlobalPreferences().getActiveAppId(), true, null);
                    }
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Each pause clears the flag and starts a fresh Timer whose ResumeTimerTask, given
            // this monitor, runs once after 3000 ms unless the next onActivityResumed cancels it;
            // moving between two activities pauses one and resumes the other well within that
            // delay.
            wasInBackground = false;
            backgroundTimer = new Timer();
            backgroundTimerTask = new ResumeTimerTask(this);
            backgroundTimer.schedule(backgroundTimerTask, 3000);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
