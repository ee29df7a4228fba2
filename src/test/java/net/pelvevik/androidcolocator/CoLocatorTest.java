/*
 * Runs the CoLocator client end to end under Robolectric against a local ColocatorServer that
 * records the connection paths and client messages it receives and can push settings back. Each
 * test starts from the same setup: permissions granted, Bluetooth on, CoLocator initialised, and
 * its bound service created by hand through a ServiceController. The tests then drive the client
 * from outside, through API calls, broadcasts, scan callbacks or direct queue inserts, and read
 * the result back from the server's queues or from the service's engine fields. Work posted to the
 * main looper only runs when a test idles it, so most steps end with an idle call.
 */
package net.pelvevik.androidcolocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.location.LocationResult;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.pelvevik.androidcolocator.messaging.AndroidBeaconSettings;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.AndroidSettings;
import net.pelvevik.androidcolocator.messaging.BeaconFilter;
import net.pelvevik.androidcolocator.messaging.BeaconRanging;
import net.pelvevik.androidcolocator.messaging.BeaconRegion;
import net.pelvevik.androidcolocator.messaging.ClientMessage;
import net.pelvevik.androidcolocator.messaging.IBeacon;
import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.standin.ColocatorServer;
import net.pelvevik.androidcolocator.util.AlarmAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CoLocatorTest {
    private static final String REGION_UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    /**
     * Robolectric's application, shared by the setup, the tests and the helpers; its shadow
     * records started and stopped services and registered receivers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ColocatorServer server;
    private ServiceController<CoLocatorService> controller;

    /** Starts CoLocator as CoLocatorManager does, with the server address from the setting. */
    @Before
    public void start() throws Exception {
        server = new ColocatorServer();
        // The property is read by the client as its server address, so the "abc.colocator.net"
        // address passed to init below is never dialled; the URL is built with the key "abc",
        // which is why the first test expects the path "/abc".
        System.setProperty("colocator.url", server.url("abc"));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        controller = Robolectric.buildService(CoLocatorService.class);
        // Binding to CoLocatorService hands back this controller's binder, so CoLocator's
        // bindService reaches the same service instance the test later inspects through
        // controller.get().
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoLocatorService.class),
                controller.get().binder);
        CoLocator.init(app, "abc.colocator.net:443/socket", "abc");
        CoLocator.setDebugging(true);
        CoLocator.setServiceNotificationInfo(app, "Festival", android.R.drawable.stat_notify_sync, "colocator");
        // init only records a started service under Robolectric, so the test checks the start
        // request and then runs onCreate itself with create().
        assertEquals(CoLocatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() throws Exception {
        // CoLocator is torn down before its service and the server, and the property is cleared so
        // the next setup installs a fresh server URL.
        CoLocator.instance().destroy();
        controller.destroy();
        server.close();
        System.clearProperty("colocator.url");
    }

    @Test
    public void connectsToTheServerAndSendsTheUsersLocation() throws Exception {
        // The connection path is the first sign the socket opened; the first message is expected
        // to be the hello carrying a capability and the device id.
        assertEquals("/abc", server.connections.poll(5, TimeUnit.SECONDS));
        ClientMessage hello = server.received.poll(5, TimeUnit.SECONDS);
        assertNotNull(hello.capability);
        // The id travels as 16 bytes; the uuid helper turns them back into the string form that
        // getDeviceId returns.
        assertEquals(CoLocator.instance().getDeviceId(), uuid(hello));

        // The latitude and the millisecond timestamp are checked exactly on the server side, and
        // the device id must match the hello's.
        CoLocator.instance().sendUserLocation(59.91, 10.75, 12.0, 1700000000000L);

        ClientMessage location = server.received.poll(5, TimeUnit.SECONDS);
        assertEquals(59.91, location.userInputLocationMessage.get(0).latitude, 1e-9);
        assertEquals(1700000000000L, location.userInputLocationMessage.get(0).timestamp.longValue());
        assertEquals(hello.deviceId, location.deviceId);
    }

    @Test
    public void serverSettingsReachTheScanners() throws Exception {
        // The settings are pushed by the server, and the client applies them asynchronously.
        final AndroidSettings settings = settings();
        server.setSettings(settings);

        final CoLocatorService service = controller.get();
        awaitOnMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until both scanners hold settings equal to the ones sent, which needs
                // equals on the beacon and geo settings objects.
                return settings.beaconSettings.equals(service.engine.bluetoothScanner.settings)
                        && settings.geoSettings.equals(service.engine.fusedLocationManager.settings);
            }
        });
        // The beacon scanner scans with a filter for the region
        BluetoothAdapter adapter = service.engine.bluetoothScanner.bluetoothAdapter;
        // One region in the settings is expected to give exactly one active scan with exactly one
        // scan filter.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanFilters().size());
    }

    @Test
    public void scannedLocationAndBeaconReachTheServer() throws Exception {
        final CoLocatorService service = controller.get();
        server.setSettings(settings());
        awaitOnMain(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only waits until settings have arrived at all; clearing the queue afterwards
                // lets the next poll see the location message and not earlier traffic.
                return service.engine.bluetoothScanner.settings != null && service.engine.fusedLocationManager.settings != null;
            }
        });
        server.received.clear();

        Location fix = new Location("fused");
        fix.setLatitude(60.39);
        fix.setLongitude(5.32);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // A GEO broadcast carrying a LocationResult under the Play services extra key takes the
        // place of a real fused-location update; setPackage makes it explicit to this app.
        Intent update = new Intent(AlarmAction.GEO.toString()).setPackage(app.getPackageName())
                .putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT", LocationResult.create(Collections.singletonList(fix)));
        app.sendBroadcast(update);
        shadowOf(Looper.getMainLooper()).idle();

        ClientMessage location = server.received.poll(5, TimeUnit.SECONDS);
        assertEquals(60.39, location.locationMessage.get(0).latitude, 1e-9);

        BluetoothAdapter adapter = service.engine.bluetoothScanner.bluetoothAdapter;
        // Takes the scanner's only registered callback, so the beacon is fed in as if Android had
        // delivered a scan batch.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // A 30-byte advertisement: a 9-byte header, then from offset 9 the region UUID as two
        // longs (16 bytes), major 7 and minor 300 as shorts, ending at byte 29; byte 29 stays
        // zero.
        byte[] advertisement = new byte[30];
        byte[] header = {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(header, 0, advertisement, 0, header.length);
        java.nio.ByteBuffer.wrap(advertisement, 9, 20).putLong(java.util.UUID.fromString(REGION_UUID).getMostSignificantBits())
                .putLong(java.util.UUID.fromString(REGION_UUID).getLeastSignificantBits()).putShort((short) 7).putShort((short) 300);
        // The scan result pairs a device address and the parsed record with an RSSI of -64, which
        // the server message must carry unchanged.
        ScanResult result = new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), ScanRecord.parseFromBytes(advertisement),
                -64, SystemClock.elapsedRealtimeNanos());
        callback.onBatchScanResults(Collections.singletonList(result));
        shadowOf(Looper.getMainLooper()).idle();

        ClientMessage beacon = server.received.poll(5, TimeUnit.SECONDS);
        assertEquals(7, beacon.ibeaconMessage.get(0).major.intValue());
        assertEquals(300, beacon.ibeaconMessage.get(0).minor.intValue());
        assertEquals(-64, beacon.ibeaconMessage.get(0).rssi.intValue());

        // An advertisement whose first structure gives its length as 0xFF is passed over, not read forever.
        Thread parse = new Thread(() -> service.engine.bluetoothScanner.processIBeacon(-64, new byte[] {(byte) 0xFF, 1, 6, 0, 0, 0, 0, 0}, 0));
        // A daemon thread with a 5 s join lets the test fail, and not hang, if parsing loops.
        parse.setDaemon(true);
        parse.start();
        parse.join(5000);
        assertFalse(parse.isAlive());
    }

    @Test
    public void aFilterWindowSendsTheStrongestBeacons() throws Exception {
        final CoLocatorService service = controller.get();
        // A filter built with 1000 and 1 and no regions; the test expects one beacon out per 1000
        // ms window.
        final AndroidSettings settings = settings(new BeaconFilter(1000L, 1, Collections.<BeaconRegion>emptyList()));
        server.setSettings(settings);
        awaitOnMain(() -> settings.beaconSettings.equals(service.engine.bluetoothScanner.settings));
        server.received.clear();

        for (int rssi : new int[] {-80, -50}) {
            // Beacons go straight into the scanner's queue, skipping parsing; minor is set to the
            // negated RSSI, so the two get minors 80 and 50.
            service.engine.bluetoothScanner.iBeaconQueue.offer(new IBeacon.Builder().major(7).minor(-rssi).rssi(rssi).build());
        }
        // Advancing the looper clock by 1000 ms closes the window; of RSSI -80 and -50, only the
        // stronger -50 is expected in the message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ClientMessage beacon = server.received.poll(5, TimeUnit.SECONDS);
        assertEquals(1, beacon.ibeaconMessage.size());
        assertEquals(-50, beacon.ibeaconMessage.get(0).rssi.intValue());
    }

    @Test
    public void aDestroyedServiceLeavesNoReceiverOfItsEngine() throws Exception {
        // A second service, separate from the one made in setup, so that destroying it checks just
        // its own engine's receivers.
        ServiceController<CoLocatorService> second = Robolectric.buildService(CoLocatorService.class).create();
        ServerConnector engine = second.get().engine;
        second.destroy();
        // After destroy, neither the reconnect receiver nor the device-idle receiver of that
        // engine may still be registered for its intent.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(AlarmAction.ACTION_RECONNECT.toString()))
                .contains(engine.reconnector.receiver));
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
                .contains(engine.idleReceiver));
    }

    @Test
    public void expiryEndsTheSession() throws Exception {
        CoLocator.instance().setExpiryTime(new Date(System.currentTimeMillis() - 1000));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A time in the past fires at once
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime <= SystemClock.elapsedRealtime());
        // Robolectric's AlarmManager only records alarms and does not fire them, so the test sends
        // the EXPIRE broadcast itself; the service is then expected to stop.
        app.sendBroadcast(new Intent(AlarmAction.EXPIRE.toString()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CoLocatorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private static AndroidSettings settings() {
        // The same settings with no beacon filter.
        return settings(null);
    }

    /**
     * One region with REGION_UUID, iBeacon scanning on, 60000 ms maximum run time and 1000 ms
     * minimum off time; geo updates at high accuracy with a 1000 ms minimum interval.
     */
    private static AndroidSettings settings(BeaconFilter filter) {
        BeaconRegion region = new BeaconRegion.Builder().UUID(REGION_UUID).build();
        return new AndroidSettings.Builder()
                .geoSettings(new AndroidGeoSettings.Builder().priority(AndroidGeoSettings.Priority.HIGH_ACCURACY).minTime(1000L).build())
                .beaconSettings(new AndroidBeaconSettings.Builder().ranging(new BeaconRanging.Builder()
                        .regions(Collections.singletonList(region)).iBeaconScan(true)
                        .maxRunTime(60000L).minOffTime(1000L).filter(filter).build()).build())
                .build();
    }

    private static String uuid(ClientMessage message) {
        // Reads the 16 id bytes as two big-endian longs, most significant first, which rebuilds
        // the same UUID the client sent.
        java.nio.ByteBuffer bytes = message.deviceId.asByteBuffer();
        return new java.util.UUID(bytes.getLong(), bytes.getLong()).toString();
    }

    /**
     * Checks the condition, then sleeps 10 ms and drains the main looper until it holds; after 5 s
     * the assertion fails with "timed out".
     */
    private static void awaitOnMain(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
