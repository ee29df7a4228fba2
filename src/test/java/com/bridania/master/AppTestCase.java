package com.bridania.master;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.citizen.Citizen;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.standin.PresenceServer;
import com.bridania.master.standin.FestApiServer;
import com.bridania.master.standin.media.SoundcloudServer;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.parse.Parse;

import net.pelvevik.androidcolocator.standin.ColocatorServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Base of the tests that run the app as its start command does (LaunchApp), on a device with Google
 * Play services: the manifest's Application and providers, queued background work run between
 * steps, activities followed as the app starts them, the festival API stand-in serving the bundled
 * package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {LaunchApp.ShadowJobIntentService.class, LaunchApp.ShadowGooglePlayServicesUtil.class},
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
            // An empty SoundCloud API stand-in, so that Discover's artist checks stay on loopback.
            System.setProperty("soundcloud.api.url", new SoundcloudServer(null).url());
        }
    }

    /** The presence and colocator stand-ins that the package's proximity and colocator settings reach, once per test run. */
    @Before
    public void startStandIns() throws Exception {
        if (System.getProperty("colocator.url") == null) {
            System.setProperty("fest.presence.url", new PresenceServer(context().getString(R.string.presence_token)).url());
            System.setProperty("colocator.url", new ColocatorServer().url("rsf"));
        }
    }

    @Before
    public void installProviders() throws Exception {
        app.quiet = true;
        // Drops background work queued by an earlier test, so it cannot run in this one.
        LaunchApp.WORK.clear();
        LaunchApp.installProviders(context());
    }

    /**
     * One process holds the app's static caches of preferences and databases and the broadcast and event
     * buses; each test starts the app anew, as a new process does, so what an earlier test left there is dropped.
     */
    @Before
    public void clearStaticCaches() throws Exception {
        // false keeps Context-typed fields: they already hold this test's Application, which was
        // created before the @Before methods ran.
        clearStaticCaches(false);
    }

    /**
     * The next test's Application is created before its @Before methods run, so the process ends after each test:
     * the app stops observing the process lifecycle, which goes back to created with no activity started (else the
     * next Application hears ON_START before it reads its settings), and the caches are dropped with the context
     * they are built from, lest work still running from this test refill them.
     */
    @After
    public void dropStaticCaches() throws Exception {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // Removed only when the Application registered itself as an observer.
        if (context() instanceof LifecycleObserver) owner.getLifecycle().removeObserver((LifecycleObserver) context());
        ((LifecycleRegistry) owner.getLifecycle()).setCurrentState(Lifecycle.State.CREATED);
        // Private counters reset to a fresh owner's state. If a name is missing, getDeclaredField
        // throws NoSuchFieldException and teardown fails.
        for (String name : new String[] {"mStartedCounter", "mResumedCounter", "mPauseSent", "mStopSent"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(name);
            field.setAccessible(true);
            // Counters go to 0 and the pause and stop flags to true.
            field.set(owner, field.getType() == int.class ? (Object) 0 : (Object) true);
        }
        clearStaticCaches(true);
    }

    private static void clearStaticCaches(boolean contexts) throws Exception {
        for (Class<?> holder : new Class<?>[] {PreferencesFactory.class, DatabaseFactory.class, LocalBroadcastManager.class, EventBus.class}) {
            for (Field field : holder.getDeclaredFields()) {
                // Skips instance fields, and skips Context fields unless contexts is true.
                if (!Modifier.isStatic(field.getModifiers()) || !contexts && Context.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Maps and sparse arrays are emptied in place, because final fields cannot be
                // reassigned. Other non-final references become null, while final fields and
                // primitives stay as they are.
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof SparseArray) ((SparseArray<?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) field.set(null, null);
            }
        }
    }

    @After
    public void endProcess() throws Exception {
        // Clears the Firebase apps so that the next test's Application can initialize them again.
        FirebaseApp.clearInstancesForTest();
        // Parse's set-up is the process's too.
        Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
        // Singletons are nulled so the next test builds them against its own Application.
        Citizen.instance = null;
        ModelCore.instance = null;
        FestApiClient.instance = null;
        FestApiClient.retrofit = null;
        FestApiClient.service = null;
    }

    /** The bundled content package, as the app ships it. */
    protected static JsonObject bundledPackage() throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/pkgs/1/en/package.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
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
        // extras may be null, in which case the intent carries only the class.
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
