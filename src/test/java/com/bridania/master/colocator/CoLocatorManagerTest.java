package com.bridania.master.colocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;

import com.bridania.master.AppTestCase;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.push.PushTest;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.standin.FestApiServer;
import com.google.gson.JsonObject;

import net.pelvevik.androidcolocator.CoLocator;
import net.pelvevik.androidcolocator.messaging.AliasMessage;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.standin.ColocatorServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class CoLocatorManagerTest extends AppTestCase {

    @Test
    public void theColocatorStartsWithThePackagesKeyAndLearnsTheDevicesPushEndpoint() throws Exception {
        PushTest.forgetEarlierRuns();
        // The festival API serves the bundled package with a colocator key in its settings.
        JsonObject pkg = bundledPackage();
        pkg.getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings").addProperty("CoLocatorAppKey", "rsf");
        FestApiServer api = new FestApiServer().loadPackages(new File("src/main/assets"));
        api.putPackage(1, "en", pkg.toString());
        System.setProperty("fest.api.url", api.start());
        FestApiClient.instance = null;
        FestApiClient.service = null;
        ColocatorServer colocator = new ColocatorServer();
        System.setProperty("colocator.url", colocator.url("rsf"));
        Application application = (Application) context();
        // The install-time permissions the colocator checks; its binding is made below, once its service runs.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        ComponentName component = new ComponentName(application, CoLocatorService.class);
        shadowOf(application).declareComponentUnbindable(component);
        ServiceController<CoLocatorService> service = null;
        try {
            PushTest.startOnboarded(app, false, false);

            // The started service connects to the colocator server.
            assertEquals("/rsf", colocator.connections.poll(5, TimeUnit.SECONDS));
            // The device's push token got an endpoint from the festival API, kept as the colocator alias.
            String endpoint = api.getPushEndpoint(GCMUtils.getRegistrationId());
            assertNotNull(endpoint);
            assertEquals(endpoint, CoLocator.instance().aliases.get("snsEndpoint"));

            service = Robolectric.buildService(CoLocatorService.class).create();
            CoLocator.instance().serviceLink.onServiceConnected(component, service.get().binder);
            boolean aliasReceived = false;
            for (ClientMessage m; !aliasReceived && (m = colocator.received.poll(5, TimeUnit.SECONDS)) != null; ) {
                for (AliasMessage alias : m.alias == null ? java.util.Collections.<AliasMessage>emptyList() : m.alias) {
                    aliasReceived |= alias.key.equals("snsEndpoint") && alias.value.equals(endpoint);
                }
            }
            assertTrue(aliasReceived);
        } finally {
            CoLocator.instance().destroy();
            if (service != null) service.destroy();
            colocator.close();
            api.stop();
            System.clearProperty("colocator.url");
            FestApiClient.instance = null;
            FestApiClient.service = null;
        }
    }
}
