/*
 * Splash screen that starts a session: it starts push registration, sync and user-data refresh
 * where configured, queues the app package download, and records the device location when
 * permitted. Leaving the splash needs three conditions, checked in proceedIfReady: the app is past
 * its first run, skipSplashTimer is true and the activity is resumed. onResume registers the
 * package broadcast receiver and rechecks them. When the package finishes, the listener sets up
 * Parse and Citizen and hands control to a SplashFinishListener. The target screen comes from
 * getLaunchIntent, which maps onboarding, track scheduling, age gate and promoter settings to one
 * class.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.packager.PackageBroadcastManager;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sync.SyncService;
import com.bridania.master.user.UserDataUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.LocationRequestUtil;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.StartupTasks;
import com.bridania.master.util.Utils;

import app.splash.PresenceDownloadListener;
import app.splash.SplashCountDownTimer;
import app.splash.SplashFinishListener;

import org.altbeacon.beacon.BeaconManager;

/**
 * SplashAppActivity performs all of the initial logic of a
 * given application session. This includes showing the splash screen,
 * downloading packaged data, and entering the application.
 */
public class SplashAppActivity extends AnalyticActivity {

    public static final String logTag = SplashAppActivity.class.getSimpleName();
    /**
     * Created in onCreate and registered or unregistered in onResume and onPause, so those
     * callbacks rely on onCreate having run first.
     */
    public PackageBroadcastManager packageBroadcastManager;
    /**
     * Starts true and is toggled by onPause and onResume; proceedIfReady does nothing while it is
     * false.
     */
    public boolean isResumed = true;
    /**
     * proceedIfReady needs this true; onCreate sets it only when onboarding is incomplete,
     * skipping the countdown, while with onboarding complete it starts false and the countdown
     * timer is handed this activity.
     */
    public boolean skipSplashTimer = false;

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }

    // region [Activity Lifecycle & Overrides]
    // ==============================================================================================

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            long splashVideoLength = PreferencesFactory.getActiveAppPreferences().getSplashDisplayTime();
            // The same stored splash display time is passed for both timer arguments.
            new SplashCountDownTimer(this, splashVideoLength, splashVideoLength).start();
        } else {
            skipSplashTimer = true;
        }

        // Start the push registration service
        if (GCMUtils.checkGooglePlayServices(SplashAppActivity.this)) {
            // Registration starts only when the Google Play services check passes; otherwise no
            // push registration happens this session.
            final Intent regIntent = new Intent(SplashAppActivity.this, RegistrationIntentService.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(regIntent);
            } else {
                startService(regIntent);
            }
        }

        // Shows a long toast when the presence settings match these test-environment checks and
        // the proximity framework is on; it changes no behaviour.
        if ((Utils.getPresenceUrl().contains("beacons-") || Utils.getPresenceExpoId() == 95l) && ProximityManager.hasProximityFrameworkEnabled()) {
            Toast.makeText(this, "Application is using the beacon test environment!", Toast.LENGTH_LONG).show();
        }
        final int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        // NOVA sync with a logged-in user runs SyncService; web-embed sync instead refreshes the
        // token without checking its expiry and downloads user data on success, but only if data
        // is already synced, and a failed refresh does nothing.
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            startService(new Intent(this, SyncService.class));
        }
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() && UserDataUtils.isDataSynced()) {
            CitizenManager.refreshToken(new CitizenManager.OnCompleteListener() {
                @Override
                public void onComplete() {
                    UserDataUtils.downloadUserData(SplashAppActivity.this.getApplicationContext(),
                            CitizenManager.getUserToken(), appId,true,null);
                }

                @Override
                public void onError() {
                }
            });
        }
        // Begin app data package download
        final Intent intent = new Intent(getApplicationContext(), PackageService.class);
        // Same extras as the background-return download in MyApplication, so PackageService sees
        // identical requests from both paths.
        intent.putExtra("APP_ID", appId);
        intent.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());
        PackageService.enqueueWork(getApplicationContext(), intent);


        // Built after the download is queued, but only registered in onResume, which runs after
        // onCreate.
        packageBroadcastManager = new PackageBroadcastManager(this, new PackageListener() {
            @Override
            public void onFinished() {
                ((MyApplication) getApplication()).initParse();
                // Inside this anonymous listener, this is the PackageListener, whose activity
                // field lets SplashFinishListener reach the splash activity.
                CitizenManager.initialize(PreferencesFactory.getActiveAppPreferences().getCitizenAppId(),
                        PreferencesFactory.getActiveAppPreferences().getCitizenAppToken(),
                        PreferencesFactory.getGlobalPreferences().getDeviceId(),
                        new SplashFinishListener(this));
                // Turns off AltBeacon's region state persistence for the application's beacon
                // manager after each package finish.
                BeaconManager.getInstanceForApplication(SplashAppActivity.this.getApplicationContext()).setRegionStatePersistenceEnabled(false);
            }
        });


        // Location is requested only when permissions are already granted; nothing here asks for
        // them.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            LocationRequestUtil.requestLocationClient(this, new LocationRequestUtil.LocationCallback() {
                @Override
                public void onRetrieved(Location results) {
                    double numLatitude = results.getLatitude();
                    double numLongitude = results.getLongitude();
                    // The stored coordinates overwrite the previous ones; a failed request leaves
                    // them unchanged.
                    PreferencesFactory.getGlobalPreferences().setLatitude(numLatitude);
                    PreferencesFactory.getGlobalPreferences().setLongitude(numLongitude);
                    // A location share push goes out only when the social preferences report a
                    // Facebook login.
                    if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                        LocationShareManager.triggerLocationSharePush(results);
                    }
                }

                @Override
                public void onError() {
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Once this is cleared, proceedIfReady does nothing until the next onResume.
        isResumed = false;
        packageBroadcastManager.unRegisterReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        isResumed = true;
        // Rechecking here continues the launch when the other conditions became true while the
        // activity was paused.
        packageBroadcastManager.register();
        proceedIfReady();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Intentionally blank
        // Prevent quitting of app while splash is still running
    }

    // endregion [Activity Lifecycle & Overrides]

        // region [Helper Methods]
    // ==============================================================================================

    /**
     * Picks the activity to launch from the onboarding, track scheduling, age gate
     * and promoter settings.
     *
     * @param intent The intent to utilize
     * @return the intent with its target class set
     */
    public static Intent getLaunchIntent(final Context context, final Intent intent) {
        // Branches are tried in order and the first match wins. For example, with onboarding
        // incomplete and enabled, no Citizen token and track scheduling off, the onboarding screen
        // opens; with onboarding disabled and the same settings, none of the first four branches
        // match and the promoter or landing branch decides.
        if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getGlobalPreferences().isOnboardingEnabled() && PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null && !PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            intent.setClass(context, LaunchManager.getOnboardingClass(context));
        } else if(PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled() && !PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && !PreferencesFactory.getActiveAppPreferences().getMultipleTracksEnabled()){
            intent.setClass(context, ClassFinder.findClass(context, context.getString(R.string.launch_single_track_scheduling_activity)));
        } else if(PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled() && !PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getActiveAppPreferences().getMultipleTracksEnabled()){
            intent.setClass(context, ClassFinder.findClass(context, context.getString(R.string.launch_mutli_track_scheduling_activity)));
        } else if(PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() != null && !PreferencesFactory.getGlobalPreferences().isOnboardingComplete()){
            if(!PreferencesFactory.getGlobalPreferences().isPelneFenComplete()){
             intent.setClass(context, ClassFinder.findClass(context, context.getString(R.string.launch_age_gate_activity)));
            } else {
                intent.setClass(context, LaunchManager.getOnboardingClass(context));
            }
        } else if (PreferencesFactory.getGlobalPreferences().isPromoterApp() && PreferencesFactory.getGlobalPreferences().getMasterAppId() == PreferencesFactory.getGlobalPreferences().getActiveAppId()){
            Class<?> promoClass = ClassFinder.findClass(context, context.getString(R.string.launch_onboarding_finish));
            if(promoClass != null){
                intent.setClass(context, promoClass );
            } else {
                throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_onboarding_finished properly defined");
            }
        } else {
            // Every other case opens the landing class, which must also resolve or the launch
            // throws.
            Class<?> landingPage = ClassFinder.findClass(context, context.getString(R.string.launch_landing_activity));
            if(landingPage != null) {
                intent.setClass(context, landingPage);
            } else {
                throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing_activity properly defined");
            }
        }

        return intent;
    }

    /**
     * The package listener that the Citizen start-up listeners hand back to this activity.
     */
    public abstract class PackageListener implements PackageBroadcastManager.PackageBroadcastListener {
        /**
         * Inside an anonymous subclass, this refers to the listener, so this field gives start-up
         * code the enclosing activity.
         */
        public final SplashAppActivity activity = SplashAppActivity.this;
    }

    public final void proceedIfReady(){
        // All three must hold: not the first run, skipSplashTimer set, and the activity resumed;
        // otherwise the call returns and a later call has to retry.
        if(!PreferencesFactory.getActiveAppPreferences().isFirstRun() && skipSplashTimer && isResumed) {
            // StartupTasks is constructed with the application context, and the instance is not
            // kept.
            new StartupTasks(getApplicationContext());

            // With onboarding complete and proximity on, navigation is left to
            // PresenceDownloadListener after the presence data fetch; otherwise the launch screen
            // opens now and finish removes the splash from the back stack.
            if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()){
                ProximityManager.fetchData(new PresenceDownloadListener(this));
            } else {
                startActivity(getLaunchIntent(SplashAppActivity.this, new Intent()));
                finish();
            }
        }
    }
    // endregion [Helper Methods]




}
