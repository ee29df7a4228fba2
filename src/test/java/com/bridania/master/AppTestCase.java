package com.bridania.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Base of the tests that run the app as its start command does (LaunchApp): the manifest's
 * Application and providers, queued background work run between steps, activities followed as the
 * app starts them. The content comes from the bundled package, as on a first run with no server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LaunchApp.ShadowJobIntentService.class,
        instrumentedPackages = {"androidx.core.app", "com.bridania.master.MyApplication"})
public abstract class AppTestCase {
    protected final LaunchApp app = new LaunchApp();

    @Before
    public void installProviders() throws Exception {
        dropStaticCaches();
        app.quiet = true;
        LaunchApp.WORK.clear();
        LaunchApp.installProviders(context());
    }

    @After
    public void clearFirebase() {
        // One process holds one FirebaseApp; each test starts the Application anew.
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * One process runs every test, but each test has a new Application with new files: the app's
     * static caches of preferences, databases and API client made for an earlier one are dropped.
     */
    private static void dropStaticCaches() throws Exception {
        PreferencesFactory.eventPreferences = null;
        PreferencesFactory.gcmPreferences = null;
        PreferencesFactory.globalPreferences = null;
        PreferencesFactory.festUserPreferences = null;
        PreferencesFactory.appPreferencesById.clear();
        PreferencesFactory.socialPreferencesById.clear();
        PreferencesFactory.poiExplorePreferencesById.clear();
        PreferencesFactory.cysaTraPreferencesById.clear();
        PreferencesFactory.appSpecificPreferencesById.clear();
        for (String name : new String[] {"appDatabases", "userDatabases", "proximityDatabases"}) {
            Field field = DatabaseFactory.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
        FestApiClient.instance = null;
        FestApiClient.retrofit = null;
        FestApiClient.service = null;
        ModelCore.instance = null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and lets the start run its course. */
    protected Activity startApp() throws Exception {
        app.start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        app.settle("start");
        return app.top();
    }

    /** Starts the app and declines every onboarding page, so the start ends on the landing screen. */
    protected Activity startAtLanding() throws Exception {
        startApp();
        for (String skip : new String[] {"location_disable_btn", "onboarding_onsite_notification_disable_btn",
                "onboarding_pushtag_disable_btn", "social_disable_btn", "onboarding_share_setup_disable_btn",
                "spotify_login_skip_btn"}) {
            act("tap:" + skip);
        }
        return app.top();
    }

    /** Opens a screen of the app the way its own code does, with an intent for the class. */
    protected Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        Intent intent = new Intent(context(), screen);
        if (extras != null) intent.putExtras(extras);
        app.start(intent);
        app.settle(screen.getSimpleName());
        return app.top();
    }

    /** Performs a LaunchApp action (tap:ID, tapText:TEXT, type:ID=TEXT, back, drawer, menu:TITLE) and settles. */
    protected Activity act(String action) throws Exception {
        app.act(action);
        app.settle(action);
        return app.top();
    }
}
