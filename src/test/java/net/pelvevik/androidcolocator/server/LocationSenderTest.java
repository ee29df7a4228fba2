package net.pelvevik.androidcolocator.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.standin.ColocatorServer;
import net.pelvevik.androidcolocator.util.AlarmAction;
import net.pelvevik.androidcolocator.util.LogTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationSenderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ColocatorServer server;
    private ServerConnector connector;
    private LocationSender sender;

    @Before
    public void setUp() throws Exception {
        server = new ColocatorServer();
        // This points the connector at the local server's "retry" path, so a connection shows up
        // as "/retry" in server.connections.
        app.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), 0).edit()
                .putString(LogTag.URI.toString(), server.url("retry")).commit();
        connector = new ServerConnector(app, null);
        sender = new LocationSender(connector, app);
        connector.reconnector = sender;
    }

    @After
    public void tearDown() throws Exception {
        if (connector.socket != null) {
            connector.socket.disconnect();
        }
        server.close();
    }

    @Test
    public void delaysGrowByAFifthFromHandlerToAlarmUpToAnHour() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Each call schedules with the current delay and then raises it by a fifth, so a 1000 ms
        // delay becomes 1200.
        sender.scheduleReconnect();
        assertEquals(1200, sender.retryDelayMs);
        // A delay this short goes to the handler, so no alarm is set.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        sender.retryDelayMs = 2000;
        sender.scheduleReconnect();
        assertEquals(2400, sender.retryDelayMs);
        // The alarm uses the delay from before the growth: now + 2000, while the next delay
        // becomes 2400.
        assertEquals(SystemClock.elapsedRealtime() + 2000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        sender.retryDelayMs = 3500000;
        sender.scheduleReconnect();
        sender.scheduleReconnect();
        // 3,500,000 × 1.2 = 4,200,000, which is capped at 3,600,000 ms (an hour); the second call
        // stays at that cap.
        assertEquals(3600000, sender.retryDelayMs);

        // The first, short delay runs on the handler and reconnects
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("/retry", server.connections.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void dayLongOutageStopsTheScannersOnce() {
        final int[] stops = {0};
        // This controller only counts how many times stop is called.
        connector.addListener(new ScanController() {
            @Override
            public Handler getHandler() {
                return null;
            }

            @Override
            public void stop() {
                stops[0]++;
            }

            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
        Intent alarm = new Intent(AlarmAction.ACTION_RECONNECT.toString());

        // Twenty-three hours of failure is under the day-long limit, so nothing is stopped yet.
        sender.firstFailure = System.currentTimeMillis() - 23 * 60 * 60 * 1000L;
        sender.receiver.onReceive(app, alarm);
        assertEquals(0, stops[0]);

        sender.firstFailure = System.currentTimeMillis() - 25 * 60 * 60 * 1000L;
        sender.receiver.onReceive(app, alarm);
        // A second alarm in the same outage must not stop the scanners again; longOutage records
        // that they were already stopped.
        sender.receiver.onReceive(app, alarm);
        assertEquals(1, stops[0]);
        assertTrue(sender.longOutage);
    }

    @Test
    public void leavingIdleModeReconnects() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        DeviceIdleReceiver receiver = new DeviceIdleReceiver(connector);
        Intent change = new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);

        shadowOf(power).setIsDeviceIdleMode(true);
        receiver.onReceive(app, change);
        // While the device is idle the receiver starts no connection, and 300 ms with no
        // connection shows it.
        assertNull(server.connections.poll(300, TimeUnit.MILLISECONDS));
        assertFalse(connector.connected);

        shadowOf(power).setIsDeviceIdleMode(false);
        receiver.onReceive(app, change);
        assertEquals("/retry", server.connections.poll(5, TimeUnit.SECONDS));
    }
}
