/*
 * Reconnects the given ServerConnector when a broadcast arrives and the device has left idle
 * (Doze) mode; broadcasts received while still idle do nothing.
 */
package net.pelvevik.androidcolocator.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.pelvevik.androidcolocator.util.AppLogger;

public final class DeviceIdleReceiver extends BroadcastReceiver {
    private final ServerConnector connector;

    public DeviceIdleReceiver(ServerConnector connector) {
        this.connector = connector;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Reconnect once the device is no longer in idle mode
        if (!connector.powerManager.isDeviceIdleMode()) {
            AppLogger.log();
            // The connect call is posted to the connector's messageHandler so it runs on that
            // handler's thread.
            connector.messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    connector.connect();
                }
            });
        }
    }
}
