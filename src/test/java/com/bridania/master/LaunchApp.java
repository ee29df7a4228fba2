package com.bridania.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bridania.master.facebook.standin.GraphServer;
import com.bridania.master.proximity.standin.PresenceServer;
import com.bridania.master.sharing.standin.ParseServer;
import com.bridania.master.standin.CysaTraServer;
import com.bridania.master.standin.FestApiServer;
import com.bridania.master.standin.TriviaServer;
import com.bridania.master.standin.media.MediaPlayerHost;
import com.bridania.master.standin.media.RadioServer;
import com.bridania.master.standin.media.SoundcloudServer;
import com.bridania.master.standin.media.SpotifyApiServer;
import com.bridania.master.standin.media.SpotifySwapServer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.standin.ColocatorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=CLASS] [-Dlaunch.extras=k=v;k#l=5]
 * [-Dlaunch.actions="tap:ID;tapText:TEXT;type:ID#N=TEXT;dialog:TEXT;pick:TEXT;result:K=V,...;allow;deny;moveTo:LAT,LNG;longPress:LAT,LNG;
 * tapMap:LAT,LNG;back;drawer;menu:TITLE;push:K=V,...;notification:TEXT;facebook;spotify;restart;wait:SECONDS"] [-Dlaunch.settings=K=V;...]
 * [-Dlaunch.png=FILE] [-Dlaunch.rounds=40] [-Dlaunch.noserver]. Starts the stand-in servers (unless launch.noserver is set), launches the app, performs
 * the actions, prints the visible view tree after each step and writes a PNG of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {LaunchApp.ShadowJobIntentService.class, LaunchApp.ShadowGooglePlayServicesUtil.class},
        instrumentedPackages = {"androidx.core.app", "com.bridania.master.MyApplication"})
public class LaunchApp {
    // Each entry is {service class name, work intent}. Shadow methods are static, so the queue is
    // static too; settle drains it in the order the work was queued.
    static final List<Object[]> WORK = new ArrayList<>();
    static PresenceServer presence;
    static ColocatorServer colocator;
    static FestApiServer api;
    static SpotifyApiServer spotify;
    static ParseServer parse;
    /** The Graph stand-in's user, whom the facebook action signs in, and the Spotify stand-in's (free) account. */
    public static final String FACEBOOK_USER = "1001", FACEBOOK_TOKEN = "graph-token-1001", SPOTIFY_USER = "riverfan";
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The running instance of each started service; tests read a service's state here. */
    public final java.util.Map<Class<?>, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    /** The intents for other apps' screens that the app started, latest last. */
    final List<Intent> elsewhere = new ArrayList<>();
    /** The activity that started each of those intents. */
    final java.util.Map<Intent, Activity> askers = new java.util.HashMap<>();
    /** The notifications and toasts shown so far that a step has printed. */
    final java.util.Set<Object> printed = new java.util.HashSet<>();
    /** Tests drive the app with these methods too; they print no screens. */
    public boolean quiet;

    /** Queues JobIntentService work so the start command runs it as the app's background work. */
    @Implements(JobIntentService.class)
    public static class ShadowJobIntentService {
        @Implementation
        protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
            // The job id is ignored: two enqueues with the same id run as two separate pieces of
            // work.
            WORK.add(new Object[]{component.getClassName(), work});
        }
    }

    /** The device has Google Play services, as the device the app is made for does: their check answers success. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowGooglePlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Starts the stand-in servers on loopback and points the app's address settings at them: the
     * festival API serves the bundled package with its radio addresses set to the radio stand-in and
     * its maps' KML and style addresses set to its own file host.
     */
    public static void startServers() throws Exception {
        // With launch.noserver set, api, parse, presence and colocator stay null, which launch and
        // settle check before using them.
        if (System.getProperty("launch.noserver") != null) return;
        JsonObject pkg = AppTestCase.bundledPackage();
        // This object lives inside pkg, so every change to it, and to the map and filter addresses
        // below, must come before putPackage serializes pkg.
        JsonObject settings = pkg.getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings");
        RadioServer radio = new RadioServer();
        radio.setSong("Lakeside Anthem", "The Tide", "Riverside Live");
        // The festival's own choices (-Dlaunch.settings="SyncMode=NOVA;..."), as its package would give them.
        for (String kv : System.getProperty("launch.settings", "").split(";")) {
            // The key ends at the first '=', so a value may hold '='. The value is parsed as
            // lenient JSON, so 5 becomes a number and true a boolean. A part without '=' throws.
            if (!kv.isEmpty()) settings.add(kv.substring(0, kv.indexOf('=')), com.google.gson.JsonParser.parseString(kv.substring(kv.indexOf('=') + 1)));
        }
        settings.addProperty("RadioStreamUrl", radio.url("stream"));
        settings.addProperty("RadioInfoUrl", radio.url("nowplaying.xml"));
        api = new FestApiServer().loadPackages(new File("src/main/assets"));
        settings.addProperty("LiveChatPushBaseUrl", api.getBaseUrl() + "livechat/");
        api.putLiveChatNotification(1, "lineup", "Lineup changes");
        api.putLiveChatNotification(1, "food", "Food stall offers");
        serveMapFiles(api, pkg);
        serveFilterImages(api, pkg);
        // The package is serialized here, so later reads of settings cannot change what the app
        // downloads.
        api.putPackage(1, "en", pkg.toString());
        String url = api.start();
        System.setProperty("fest.api.url", url);
        System.setProperty("fest.accounts.url", url);
        System.setProperty("fest.files.url", api.getFilesUrl());
        presence = new PresenceServer(RuntimeEnvironment.getApplication().getString(R.string.presence_token));
        JsonElement expositionId = settings.get("PresenceExpositionId");
        // The exposition's proximity configuration: a geofence at the festival gate whose entry greets the visitor.
        if (expositionId != null) presence.setConfiguration(expositionId.getAsLong(), "{\"configurations\":{\"rules\":[{\"id\":1,"
                + "\"name\":\"Festival gate\",\"type\":\"Geofence\",\"mode\":\"ENTRY\",\"latitude\":41.8695,\"longitude\":-87.618,"
                + "\"radius\":300}],\"groups\":[{\"id\":2,\"name\":\"At the gate\",\"mode\":\"OR\",\"ruleIds\":[1]}],\"reactions\":[{\"id\":3,"
                + "\"name\":\"Welcome\",\"mode\":\"Message\",\"content\":\"Welcome to Riverside Sound\",\"groupIds\":[2],\"timeWindows\":"
                + "[{\"id\":4,\"startTime\":1,\"endTime\":4102444800,\"maxDisplays\":5}]}]}}");
        System.setProperty("fest.presence.url", presence.url());
        JsonElement parseId = settings.get("ParseApplicationId");
        parse = new ParseServer(parseId == null ? "" : parseId.getAsString());
        System.setProperty("fest.parse.url", parse.url());
        System.setProperty("fest.trivia.url", new TriviaServer().addQuestion(1, "en", "Which stage hosts the headliners?", 1,
                "Lakeside", "Main Stage", "Grove").start());
        System.setProperty("fest.cysatra.url", CysaTraServer.festivalCards().start());
        spotify = new SpotifyApiServer();
        System.setProperty("spotify.api.url", spotify.url());
        System.setProperty("spotify.swap.url", new SpotifySwapServer(spotify).url());
        JsonElement coLocatorKey = settings.get("CoLocatorAppKey");
        colocator = new ColocatorServer();
        colocator.setSettings(colocatorSettings());
        System.setProperty("colocator.url", colocator.url(coLocatorKey == null ? "" : coLocatorKey.getAsString()));
        String soundcloudId = settings.has("SoundCloudId") ? settings.get("SoundCloudId").getAsString() : "";
        SoundcloudServer soundcloud = new SoundcloudServer(soundcloudId);
        soundcloud.addTrack("the-lanterns", 1, "Harbour Lights", 40000, true);
        soundcloud.addTrack("riverside-sound", 2, "Opening Night", 45000, true);
        // Stream addresses are prepared only for track ids 1 and 2, the ids given to addTrack
        // above. A new track needs both an addTrack and an entry here.
        for (int track = 1; track <= 2; track++) MediaPlayerHost.prepare(soundcloud.url() + "tracks/" + track + "/stream?client_id=" + soundcloudId);
        System.setProperty("soundcloud.api.url", soundcloud.url());
        System.setProperty("fest.search.url", url + "search/");
        System.out.println("festival API stand-in: " + url + " (radio: " + radio.url("stream") + ")");
        // This must come after spotify is created above, because startSignIns adds accounts and
        // tracks to that static field.
        startSignIns(parse);
    }

    /**
     * The sign-in services' side. The Graph stand-in holds the user whom the facebook action signs in and a friend who
     * shares a schedule and a location through Parse; the SDK reaches it through its domain setting, over Android's
     * https handler (the JDK's refuses the SDK's chunked GET requests). The Spotify stand-in holds the free account
     * that the spotify action signs in and the playlists of the app's list.
     */
    static void startSignIns(ParseServer parse) throws Exception {
        GraphServer graph = new GraphServer();
        graph.addUser(FACEBOOK_USER, "Robin Vale", FACEBOOK_TOKEN);
        graph.addUser("2002", "Jo Marlow", null);
        graph.befriend(FACEBOOK_USER, "2002");
        parse.add("Schedule", "{\"facebook_id\":\"2002\",\"event_ids\":[102,104]}");
        parse.add("Location", "{\"facebook_id\":\"2002\",\"location\":{\"__type\":\"GeoPoint\",\"latitude\":41.8702,\"longitude\":-87.6175}}");
        com.facebook.FacebookSdk.setFacebookDomain(graph.domain());
        // The JDK allows this factory to be set only once per JVM; a second call throws an Error.
        // Returning null for other protocols keeps the JDK's own handlers for them.
        java.net.URL.setURLStreamHandlerFactory(protocol -> protocol.equals("https") ? androidHttps() : null);
        // This becomes the default for every HttpsURLConnection in the JVM, not only the SDK's.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(graph.clientContext().getSocketFactory());
        spotify.addAccount(SPOTIFY_USER, "River Fan", "US");
        spotify.addTrack("sl1", "Harbour Lights", "sa1", "The Lanterns", "Lanterns Live", 214000);
        spotify.addTrack("sl2", "Night Drive", "sa2", "Nightjar", "Low Roads", 187000);
        spotify.addTrack("sl3", "Slow Tide", "sa3", "Mara Velez", "Shoreline", 242000);
        for (String track : new String[] {"sl1", "sl2", "sl3"}) MediaPlayerHost.prepare(spotify.url().replace("v1/", "audio/" + track + ".wav"));
        spotify.addPlaylist("festmainstage", "Main Stage Anthems", "Heard on the main stage", "sl1", "sl2");
        spotify.addPlaylist("festchilltent", "Chill Tent Sunset", "For the evening", "sl3");
    }

    /** Android's https handler, which the Facebook SDK's connections need. */
    public static java.net.URLStreamHandler androidHttps() {
        try {
            // The class is looked up by name because it is not part of the public Android API. Any
            // reflection failure surfaces as an IllegalStateException.
            return (java.net.URLStreamHandler) Class.forName("com.android.okhttp.HttpsHandler").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * What a colocator server sends an Android device: high-accuracy locations at most each second, and iBeacon ranging
     * of the festival's beacon region.
     */
    public static AndroidSettings colocatorSettings() {
        // The times are in milliseconds: a location at most every 1000 ms, ranging for at most
        // 60000 ms, then at least 1000 ms off.
        return new AndroidSettings.Builder()
                .geoSettings(new AndroidGeoSettings.Builder().priority(AndroidGeoSettings.Priority.HIGH_ACCURACY).minTime(1000L).build())
                .beaconSettings(new AndroidBeaconSettings.Builder().ranging(new BeaconRanging.Builder().regions(java.util.Collections.singletonList(
                        new BeaconRegion.Builder().UUID("f7826da6-4fa2-4e98-8024-bc5b71e0893e").build())).iBeaconScan(true)
                        .maxRunTime(60000L).minOffTime(1000L).build()).build()).build();
    }

    /** The festival ground's outline as KML, and a map style that hides the base map's own points of interest. */
    static final String GROUNDS_KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<Placemark><name>Festival ground</name><Polygon><outerBoundaryIs><LinearRing><coordinates>-87.622,41.866 -87.614,41.866 "
            + "-87.614,41.873 -87.622,41.873 -87.622,41.866</coordinates></LinearRing></outerBoundaryIs></Polygon></Placemark></Document></kml>";
    static final String MAP_STYLE = "[{\"featureType\":\"poi\",\"stylers\":[{\"visibility\":\"off\"}]},"
            + "{\"featureType\":\"water\",\"elementType\":\"geometry\",\"stylers\":[{\"color\":\"#9fc5e8\"}]}]";

    /** Has the file host serve the camera filters' images, a festival frame around a clear centre, and points their addresses at it. */
    static void serveFilterImages(FestApiServer api, JsonObject pkg) {
        // The stroke is centred on the square's edge, so 24 of its 48 px fall inside. That leaves
        // a clear 208×208 centre (256 − 2×24).
        Bitmap frame = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        android.graphics.Paint border = new android.graphics.Paint();
        border.setColor(android.graphics.Color.rgb(200, 40, 60));
        border.setStyle(android.graphics.Paint.Style.STROKE);
        border.setStrokeWidth(48);
        new Canvas(frame).drawRect(0, 0, 256, 256, border);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        for (JsonElement section : pkg.getAsJsonArray("root")) {
            for (String[] list : new String[][] {{"Filters", "FilterSampleImageUrl"}, {"ImageOverlays", "ImageOverlayUrl"}}) {
                if (!section.getAsJsonObject().has(list[0])) continue;
                for (JsonElement element : section.getAsJsonObject().getAsJsonArray(list[0])) {
                    // Every entry of these lists must have the address key; a missing key fails
                    // here. Every filter image gets the same PNG bytes.
                    String url = element.getAsJsonObject().get(list[1]).getAsString();
                    // The file name is the address's path without its leading '/', so a path
                    // "/img/a.png" is served as "img/a.png".
                    element.getAsJsonObject().addProperty(list[1], api.putFile(android.net.Uri.parse(url).getPath().substring(1), png.toByteArray()));
                }
            }
        }
    }

    /**
     * Has the file host serve the KML and the style of the package's maps under the names their addresses give, and
     * points those addresses at it.
     */
    public static void serveMapFiles(FestApiServer api, JsonObject pkg) {
        for (JsonElement section : pkg.getAsJsonArray("root")) {
            if (!section.getAsJsonObject().has("Maps")) continue;
            for (JsonElement element : section.getAsJsonObject().getAsJsonArray("Maps")) {
                JsonObject map = element.getAsJsonObject();
                for (String key : new String[] {"KmlUrl", "StyleUrl"}) {
                    // A missing or JSON-null address is left as it is.
                    if (!map.has(key) || map.get(key).isJsonNull()) continue;
                    String url = map.get(key).getAsString();
                    // Only an address that names a file is served: a map may have no KML or style.
                    if (!url.contains("/festapp/")) continue;
                    // The name is everything after "/festapp/": an address ending in
                    // "/festapp/maps/a.kml" is served as "maps/a.kml". The address is replaced
                    // with the file host's own.
                    map.addProperty(key, api.putFile(url.substring(url.indexOf("/festapp/") + "/festapp/".length()),
                            key.equals("KmlUrl") ? GROUNDS_KML : MAP_STYLE));
                }
            }
        }
    }

    /** The install-time (normal) permissions, which Android grants to an app whose manifest asks for them. */
    static final List<String> NORMAL_PERMISSIONS = java.util.Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.VIBRATE", "android.permission.FOREGROUND_SERVICE");

    /**
     * Creates the content providers the manifest declares and grants the install-time permissions it asks
     * for, as Android does when it installs and starts the app.
     */
    @SuppressWarnings("unchecked")
    public static void installProviders(Context app) throws Exception {
        // An app's bindService to its own service creates the service and hands its binder, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        // Only the permissions listed above are granted at install. Location and other runtime
        // permissions stay ungranted until an allow action grants them.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (NORMAL_PERMISSIONS.contains(permission)) shadowOf((android.app.Application) app).grantPermissions(permission);
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        // The manifest may declare no providers, which leaves the array null.
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            // The ProviderInfo is passed in so the provider is created with the manifest's
            // authority.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    @Test
    public void launch() throws Exception {
        startServers();
        Context app = RuntimeEnvironment.getApplication();
        installProviders(app);
        String name = System.getProperty("launch.activity");
        // Without launch.activity, the app starts from its launcher entry as from the home screen.
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        for (String e : System.getProperty("launch.extras", "").split(";")) {
            if (e.isEmpty()) continue;
            // The syntax is "k=v" for a string, "k#l=5" for a long, "#i" for an int, "#b" for a
            // boolean; any other suffix gives a string. A value may contain '=' but not ';'. A
            // part without '=' throws.
            String[] kv = e.split("=", 2);
            String[] kt = kv[0].split("#");
            String t = kt.length > 1 ? kt[1] : "s";
            if (t.equals("l")) intent.putExtra(kt[0], Long.parseLong(kv[1]));
            else if (t.equals("i")) intent.putExtra(kt[0], Integer.parseInt(kv[1]));
            else if (t.equals("b")) intent.putExtra(kt[0], Boolean.parseBoolean(kv[1]));
            else intent.putExtra(kt[0], kv[1]);
        }
        // The Parse objects seeded before launch, such as the friend's, are marked printed, so
        // settle reports only what the app itself sends.
        for (String kind : parse == null ? new String[0] : new String[] {"Location", "Schedule"}) printed.addAll(parse.objects(kind));
        start(intent);
        settle("start");
        // Actions are split on ';', so no argument can contain one. Each action is followed by a
        // full settle before the next.
        for (String action : System.getProperty("launch.actions", "").split(";")) {
            if (action.isEmpty()) continue;
            act(action.trim());
            settle(action.trim());
        }
        View root = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("launch.png", "target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
        if (colocator != null) {
            List<String> locations = new ArrayList<>();
            for (ClientMessage message : colocator.received) {
                for (LocationMessage location : message.locationMessage) locations.add(location.latitude + "," + location.longitude);
            }
            System.out.println("colocator stand-in: connections " + colocator.connections + ", " + colocator.received.size()
                    + " messages, locations " + locations);
        }
        if (api != null) System.out.println("festival API stand-in: push registration "
                + api.getPushRegistration(1, com.bridania.master.preferences.PreferencesFactory.getGlobalPreferences().getDeviceId()));
        if (presence != null) System.out.println("presence stand-in: " + presence.logs.size() + " presence logs " + presence.logs);
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public void start(Intent intent) throws Exception {
        // The screen in front is paused and stopped before the new one is created, in Android's
        // order. A finishing screen is left to settle, which destroys it.
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
        // An activity started for a result knows the activity that called it, as on Android.
        if (!stack.isEmpty() && requestCode(intent) >= 0) shadowOf(started.get()).setCallingActivity(top().getComponentName());
        // setup() takes the new screen through create, start, resume and visible before it goes on
        // the stack.
        stack.add(started.setup());
    }

    public void act(String action) throws Exception {
        Activity a = top();
        // The argument is everything after the first ':', so "type:time=14:30" keeps "time=14:30".
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        if (action.startsWith("tap:")) {
            View v = byId(a, arg);
            // A tap on a disabled view does nothing, as a finger's does.
            if (v.isEnabled()) v.performClick();
        } else if (action.startsWith("tapText:")) {
            View v = byText(front(a), arg);
            if (!v.isEnabled()) return;
            // A list row without a listener of its own is tapped through its AdapterView, so the
            // list's item click listener fires. byText stops climbing at the list for this.
            if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                // A row of a list is tapped through its list, as a finger's tap is.
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
        } else if (action.startsWith("type:")) {
            // The field is searched in the screen in front, a shown dialog before the activity,
            // and "ID#N" picks the N-th shown view. For a time picker, "type:ID=14:30" sets hour
            // 14 and minute 30.
            String[] kv = arg.split("=", 2);
            View field = byId(a, kv[0]);
            if (field instanceof android.widget.TimePicker) {
                // A time picker is set to HOURS:MINUTES.
                ((android.widget.TimePicker) field).setHour(Integer.parseInt(kv[1].split(":")[0]));
                ((android.widget.TimePicker) field).setMinute(Integer.parseInt(kv[1].split(":")[1]));
            } else {
                ((TextView) field).setText(kv[1]);
            }
        } else if (action.startsWith("pick:")) {
            // The user opens a choice list (a spinner) and picks the item with this text.
            pick(front(a), arg);
        } else if (action.startsWith("result:")) {
            answer(a, arg);
        } else if (action.startsWith("longPress:") || action.startsWith("tapMap:")) {
            // A long press or a tap on the map at LATITUDE,LONGITUDE; a tap within a finger's width (24 px) of a shown
            // marker taps the marker.
            String[] at = arg.split(",");
            com.google.android.gms.maps.model.LatLng spot = new com.google.android.gms.maps.model.LatLng(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
            // A long press checks no markers (the list it walks is empty), so it always reaches
            // the map.
            boolean press = action.startsWith("longPress:");
            ((standin.maps.StandInMapFragment) byFragment(((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager(), standin.maps.StandInMapFragment.class))
                    .getMapAsync(googleMap -> {
                        standin.maps.StandInMap map = standin.maps.StandInMap.of(googleMap);
                        android.graphics.Point tap = map.toScreen(spot);
                        // The first marker in getMarkers order within reach wins, not the nearest
                        // one.
                        for (standin.maps.StandInMap.StandInMarker marker : press ? new ArrayList<standin.maps.StandInMap.StandInMarker>() : map.getMarkers()) {
                            android.graphics.Point drawn = map.toScreen(marker.getPosition());
                            // The distance is in screen pixels. A marker drawn at (100,100) with a
                            // tap at (115,118) is √(15²+18²) ≈ 23.4 px away, so the marker is
                            // tapped.
                            if (Math.hypot(tap.x - drawn.x, tap.y - drawn.y) <= 24) {
                                map.tapMarker(marker);
                                return;
                            }
                        }
                        if (press) map.longClick(spot);
                        else map.clickMap(spot);
                    });
        } else if (action.startsWith("dialog:")) {
            // A tap on a button of the dialog in front.
            View button = byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), arg);
            // This looks in the latest dialog, whichever activity owns it, and the text climbs to
            // its clickable parent.
            if (button.isEnabled()) button.performClick();
        } else if (action.equals("deny")) {
            // The user refuses the permissions the app asked for last.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            // The permissions are also revoked in the application's state, so later permission
            // checks answer denied.
            shadowOf(a.getApplication()).denyPermissions(request.requestedPermissions);
            int[] refused = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        } else if (action.equals("allow")) {
            // The user allows the permissions the app asked for last.
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
            // Precise location comes with approximate location, as Android grants them.
            if (java.util.Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                shadowOf(a.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // A new int array holds only zeros, which is PERMISSION_GRANTED. The added coarse
            // location is granted in the app's state but not listed in this result.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        } else if (action.startsWith("moveTo:")) {
            // The device moves to LATITUDE,LONGITUDE: its location provider and the geofences see it there.
            String[] at = arg.split(",");
            android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(at[0]));
            here.setLongitude(Double.parseDouble(at[1]));
            here.setTime(System.currentTimeMillis());
            // Each move is a fix of its own: the location manager tells fixes apart by their time since boot.
            here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            android.location.LocationManager locations = (android.location.LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).simulateLocation(here);
            standin.location.StandInGeofencingClient.moveTo(a.getApplication(), here.getLatitude(), here.getLongitude());
        } else if (action.equals("back")) {
            // With a dialog in front, back closes the dialog, as Android does.
            Dialog shown = dialogInFront(a);
            if (shown != null) shown.onBackPressed();
            else a.onBackPressed();
        } else if (action.startsWith("wait:")) {
            // The user stays in the app this many seconds: the app's timers, which run on the clock on the wall, and its
            // main looper go on.
            long end = System.currentTimeMillis() + Long.parseLong(arg) * 1000;
            // Each round advances the looper clock by 250 ms and sleeps 250 ms of wall time, so
            // "wait:3" runs about 12 rounds and the looper clock moves about 3 s.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                Thread.sleep(250);
            }
        } else if (action.equals("drawer")) {
            ((DrawerLayout) byId(a, "drawer_layout")).openDrawer(GravityCompat.START, false);
        } else if (action.startsWith("menu:")) {
            // An item shown on the action bar is tapped there; the others are picked from the options menu.
            View shown = findText(a.getWindow().getDecorView(), arg);
            // This only searches the activity's own window, not a dialog's.
            if (shown != null) {
                shown.performClick();
                return;
            }
            // A fresh menu is built and prepared, in the order Android uses before showing the
            // options menu.
            RoboMenu menu = new RoboMenu(a);
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (arg.contentEquals(item.getTitle())) {
                    a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return;
                }
            }
            // The last resort is the title as shown text anywhere in the window; this throws when
            // there is none.
            byText(a.getWindow().getDecorView(), arg).performClick();
        } else if (action.startsWith("push:")) {
            // The push service delivers a message (KEY=VALUE,...) to the app's GCM listener as the device does; push:refresh
            // renews the app's push token (the instance-id stand-in keeps it in these preferences) and tells the app.
            if (arg.equals("refresh")) {
                a.getSharedPreferences("standin_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
                a.startService(new Intent().setClassName(a, serviceOf(a, com.google.android.gms.iid.InstanceIDListenerService.class)));
                return;
            }
            // "from" carries the app's own sender id, as a message from its project would.
            Intent message = new Intent().setClassName(a, serviceOf(a, com.google.android.gms.gcm.GcmListenerService.class))
                    .putExtra("from", com.bridania.master.preferences.PreferencesFactory.getGCMPreferences().getGCMSender());
            // Pairs are split on ',' and at the first '=', so a value may hold '=' but not ','.
            for (String kv : arg.split(",")) message.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            a.startService(message);
        } else if (action.startsWith("notification:")) {
            // A tap on the posted notification with this text or title: the system sends its content intent.
            for (Notification n : shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                if (arg.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                        || arg.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    n.contentIntent.send();
                    return;
                }
            }
            throw new IllegalArgumentException("no notification " + arg);
        } else if (action.equals("facebook")) {
            // Facebook's login screen (its app, which the SDK asked for and this device lacks) signs in the Graph stand-in's
            // user: its answer holds the user's token and, in a signed request, the user's id.
            Intent login = null;
            // The loop keeps the last match, so the most recent Facebook login request is
            // answered. Answering removes it, so a second facebook action needs a new request.
            for (Intent i : elsewhere) if (i.getComponent() != null && i.getComponent().getPackageName().startsWith("com.facebook")) login = i;
            if (login == null) throw new IllegalArgumentException("no Facebook login asked for");
            elsewhere.remove(login);
            // The payload after "standin." is the user JSON in Base64 without line breaks.
            // expires_in is in seconds: 5184000 / 86400 = 60 days.
            String user = android.util.Base64.encodeToString(("{\"user_id\":\"" + FACEBOOK_USER + "\"}").getBytes("UTF-8"), android.util.Base64.NO_WRAP);
            shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("access_token", FACEBOOK_TOKEN)
                    .putExtra("expires_in", "5184000").putExtra("signed_request", "standin." + user));
        } else if (action.equals("spotify")) {
            spotifyLogin(spotify.issueCode(SPOTIFY_USER));
        } else if (action.equals("restart")) {
            restart();
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Picks the item with the text in the first shown spinner that holds it, as the user does in its open list. */
    void pick(View v, String text) {
        List<View> spinners = new ArrayList<>();
        collect(v, android.widget.Spinner.class::isInstance, spinners);
        for (View found : spinners) {
            android.widget.Spinner spinner = (android.widget.Spinner) found;
            // A spinner without an adapter is skipped.
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                // A fresh row is built for each position only to read its text; it is not the row
                // the spinner shows.
                View row = spinner.getAdapter().getDropDownView(i, null, spinner);
                if (findText(row, text) == null) continue;
                // A row that handles its own tap (a checked filter row) is tapped; the others are selected.
                if (row.hasOnClickListeners()) row.performClick();
                else spinner.setSelection(i);
                return;
            }
        }
        throw new IllegalArgumentException("no choice " + text);
    }

    /** The shown views in the tree that match, in order. */
    static void collect(View v, java.util.function.Predicate<View> match, List<View> found) {
        // An invisible or gone view hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) return;
        if (match.test(v)) found.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), match, found);
    }

    /** The first fragment of the class among the fragments and their children. */
    static androidx.fragment.app.Fragment byFragment(androidx.fragment.app.FragmentManager fragments, Class<?> cls) {
        // The search is depth-first: a fragment's children are searched before its later siblings.
        for (androidx.fragment.app.Fragment f : fragments.getFragments()) {
            if (cls.isInstance(f)) return f;
            androidx.fragment.app.Fragment found = byFragment(f.getChildFragmentManager(), cls);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The answer, RESULT_OK with the extras KEY=VALUE,..., to the request the activity in front made last: another app's
     * screen that it asked for (the camera's or the documents' answer holds a small photo that the start command writes),
     * or, when it was itself started for a result (the scanner's camera screen), its own answer, after which it closes.
     */
    void answer(Activity a, String extras) throws Exception {
        Intent data = new Intent();
        // Empty parts are skipped, so "result:" alone answers with no extras.
        for (String kv : extras.split(",")) if (!kv.isEmpty()) data.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        // The newest request is answered first. Only requests this activity made for a result
        // count.
        for (int i = elsewhere.size() - 1; i >= 0; i--) {
            Intent asked = elsewhere.get(i);
            if (askers.get(asked) != a || requestCode(asked) < 0) continue;
            elsewhere.remove(i);
            String kind = String.valueOf(asked.getAction());
            if (kind.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
                // The camera's answer is the photo written to the address the app gave in
                // EXTRA_OUTPUT, and the result carries no data address. A picked image is a new
                // file in the cache, named by the current time, whose address the result carries.
                photo(a.getContentResolver().openOutputStream(asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)));
            } else if (String.valueOf(asked.getType()).startsWith("image/")) {
                File file = new File(a.getCacheDir(), "picked-" + System.currentTimeMillis() + ".jpg");
                photo(new FileOutputStream(file));
                data.setData(android.net.Uri.fromFile(file));
            }
            shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
            return;
        }
        // A screen answers for itself only if one is below it and it was started for a result.
        // After finish, the next settle hands the result down through returnResult.
        if (stack.size() < 2 || requestCode(a.getIntent()) < 0) throw new IllegalArgumentException("no request to answer");
        a.setResult(Activity.RESULT_OK, data);
        a.finish();
    }

    /** A small photo: a sky over a field. */
    static void photo(java.io.OutputStream out) throws Exception {
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.rgb(90, 160, 230));
        android.graphics.Paint field = new android.graphics.Paint();
        field.setColor(android.graphics.Color.rgb(70, 140, 60));
        new Canvas(photo).drawRect(0, 150, 320, 240, field);
        // The given stream is closed here even when compress fails.
        try (java.io.OutputStream o = out) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * Spotify's login page (the web view of the Spotify login's dialog) signs an account in: it sends the page on to the
     * app's redirect address with the code that the Spotify stand-in issued for the account.
     */
    public void spotifyLogin(String code) {
        android.webkit.WebView page = null;
        // The first shown dialog with a WebView anywhere in its tree wins, shown or not.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (page == null) page = (android.webkit.WebView) byClass(d.getWindow().getDecorView(), android.webkit.WebView.class);
        if (page == null) throw new IllegalArgumentException("no Spotify login shown");
        // The redirect address comes from the last page the web view loaded, so the login page
        // must have been loaded before this action.
        String redirect = android.net.Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect + "?code=" + code);
    }

    /** The name of the app's service (its manifest's) that is a kind of the given class. */
    static String serviceOf(Context app, Class<?> kind) throws Exception {
        // The first service in manifest order that is the class or a subclass of it is returned.
        for (android.content.pm.ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (kind.isAssignableFrom(Class.forName(service.name))) return service.name;
        }
        throw new IllegalStateException("no " + kind.getSimpleName() + " in the manifest");
    }

    /** The first view of the class in the tree, shown or not. */
    static View byClass(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byClass(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The user closes the app and opens it again: its screens end, its process ends as AppTestCase ends it between
     * tests (the stored preferences, databases and files stay), and a new process creates the Application and starts the
     * launcher.
     */
    void restart() throws Exception {
        // Only the top screen is paused and stopped, since those below already were. All screens
        // are then destroyed from the top down, leaving the stack empty.
        stack.get(stack.size() - 1).pause().stop();
        for (int i = stack.size() - 1; i >= 0; i--) stack.remove(i).destroy();
        // The process lifecycle hears the app leave the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        services.clear();
        WORK.clear();
        // The empty subclass exists only to reach AppTestCase's process helpers.
        AppTestCase process = new AppTestCase() {
        };
        process.dropStaticCaches();
        process.endProcess();
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        // The first onCreate's callbacks are removed, so they do not stay registered beside
        // whatever the new onCreate registers.
        application.unregisterActivityLifecycleCallbacks(application.activityLifecycleCallbacks);
        application.onCreate();
        // The stack is empty here, so start pauses nothing and sets no calling activity.
        start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    /**
     * The view with the id (ID#N: the N-th shown view with the id) on the screen in front: a dialog the activity shows, or
     * the activity.
     */
    View byId(Activity a, String idName) {
        String[] name = idName.split("#");
        // The app's own id wins over Android's id of the same name, such as "button1".
        int own = a.getResources().getIdentifier(name[0], "id", a.getPackageName());
        int id = own != 0 ? own : a.getResources().getIdentifier(name[0], "id", "android");
        List<View> found = new ArrayList<>();
        collect(front(a), v -> v.getId() == id, found);
        // N counts from 1: "ok#2" is the second shown view with the id "ok".
        int n = name.length > 1 ? Integer.parseInt(name[1]) : 1;
        // With none shown, the first view with the id, shown or not.
        if (found.isEmpty() && front(a).findViewById(id) != null) found.add(front(a).findViewById(id));
        // The fallback adds at most one hidden view, so "ID#2" always needs two shown views.
        if (found.size() < n) throw new IllegalArgumentException("no view with id " + idName);
        return found.get(n - 1);
    }

    /** The views in front: those of the dialog in front, else the activity's. */
    static View front(Activity a) {
        Dialog shown = dialogInFront(a);
        return shown != null ? shown.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    /** The latest dialog that the activity shows, or null. */
    static Dialog dialogInFront(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dialogs often hold a wrapped context, such as a theme wrapper; unwrapping reaches
            // the owning activity.
            Context owner = shown.get(i).getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) owner = ((android.content.ContextWrapper) owner).getBaseContext();
            // The newest dialog is checked first; dismissed dialogs are passed over.
            if (shown.get(i).isShowing() && owner == a) return shown.get(i);
        }
        return null;
    }

    View byText(View v, String text) {
        // The match climbs to its nearest clickable ancestor, so a label inside a row taps the
        // row. It stops below an AdapterView so the row stays tappable through its list.
        View found = findText(v, text);
        if (found == null) throw new IllegalArgumentException("no view with text " + text);
        while (!found.isClickable() && found.getParent() instanceof View && !(found.getParent() instanceof AdapterView)) found = (View) found.getParent();
        return found;
    }

    View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** True while a background thread of the app (RxJava, AsyncTask) is running. */
    static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only running threads named Rx… or AsyncTask… count. A waiting or blocked thread, or
            // one with another name, counts as calm.
            if (t.getState() == Thread.State.RUNNABLE && t.getName().matches("Rx.*|AsyncTask.*")) return true;
        }
        return false;
    }

    /**
     * Runs the main looper, queued jobs, started services and activities, then prints the screen;
     * goes on past the rounds (for at most a minute) until the app's background threads are calm.
     */
    public void settle(String step) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        // The loop runs at least launch.rounds rounds (default 40). After that it goes on until 5
        // calm rounds in a row or 60 s after settle began. calm is updated at the top of each
        // round, so the check sees the previous round's value.
        for (int round = 0, calm = 0; round < Integer.getInteger("launch.rounds", 40)
                || (calm < 5 && System.currentTimeMillis() < deadline); round++) {
            calm = busy() ? 0 : calm + 1;
            while (!WORK.isEmpty()) {
                // Work queued while a job runs is appended and run in this same loop, oldest
                // first.
                Object[] w = WORK.remove(0);
                // Each piece of work gets a new service instance, which is created but never
                // destroyed.
                Service s = Robolectric.buildService(Class.forName((String) w[0]).asSubclass(Service.class)).create().get();
                // getDeclaredMethod only finds onHandleWork on the concrete class; a service that
                // inherits it from a superclass fails here.
                Method m = s.getClass().getDeclaredMethod("onHandleWork", Intent.class);
                m.setAccessible(true);
                // The work runs off the main thread as JobIntentService runs it, but join keeps
                // jobs one at a time. A failure is printed and the loop goes on.
                Thread t = new Thread(() -> {
                    try {
                        m.invoke(s, (Intent) w[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                t.start();
                t.join();
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getComponent() == null) {
                    // Another app's service (e.g. Play services' advertising id): not on this device.
                    System.out.println("not started (another app's): " + service);
                    continue;
                }
                try {
                    Service bound = boundService(service.getComponent());
                    // A service created by a binding gets the start on that same instance, with
                    // the round number as its start id.
                    if (bound != null) {
                        // Started and bound, the service is one instance.
                        bound.onStartCommand(service, 0, round);
                        continue;
                    }
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    // One instance per service class, as Android keeps it, until it stops itself.
                    ServiceController<? extends Service> running = services.get(cls);
                    // One instance per service class is kept. A service that stopped itself is
                    // replaced by a new one, and the old controller is never destroyed.
                    if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                        running = Robolectric.buildService(cls, service).create();
                        services.put(cls, running);
                    }
                    running.withIntent(service).startCommand(0, round);
                } catch (Throwable e) {
                    System.out.println("service " + service + " failed: " + e);
                }
            }
            // The main looper gets 250 ms of its own clock and background threads 50 ms of real
            // time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            Intent next;
            // Intents without a class go to another app. The permission request intent is not
            // kept; allow and deny answer it from the activity's last request.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("not started (no class): " + next);
                    // A share sheet: what the user would share.
                    Intent shared = Intent.ACTION_CHOOSER.equals(next.getAction()) ? next.getParcelableExtra(Intent.EXTRA_INTENT) : next;
                    if (shared != null && Intent.ACTION_SEND.equals(shared.getAction())) System.out.println("-- share " + shared.getType() + " \""
                            + shared.getCharSequenceExtra(Intent.EXTRA_SUBJECT) + "\": \"" + shared.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\""
                            + (shared.hasExtra(Intent.EXTRA_STREAM) ? " " + shared.getParcelableExtra(Intent.EXTRA_STREAM) : ""));
                    // A request to whichever app answers it (the camera, documents); the permission dialog is answered by allow.
                    if (!android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) ask(next);
                } else if (!next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    // Another app's screen (e.g. Facebook's login): not on this device; an action may stand in for it.
                    System.out.println("not started (another app's): " + next);
                    ask(next);
                } else start(next);
            }
            Activity was = top();
            // Finishing screens are removed from the top down, each handing its result to the
            // screen below. The last screen on the stack is kept even when finishing.
            for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
                if (stack.get(i).get().isFinishing()) returnResult(i, stack.remove(i)).destroy();
            }
            // The new top was paused and stopped when the finished screen was started over it, so
            // it is restarted and resumed.
            if (top() != was) stack.get(stack.size() - 1).restart().resume();
        }
        if (quiet) return;
        System.out.println("== after " + step + ": " + top().getClass().getName());
        print(top().getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView(), "");
        }
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // The printed set keeps each toast and notification from printing twice across steps. A
        // notification posted again as a new object prints again.
        if (toast != null && printed.add(toast)) System.out.println("-- toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (!printed.add(n)) continue;
            if (n.extras.getCharSequence(Notification.EXTRA_TITLE) == null && n.contentView != null) {
                // A notification with a layout of its own (e.g. the player's): its views.
                System.out.println("-- notification");
                print(n.contentView.apply(RuntimeEnvironment.getApplication(), null), "  ");
            } else System.out.println("-- notification \"" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\": \"" + n.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        // What left the app for the stand-ins in this step: form submissions, and the locations and schedules shared.
        for (JsonObject form : api == null ? new ArrayList<JsonObject>() : api.getFormSubmissions()) {
            // Gson compares JSON objects by content, so a form sent twice with the same fields
            // prints once.
            if (printed.add(form)) System.out.println("-- festival API stand-in received form " + form);
        }
        for (String kind : parse == null ? new String[0] : new String[] {"Location", "Schedule"}) {
            for (String object : parse.objects(kind)) if (printed.add(object)) System.out.println("-- Parse stand-in received " + kind + " " + object);
        }
        if (top() instanceof androidx.fragment.app.FragmentActivity) {
            standin.maps.StandInMapFragment shown = (standin.maps.StandInMapFragment) byFragment(
                    ((androidx.fragment.app.FragmentActivity) top()).getSupportFragmentManager(), standin.maps.StandInMapFragment.class);
            if (shown != null && shown.isVisible()) {
                shown.getMapAsync(googleMap -> printMap(standin.maps.StandInMap.of(googleMap)));
                // Idling lets the map callback run, so the map line prints before settle returns.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** What the map stand-in was given: the map style, the shapes (the KML overlay's) and the shown markers. */
    static void printMap(standin.maps.StandInMap map) {
        java.util.Map<String, Integer> shapes = new java.util.TreeMap<>();
        // Counts are by class name without "Options", sorted by name: one PolygonOptions gives
        // {Polygon=1}.
        for (Object shape : map.getShapes()) shapes.merge(shape.getClass().getSimpleName().replace("Options", ""), 1, Integer::sum);
        List<String> markers = new ArrayList<>();
        for (standin.maps.StandInMap.StandInMarker marker : map.getMarkers()) markers.add(marker.getTitle());
        System.out.println("-- map: " + (map.getStyle() != null ? "style set" : "no style") + ", shapes " + shapes + ", markers " + markers);
    }

    /** Keeps a request for another app's screen, which the activity in front made. */
    void ask(Intent intent) {
        elsewhere.add(intent);
        askers.put(intent, top());
    }

    /** A finished activity that was started for a result hands its result to the activity below it, which started it. */
    ActivityController<? extends Activity> returnResult(int i, ActivityController<? extends Activity> done) throws Exception {
        // Only a screen with one below it that was started for a result hands anything down.
        if (i > 0 && requestCode(done.get().getIntent()) >= 0) {
            shadowOf(stack.get(i - 1).get()).receiveResult(done.get().getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
        }
        return done;
    }

    /** The request code an activity was started with by the app, -1 when it was not started for a result. */
    static int requestCode(Intent intent) throws Exception {
        // This reads Robolectric's internal fields by name; if a Robolectric release renames them,
        // the lookup throws NoSuchFieldException.
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        Object requests = field(instrumentation, org.robolectric.shadows.ShadowInstrumentation.class, "intentRequestCodeMap");
        // The key compares intents as filterEquals does: action, data, type, class and categories,
        // but not extras. So intents differing only in extras share an entry.
        Object request = ((java.util.Map<?, ?>) requests).get(new Intent.FilterComparison(intent));
        return request == null ? -1 : (int) field(request, request.getClass(), "requestCode");
    }

    /** The running instance of a service that a binding created (robolectric.bindRealServices), or null. */
    static Service boundService(ComponentName component) throws Exception {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(org.robolectric.shadows.ShadowInstrumentation.getInstrumentation());
        Object bound = field(instrumentation, org.robolectric.shadows.ShadowInstrumentation.class, "realBoundServices");
        // A service that no binding created has no record, and the method answers null.
        Object record = ((java.util.Map<?, ?>) field(bound, bound.getClass(), "records")).get(component);
        return record == null ? null : (Service) field(record, record.getClass(), "service");
    }

    static Object field(Object owner, Class<?> cls, String name) throws Exception {
        java.lang.reflect.Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Ids without a resource entry, such as generated ones, throw here; the view is then
            // printed without an id.
            if (v.getId() != View.NO_ID) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception ignored) {
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
