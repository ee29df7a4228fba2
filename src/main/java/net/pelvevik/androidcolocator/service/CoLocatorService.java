package net.pelvevik.androidcolocator.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import java.util.Map;

import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.messaging.UserInputLocationMessage;

/**
 * This Service facilitates the scanning of Bluetooth beacons, Wi-FI access points and the
 * reporting of the location of these packets to the server.
 */
public class CoLocatorService extends Service
{
    public ServerConnector engine;

    // this is the binder that we use to communicate with activities
    public final IBinder binder = new LocalBinder();

    /**
     * LocalBinder returned to clients binding CoLocator's service.
     */
    public final class LocalBinder extends Binder {
        public CoLocatorService getService() {
            return CoLocatorService.this;
        }
    }

    /**
     * Helper to stop all of the service componant managers/scanners
     */
    public final void shutdown()
    {
        // Every engine part is checked for null because shutdown also runs from onCreate before
        // any engine exists, and a part may never have been built.
        if (engine != null) {
            if (engine.reconnector != null)
            {
                // The reconnector is stopped before the socket disconnects, so a dropped link is
                // not immediately reopened.
                engine.reconnector.cancelReconnect();
                engine.context.unregisterReceiver(engine.reconnector.receiver);
            }
            if (engine.idleReceiver != null)
            {
                engine.context.unregisterReceiver(engine.idleReceiver);
            }
            if (engine.socket != null)
            {
                engine.socket.disconnect();
            }
            if (engine.messageHandler != null && engine.messageHandler.getLooper() != null)
            {
                // Quitting the looper ends the handler thread; messages still queued on it are
                // discarded.
                engine.messageHandler.getLooper().quit();
            }
            if (engine.fusedLocationManager != null)
            {
                engine.fusedLocationManager.stopLocationUpdates();
            }
            if (engine.bluetoothScanner != null)
            {
                engine.bluetoothScanner.stop();
            }
            if (engine.wifiScanner != null)
            {
                AppLogger.log();
                engine.wifiScanner.stop();
                // The Wi-Fi scanner is stopped before it is released, and its handler looper is
                // quit last.
                engine.wifiScanner.release();
                if (engine.wifiScanner.handler != null
                        && engine.wifiScanner.handler.getLooper() != null) {
                    engine.wifiScanner.handler.getLooper().quit();
                }
            }
            if (engine.beaconAdvertiser != null)
            {
                AppLogger.log();
                engine.beaconAdvertiser.stopAllAdvertisements();
            }
        }
    }

    /**
     * Allow the client app to send a user's manual location update to our server.
     *
     * @param lat       the user's latitude
     * @param lng       the user's longitude
     * @param alt       the user's altitude
     * @param timestamp the time in UNIX timestamp
     */
    public final void sendUserLocation(double lat, double lng, double alt, long timestamp)
    {
        if (engine != null)
        {
            // The location is not sent directly; it is queued on the engine's handler under the
            // USER_LOCATION code. Nothing is sent while the engine is null.
            engine.enqueueMessage(Message.obtain(engine.messageHandler,
                    MessageType.USER_LOCATION.value, new UserInputLocationMessage.Builder()
                    .latitude(lat).longitude(lng).altitude(alt).timestamp(timestamp)
                    .build()));
        }
    }

    /**
     * Modify the update interval (in milliseconds).
     *
     * @param milliseconds the time between sending batches of packets to the server
     */
    public final void setUpdateInterval(long milliseconds)
    {
        if (engine != null)
        {
            // The value is stored as given, with no check for zero or negative intervals.
            engine.expiryTime = milliseconds;
        }
    }

    /**
     * Save a setting
     *
     * @param key the setting name
     * @param value the setting value
     */
    public final void saveSetting(String key, String value)
    {
        //update our internal copy
        engine.aliases.put(key, value);

        // put into the preferences file
        if (key != null && value != null) {
            // The in-memory map is updated even when the key or value is null, but only non-null
            // pairs cause a write to preferences.
            try {
                // Any exception from the preferences layer is only logged; the server update below
                // still runs.
                SharedPreferences pref = engine.context.getSharedPreferences("net.pelvevik.androidcolocator", Context.MODE_PRIVATE);
                for (Map.Entry<String, String> entry : engine.aliases.entrySet())
                {
                    // Every stored alias is written back, not only the new one, and each entry
                    // gets its own editor and apply, so the writes happen asynchronously.
                    pref.edit().putString(entry.getKey(), entry.getValue()).apply();
                }
            } catch (Exception e) {
                // log a warning if there is some issue with the preferences layer
                AppLogger.log();
            }
        }

        // if connected send to the server immediately
        if (engine.connected)
        {
            // The whole alias map is sent, not just the changed setting. When disconnected,
            // nothing is sent from here.
            engine.sendAliases(engine.aliases);
        }
    }

    /**
     * Activates location sharing, sending immediate packets as they scanned.
     * This is for survey mode.
     *
     * @param state enable or disable continuous location reporting
     */
    public final void setActive(boolean state)
    {
        if (engine != null)
        {
            // Survey mode is only a flag here; the engine decides how it changes reporting.
            engine.surveyMode = state;
        }
    }

    /**
     * Provide an IBinder to any clients binding CoLocator to their application
     *
     * @param intent the intent coming in from the client wanting to bind
     * @return the service's binder
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        AppLogger.log();
        // All clients receive the same binder instance.
        return binder;
    }

    /**
     * When the service is started from CoLocator's binding to a client, ensure that everything
     * is in a ready state by re-instantiating the engine
     */
    @Override
    public void onCreate()
    {
        AppLogger.log();

        // shutdown old erroneous services
        shutdown();

        // now start the engine again
        engine = new ServerConnector(getApplicationContext(), this);

        // Any previous engine is shut down before the new one is created, so two engines never
        // scan at once from this service.
        engine.start();
    }

    @Override
    public void onDestroy()
    {
        AppLogger.log();
        shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLogger.log();
        // Each start from the app (CoLocator.init) starts the location updates the server's settings
        // asked for, which wait until the location permission is granted.
        if (engine != null && engine.fusedLocationManager != null) {
            engine.fusedLocationManager.startLocationUpdates();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // builds a fresh engine.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        AppLogger.log();
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppLogger.log();
        super.onTaskRemoved(rootIntent);
    }
}
