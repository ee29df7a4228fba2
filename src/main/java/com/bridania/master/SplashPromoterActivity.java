/*
 * Routes app start-up. When this activity is the root of its task, it reads the app mode from
 * global preferences and wipes stored data if the selected or master app id has changed. It then
 * records the master id and replaces itself with either the onboarding screen or the app splash
 * screen. resetAppData and trimCache are the wipe steps that onCreate calls, and
 * startActivityClearTask forwards the launching intent's extras and finishes this activity. In one
 * mode it also queues a background PackageService job for the master app.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.packager.PackageService;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchDatabaseHelper;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.Utils;

import java.io.File;

public class SplashPromoterActivity extends AnalyticActivity {
    /**
     * Deletes depth-first, removing each child of a directory before the directory itself. The
     * first failed child deletion stops the walk and returns false, leaving the remaining entries
     * in place.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Reached for plain files and for directories whose children were all removed; a directory
        // delete only succeeds once it is empty.
        return dir.delete();
    }

    /**
     * Removes the app's cache directory and everything under it. Any exception is caught and
     * ignored, so start-up continues even if deletion fails.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();

            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Launches cls with the extras of the intent that started this activity, then finishes this
     * activity so back does not return to it.
     */
    public final void startActivityClearTask(Class<?> cls, boolean animLeft) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(getIntent());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

        // When animLeft is false, passing 0 for both enter and exit animations suppresses the
        // transition.
        if (!animLeft) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Wipes local state for the current app: social login, model cache, databases, every listed
     * preference store, API cache, notification channels and search history.
     */
    public final void resetAppData() {
        FacebookFragment.getInstance(getSupportFragmentManager()).logout();

        ModelCore.purgeCache();

        DatabaseFactory.getAppDatabase().dropAndCreateDatabase();
        // Runs before the active app preferences are cleared below, so it reads the flag as stored
        // before the reset.
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
        }

        DatabaseFactory.getUserDatabase().dropAndCreateDatabase();

        PreferencesFactory.getActiveAppPreferences().clear();
        PreferencesFactory.getGlobalPreferences().clear();
        PreferencesFactory.getFestUserPreferences().clear();
        PreferencesFactory.getGCMPreferences().clear();
        PreferencesFactory.getActiveAppSpecificPreferences().clear();
        PreferencesFactory.getEventPreferences().clear();
        PreferencesFactory.getActiveSocialPreferences().clear();
        PreferencesFactory.getActiveCysaTraPreferences().clear();
        PreferencesFactory.getActivePoiExplorePreferences().clear();

        FestApiClient.getInstance().clearCache();

        NotificationChannelUtils.deleteAllNotificationChannels(this);

        // Comes after the clear() calls, so whatever resetFirstRun writes survives them.
        PreferencesFactory.getActiveAppPreferences().resetFirstRun();
        new SearchDatabaseHelper(this).clearHistoryTable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When other activities sit below this one in its task, it closes without routing.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        GlobalPreferences globalPreferences = PreferencesFactory.getGlobalPreferences();

        GlobalPreferences.AppMode mode = globalPreferences.getAppMode();

        // Modes 0 and 2 run the published app, mode 1 runs the master app
        switch (mode.ordinal()) {
            case 0:
            case 2:
                // Despite the names, nextTabId holds the active app id and lastTabId holds the
                // master app id. Both are read before resetAppData clears the global preferences.
                int nextTabId = globalPreferences.getActiveAppId();
                int lastTabId = globalPreferences.getMasterAppId();

                // Example: active 12 and master 7 differ, so data is wiped, onboarding is marked
                // incomplete and the cache directory is removed before the active id is set to 7.
                if (nextTabId != lastTabId) {
                    resetAppData();
                    PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
                    trimCache(getApplicationContext());
                }

                globalPreferences.setLastMasterAppId(globalPreferences.getMasterAppId());

                // The active app becomes the master app id captured above, so this branch always
                // starts the splash with the master app.
                globalPreferences.putActiveAppId(lastTabId);
                startActivityClearTask(LaunchManager.getSplashAppActivity(), false);
                break;
            case 1:
                // Wipes data only when the stored last master id is not -999 and differs from the
                // current master id; a stored -999 skips the reset.
                if ((globalPreferences.getLastMasterAppId() != -999) && (globalPreferences.getLastMasterAppId() != globalPreferences.getMasterAppId())) {
                    resetAppData();
                }

                globalPreferences.setLastMasterAppId(globalPreferences.getMasterAppId());

                // While onboarding is enabled but not finished, the master app is forced to be the
                // active app.
                if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete() && PreferencesFactory.getGlobalPreferences().isOnboardingEnabled()) {
                    globalPreferences.putActiveAppId(globalPreferences.getMasterAppId());
                }

                // An active id of -999 sends the user to onboarding instead of the splash screen.
                if (globalPreferences.getActiveAppId() == -999) {
                    startActivityClearTask(LaunchManager.getOnboardingClass(getApplicationContext()), false);
                } else {
                    // After onboarding, while a selected app differs from the master app, the master
                    // app's package, or only its settings, is queued in the background; the app
                    // splash loads the selected app's own.
                    if (globalPreferences.isOnboardingComplete() && globalPreferences.getMasterAppId() != globalPreferences.getActiveAppId()) {
                        int appId = PreferencesFactory.getGlobalPreferences().getMasterAppId();

                        Intent packageService = new Intent(this.getApplicationContext(), PackageService.class);
                        packageService.putExtra("APP_ID", appId);
                        // The flag from Utils.downloadAppSettings() decides whether the job
                        // fetches only settings or the full package.
                        packageService.putExtra("DOWNLOAD_SETTINGS_ONLY", Utils.downloadAppSettings());
                        PackageService.enqueueWork(getApplicationContext(), packageService);
                    }
                    startActivityClearTask(LaunchManager.getSplashAppActivity(), false);
                }
                break;
            default:
                // Any AppMode ordinal outside 0 to 2 stops start-up with an exception.
                throw new RuntimeException("Unknown app mode: " + mode.name());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
