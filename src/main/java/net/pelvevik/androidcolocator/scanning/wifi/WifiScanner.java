package net.pelvevik.androidcolocator.scanning.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import net.pelvevik.androidcolocator.messaging.AndroidWifiSettings;
import net.pelvevik.androidcolocator.messaging.WifiMessage;
import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtils2;

/**
 * Scans Wi-Fi access points every settings interval while the server's Wi-Fi settings enable it,
 * and hands each access point seen to the engine as a WIFI message.
 */
public final class WifiScanner implements Handler.Callback, ScanController {
    public final ServerConnector hub;
    public final Context context;
    public final Handler handler;
    public final WifiManager wifiManager;
    public final ResultsReceiver receiver = new ResultsReceiver();
    public AndroidWifiSettings settings;
    /**
     * Tracks the receiver so that it is registered once and unregistered only while registered.
     * Unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public boolean registered;

    public WifiScanner(Context context, ServerConnector hub) {
        this.context = context;
        this.hub = hub;
        // Its own thread: the service quits this handler's looper when it shuts down
        HandlerThread thread = new HandlerThread("CoLocator-Wifi");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        hub.addListener(this);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void stop() {
        // Removes every pending post, including the next rescan, so that a settings change never
        // leaves two scan loops running.
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public void scan() {
        // Settings come from the server, and any field may be null: a null enabled counts as off.
        // wifiManager is null where the device has no Wi-Fi service.
        if (settings == null || settings.enabled == null || !settings.enabled || wifiManager == null) {
            return;
        }
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        }
        // Results arrive later through ResultsReceiver, not from this call.
        wifiManager.startScan();
        // The interval is in milliseconds. Zero or unset means one scan with no repeat.
        long interval = settings.interval == null ? 0 : settings.interval;
        if (interval > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scan();
                }
            }, interval);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == ControlMessage.WIFI_SETTINGS_MESSAGE.value) {
            AppLogger.log();
            settings = (AndroidWifiSettings) msg.obj;
            // Stops first, so that the new settings replace the running loop instead of starting
            // another beside it.
            stop();
            scan();
        } else if (msg.what == ControlMessage.STOP_WIFI.value || msg.what == ControlMessage.STOP_ALL.value) {
            stop();
            // Also unregisters the receiver, so results from a scan already started are not
            // forwarded.
            release();
        }
        return true;
    }

    public final class ResultsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (hub.messageHandler == null) {
                return;
            }
            // Server-clock time, so every Wi-Fi timestamp is on the server's clock.
            long now = TimeUtils2.currentTime(context);
            for (ScanResult result : wifiManager.getScanResults()) {
                // Scan result timestamps are microseconds since boot
                long age = SystemClock.elapsedRealtime() - result.timestamp / 1000;
                WifiMessage wifi = new WifiMessage.Builder()
                        .bssid(result.BSSID)
                        .ssid(result.SSID)
                        .rssi(result.level)
                        .frequency(result.frequency)
                        .timestamp(now - age)
                        .build();
                // dispatchMessage calls the engine's handleMessage directly on this receiver's
                // thread; it is not queued on the engine's thread.
                hub.messageHandler.dispatchMessage(Message.obtain(hub.messageHandler, MessageType.WIFI.value, wifi));
            }
        }
    }
}
