package com.bridania.master.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.bridania.master.AppTestCase;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.proximity.standin.PresenceServer;
import com.bridania.master.push.PushTest;
import com.bridania.master.standin.FestApiServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.altbeacon.beacon.Beacon;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.TimeUnit;

import standin.beacon.StandInBeaconManager;
import standin.location.StandInGeofencingClient;

public class ProximityTest extends AppTestCase {
    /**
     * The same UUID sits in rule 12 and in the ranged beacon; the rule fires only when they match.
     */
    static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";
    /**
     * Single quotes are read by org.json; %d gives each window its own id, 41 and 42.
     */
    static final String WINDOW = "{'id':4%d,'startTime':1,'endTime':4102444800,'maxDisplays':5}";
    /**
     * Rule 11, a geofence of radius 150, leads through group 21 to reaction 31; rule 12, a beacon
     * with major 1 and minor 2, leads through group 22 to reaction 32.
     */
    static final String CONFIGURATION = "{'configurations':{"
            + "'rules':[{'id':11,'name':'Gate','type':'Geofence','mode':'ENTRY','latitude':41.88,'longitude':-87.62,'radius':150},"
            + "{'id':12,'name':'River Stage','type':'Beacon','mode':'ENTRY','uuid':'" + UUID + "','major':1,'minor':2}],"
            + "'groups':[{'id':21,'name':'At the gate','mode':'OR','ruleIds':[11]},{'id':22,'name':'At the stage','mode':'OR','ruleIds':[12]}],"
            + "'reactions':[{'id':31,'name':'Welcome','mode':'Message','content':'Welcome to the grounds','groupIds':[21],'timeWindows':[" + String.format(WINDOW, 1) + "]},"
            + "{'id':32,'name':'Stage','mode':'Message','content':'The River Stage starts soon','groupIds':[22],'timeWindows':[" + String.format(WINDOW, 2) + "]}]}}";

    /**
     * Looks for the exact content text among all posted notifications.
     */
    private static boolean notified(Context context, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (text.contentEquals(shadowOf(n).getContentText())) return true;
        }
        return false;
    }

    @Test
    public void enteringAGeofenceAndRangingABeaconFireTheConfiguredRulesAndRecordPresence() throws Exception {
        PushTest.forgetEarlierRuns();
        // The proximity manager is made once per process; this test's Application needs its own.
        ProximityManager.instance = null;
        ProximityManager.init(context());
        JsonObject pkg = bundledPackage();
        JsonObject settings = pkg.getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings");
        // Turns the proximity framework on; 7 links the package to the configuration the presence
        // server holds under that id.
        settings.addProperty("ProximityFrameworkEnabled", true);
        settings.addProperty("PresenceExpositionId", 7);
        FestApiServer api = new FestApiServer().loadPackages(new File("src/main/assets"));
        api.putPackage(1, "en", pkg.toString());
        System.setProperty("fest.api.url", api.start());
        FestApiClient.instance = null;
        FestApiClient.service = null;
        // The presence server expects the app's presence token.
        PresenceServer presence = new PresenceServer(context().getString(com.bridania.master.R.string.presence_token));
        presence.setConfiguration(7, new JSONObject(CONFIGURATION).toString());
        // Set before the start, so the app reads the presence server's URL.
        System.setProperty("fest.presence.url", presence.url());

        Application application = (Application) context();
        // The user allows location and has Bluetooth and location on.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Bluetooth and high-accuracy location must both be on for ranging and geofences.
        shadowOf(((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Settings.Secure.putInt(application.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        try {
            PushTest.startOnboarded(app, true, true);

            // The device walks through the gate: its location provider and the geofences see it.
            Location here = new Location(LocationManager.GPS_PROVIDER);
            // The point is about 14 m from the gate's centre: 0.0001 degrees is about 11 m of
            // latitude and about 8 m of longitude here.
            here.setLatitude(41.8801);
            here.setLongitude(-87.6201);
            here.setTime(System.currentTimeMillis());
            LocationManager locations = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).simulateLocation(here);
            StandInGeofencingClient.moveTo(application, 41.8801, -87.6201);
            app.settle("entered");
            // Waits up to 5 seconds for the log the app posts; when none arrives the test fails
            // here.
            JsonObject gate = JsonParser.parseString(presence.logs.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
            assertEquals(11, gate.getAsJsonArray("rules").get(0).getAsJsonObject().get("id").getAsLong());
            // The log carries the device's latitude, not the rule's 41.88.
            assertEquals(41.8801, gate.getAsJsonArray("rules").get(0).getAsJsonObject().get("geoLat").getAsDouble(), 1e-9);
            assertEquals(21, gate.getAsJsonArray("groups").get(0).getAsJsonObject().get("id").getAsLong());
            assertEquals(31, gate.getAsJsonArray("reactions").get(0).getAsJsonObject().get("id").getAsLong());
            assertTrue(notified(application, "Welcome to the grounds"));

            // Ids 2 and 3 are rule 12's major 1 and minor 2.
            Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3("2").setRssi(-60).build();
            StandInBeaconManager.beaconInRange(application, beacon);
            app.settle("ranged");
            // Entering the gate turned beacon scanning on; the stage's beacon fires its rule.
            JsonObject stage = JsonParser.parseString(presence.logs.poll(5, TimeUnit.SECONDS)).getAsJsonObject();
            assertEquals(12, stage.getAsJsonArray("rules").get(0).getAsJsonObject().get("id").getAsLong());
            // The log carries the RSSI the beacon was ranged with.
            assertEquals(-60, stage.getAsJsonArray("rules").get(0).getAsJsonObject().get("rssi").getAsInt());
            assertEquals(32, stage.getAsJsonArray("reactions").get(0).getAsJsonObject().get("id").getAsLong());
            assertTrue(notified(application, "The River Stage starts soon"));

            // The developer view's presence logs list both fired rules.
            app.act("drawer");
            app.act("tapText:Developer view");
            app.settle("developer view");
            app.act("tap:presence_details_button");
            app.settle("presence details");
            app.act("tap:presence_details_beacon_logs_button");
            app.settle("presence logs");
            View logs = app.top().getWindow().getDecorView();
            assertTrue(PushTest.shows(logs, "Gate"));
            assertTrue(PushTest.shows(logs, "River Stage"));
        } finally {
            StandInGeofencingClient.reset();
            presence.close();
            api.stop();
            System.clearProperty("fest.presence.url");
            FestApiClient.instance = null;
            FestApiClient.service = null;
        }
    }
}
