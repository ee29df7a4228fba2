package com.bridania.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.standin.FestApiServer;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the tests that run the app as its start command does (LaunchApp): the manifest's
 * Application and providers, queued background work run between steps, activities followed as the
 * app starts them, the festival API stand-in serving the bundled package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LaunchApp.ShadowJobIntentService.class,
        instrumentedPackages = {"androidx.core.app", "com.bridania.master.MyApplication"})
public abstract class AppTestCase {
    protected final LaunchApp app = new LaunchApp();
    /** The festival API stand-in the app's address settings point at, one per test run. */
    protected static FestApiServer api;

    @BeforeClass
    public static void startFestApi() throws Exception {
        if (api == null) {
            api = new FestApiServer().loadPackages(new File("src/main/assets"));
            String url = api.start();
            System.setProperty("fest.api.url", url);
            System.setProperty("fest.accounts.url", url);
            System.setProperty("fest.files.url", api.getFilesUrl());
        }
    }

    @Before
    public void installProviders() throws Exception {
        app.quiet = true;
        LaunchApp.WORK.clear();
        LaunchApp.installProviders(context());
    }

    /**
     * Each test starts the Application anew, as a new process would: the app's process-wide
     * singletons from the test before go.
     */
    @After
    public void endProcess() {
        FirebaseApp.clearInstancesForTest();
        PreferencesFactory.eventPreferences = null;
        PreferencesFactory.gcmPreferences = null;
        PreferencesFactory.globalPreferences = null;
        PreferencesFactory.festUserPreferences = null;
        PreferencesFactory.appPreferencesById.clear();
        PreferencesFactory.socialPreferencesById.clear();
        PreferencesFactory.poiExplorePreferencesById.clear();
        PreferencesFactory.cysaTraPreferencesById.clear();
        PreferencesFactory.appSpecificPreferencesById.clear();
        ModelCore.instance = null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and lets the start run its course, past the splash. */
    protected Activity startApp() throws Exception {
        app.start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        // The splash waits for the package import running in the background, as a user would.
        for (int i = 0; i < 10 && (i == 0 || app.top() instanceof SplashAppActivity || app.top() instanceof SplashPromoterActivity); i++) {
            app.settle("start");
        }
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
