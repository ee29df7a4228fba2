package com.bridania.master.colocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridania.master.AppTestCase;
import com.bridania.master.LaunchApp;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.push.PushTest;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.standin.FestApiServer;
import com.google.gson.JsonObject;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.LocationMessage;
import net.pelvevik.androidcolocator.standin.ColocatorServer;

import org.junit.Test;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CoLocatorManagerTest extends AppTestCase {

    @Test
    public void theColocatorStartsWithThePackagesKeyAndLearnsTheDevicesPushEndpoint() throws Exception {
        // Runs before any server or the app starts, so what it resets cannot carry into this
        // start.
        PushTest.forgetEarlierRuns();
        // The festival API serves the bundled package with a colocator key in its settings.
        JsonObject pkg = bundledPackage();
        // The key "rsf" matches the path given to colocator.url, which the connection is asserted
        // against as "/rsf".
        pkg.getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings").addProperty("CoLocatorAppKey", "rsf");
        FestApiServer api = new FestApiServer().loadPackages(new File("src/main/assets"));
        // Only package 1 in "en" is replaced by the edited JSON; the other packages stay as loaded
        // from the assets.
        api.putPackage(1, "en", pkg.toString());
        System.setProperty("fest.api.url", api.start());
        // Clearing the cached client makes the next call build one from the new fest.api.url
        // property.
        FestApiClient.instance = null;
        FestApiClient.service = null;
        ColocatorServer colocator = new ColocatorServer();
        System.setProperty("colocator.url", colocator.url("rsf"));
        try {
            PushTest.startOnboarded(app, false, false);

            // The started service connects to the colocator server.
            assertEquals("/rsf", colocator.connections.poll(5, TimeUnit.SECONDS));
            // The device's push token got an endpoint from the festival API, which the colocator server gets as the alias.
            String endpoint = api.getPushEndpoint(GCMUtils.getRegistrationId());
            assertNotNull(endpoint);
            boolean aliasReceived = false;
            // Each poll waits up to 5 seconds; a null poll ends the loop, so a missing alias fails
            // the test instead of hanging it.
            for (ClientMessage m; !aliasReceived && (m = colocator.received.poll(5, TimeUnit.SECONDS)) != null; ) {
                // Messages with no alias list are passed over through an empty list.
                for (AliasMessage alias : m.alias == null ? java.util.Collections.<AliasMessage>emptyList() : m.alias) {
                    aliasReceived |= alias.key.equals("snsEndpoint") && alias.value.equals(endpoint);
                }
            }
            assertTrue(aliasReceived);
        } finally {
            // The client is destroyed before its server closes; the properties and the cached API
            // client are reset so later tests build their own.
            CoLocator.instance().destroy();
            colocator.close();
            api.stop();
            System.clearProperty("colocator.url");
            FestApiClient.instance = null;
            FestApiClient.service = null;
        }
    }

    @Test
    public void theDevicesLocationReachesTheColocatorServerOnceTheUserAllowsLocation() throws Exception {
        ColocatorServer colocator = new ColocatorServer();
        colocator.setSettings(LaunchApp.colocatorSettings());
        System.setProperty("colocator.url", colocator.url("rsf"));
        try {
            // The colocator starts on the first screen, before the user allows location in onboarding.
            startApp();
            // Location is accepted first and the optional steps declined, so the move comes after
            // the user has allowed location.
            for (String step : new String[] {"tap:location_accept_btn", "allow", "tap:onboarding_onsite_notification_disable_btn",
                    "tap:onboarding_pushtag_disable_btn", "tap:social_disable_btn", "tap:onboarding_share_setup_disable_btn",
                    "tap:spotify_login_skip_btn", "moveTo:41.8695,-87.618"}) {
                act(step);
            }
            LocationMessage location = null;
            for (ClientMessage m; location == null && (m = colocator.received.poll(5, TimeUnit.SECONDS)) != null; ) {
                // Messages without a location are passed over; the first location message is the
                // one checked.
                if (!m.locationMessage.isEmpty()) location = m.locationMessage.get(0);
            }
            assertNotNull(location);
            // A tolerance of 1e-9 allows only floating-point rounding, not any rounding of the
            // coordinates.
            assertEquals(41.8695, location.latitude, 1e-9);
            assertEquals(-87.618, location.longitude, 1e-9);
        } finally {
            CoLocator.instance().destroy();
            colocator.close();
            System.clearProperty("colocator.url");
        }
    }
}
