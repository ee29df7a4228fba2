/*
 * Keeps one process-wide client that starts and binds the positioning service and relays app calls
 * to it. Until ServiceLink reports the binding, the setters only record their values in fields,
 * and on connection the recorded expiry, survey mode, aliases and locations are replayed to the
 * service. An optional expiry date arms an alarm whose broadcast tears everything down through
 * destroy.
 */
package net.pelvevik.androidcolocator;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.pelvevik.androidcolocator.service.CoLocatorService;
import net.pelvevik.androidcolocator.util.AlarmAction;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.LogTag;

public class CoLocator {
    /**
     * Set by init and returned by instance(); null until init runs.
     */
    public static CoLocator sharedInstance = null;
    public static boolean debugEnabled;

    public final ServiceLink serviceLink = new ServiceLink();
    public final ExpiryReceiver expiryReceiver = new ExpiryReceiver();

    /**
     * Aliases and locations are not cleared here after they are sent, so every entry is sent again
     * on each new service connection.
     */
    public final Map<String, String> aliases = new HashMap<>();
    public final List<UserLocation> locations = new ArrayList<>();
    /**
     * Null means not set; otherwise the expiry in epoch milliseconds, replayed to the service on
     * connection.
     */
    public Long expiryTime;
    /**
     * Null means survey mode was never chosen, so nothing is sent to the service for it.
     */
    public Boolean surveyMode;

    public CoLocatorService service;
    /**
     * True only between onServiceConnected and onServiceDisconnected; gates the direct calls on
     * service.
     */
    public boolean connected;

    public final Application application;

    public static CoLocator instance() {
        return sharedInstance;
    }

    /**
     * Initialise CoLocator for the given customer
     *
     * @param application Current application instance
     * @param customer    The customer code
     */
    public static void init(Application application, String customer) {
        // The customer code becomes the leading label of the host name, with port 443 and path
        // /socket, and is also passed as the app secret.
        init(application, customer + ".positioning.example:443/socket", customer);
    }

    /**
     * Initialise CoLocator with full control over server hostname and path
     *
     * @param application Current application instance
     * @param hostName    The hostname and path of the WebSocket server to use
     *                    Must not include protocol
     * @param appSecret   Application secret, appended to the server path
     */
    public static void init(Application application, String hostName, String appSecret) {
        sharedInstance = new CoLocator(application);
        // Each check throws SecurityException for the first permission not granted, which stops
        // init before the URI is saved or the service is started.
        checkPermission(application, "android.permission.INTERNET");
        checkPermission(application, "android.permission.ACCESS_NETWORK_STATE");
        checkPermission(application, "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
        checkPermission(application, "android.permission.BLUETOOTH");
        checkPermission(application, "android.permission.BLUETOOTH_ADMIN");
        checkPermission(application, "android.permission.ACCESS_WIFI_STATE");
        checkPermission(application, "android.permission.CHANGE_WIFI_STATE");
        // A colocator.url system property, when set, replaces the wss URI built from host name and
        // secret; the result is saved asynchronously to the shared preference file.
        sharedInstance.putSetting(LogTag.URI.toString(), System.getProperty("colocator.url", "wss://" + hostName + "/" + appSecret));

        // startService keeps the service running beyond the binding, while bindService with
        // BIND_AUTO_CREATE delivers the binder to serviceLink; Android throws
        // IllegalStateException when a service may not be started, such as from the background,
        // and that case is only logged.
        try {
            Intent intent = new Intent(application, CoLocatorService.class);
            application.startService(intent);
            application.bindService(intent, sharedInstance.serviceLink, Context.BIND_AUTO_CREATE);
        } catch (IllegalStateException e) {
            AppLogger.log();
        }
    }

    public CoLocator(Application application) {
        this.application = application;
    }

    public static void checkPermission(Application application, String permission) {
        if (application.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("Permission " + permission + " is required");
    }

    /**
     * Get if debug is set to true.
     *
     * @return true if debugging enabled, false otherwise
     */
    public static boolean isDebugging() {
        return debugEnabled;
    }

    /**
     * Switch debugging on and off
     *
     * @param debugging Boolean to switch debugging on and off
     */
    public static void setDebugging(boolean debugging) {
        debugEnabled = debugging;
    }

    /**
     * Get deviceID for this device
     *
     * @return Device ID of phone, or an empty string if not known
     */
    public String getDeviceId() {
        // Returns an empty string both before the service is bound and while its engine has no ID
        // yet.
        UUID deviceId = null;

        if (service != null) {
            deviceId = service.engine.deviceId;
        }

        if (deviceId == null) {
            return "";
        }

        return deviceId.toString();
    }

    /**
     * Store the notification information for the service
     *
     * @param channelId Notification channel ID, only stored when not null
     */
    public static void setServiceNotificationInfo(Application application, String text, int icon,
                                                  String channelId) {
        // Uses commit, which writes synchronously, unlike putSetting's apply, so the values are
        // stored when this returns.
        SharedPreferences settings = application.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LogTag.NOTIFICATION_TEXT.toString(), text);
        editor.putInt(LogTag.NOTIFICATION_ICON.toString(), icon);
        if (channelId != null) {
            editor.putString(LogTag.NOTIFICATION_CHANNEL_ID.toString(), channelId);
        }
        editor.commit();
    }

    public void destroy() {
        // unbindService throws IllegalArgumentException when the link is not bound, for example on
        // a second destroy, so that case is ignored.
        try {
            application.unbindService(serviceLink);
        } catch (IllegalArgumentException e) {
        }

        Intent intent = new Intent(application, CoLocatorService.class);
        application.stopService(intent);

        try {
            application.unregisterReceiver(expiryReceiver);
        } catch (IllegalArgumentException e) {
            // This is OK - either we never set a timer, or it has already fired (causing us to re-unregister)
        }
    }

    /**
     * Each location is recorded first so it can be replayed; when connected it is also sent at
     * once, and will be sent again on a later reconnection.
     */
    public void sendUserLocation(double latitude, double longitude, double altitude, long timestamp) {
        locations.add(new UserLocation(latitude, longitude, altitude, timestamp));
        if (connected) {
            service.sendUserLocation(latitude, longitude, altitude, timestamp);
        }
    }

    public void setAlias(String deviceId, String alias) {
        aliases.put(deviceId, alias);
        if (connected) {
            service.saveSetting(deviceId, alias);
        }
    }

    public void setExpiryTime(Date expiryTime) {
        // The wall-clock expiry becomes a delay, and a past date gives zero so the alarm fires at
        // once; e.g. a date 5 minutes ahead gives 300000, scheduled at elapsedRealtime() + 300000.
        long delay = expiryTime.getTime() - System.currentTimeMillis();
        if (delay < 0) {
            delay = 0;
        }

        // Setup expiry timer
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        IntentFilter filter = new IntentFilter(AlarmAction.EXPIRE.toString());
        Intent intent = new Intent(AlarmAction.EXPIRE.toString());
        application.registerReceiver(expiryReceiver, filter);
        // Request code 0 with the same action yields the same PendingIntent each time, so a later
        // call replaces the earlier alarm rather than adding one.
        PendingIntent pending = PendingIntent.getBroadcast(application, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pending);

        // Keep track of value set
        this.expiryTime = expiryTime.getTime();

        if (connected) {
            service.setUpdateInterval(expiryTime.getTime());
        }
    }

    public void setSurveyMode(boolean surveyMode) {
        this.surveyMode = surveyMode;
        if (connected) {
            service.setActive(surveyMode);
        }
    }

    private void putSetting(String key, String value) {
        SharedPreferences settings = application.getSharedPreferences(LogTag.PREFERENCE_FILE.toString(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public final class ServiceLink implements ServiceConnection {
        public final void onServiceConnected(ComponentName className,
                                             IBinder service) {
            // The cast works only when the binder comes from a CoLocatorService running in this
            // process.
            CoLocatorService.LocalBinder binder = (CoLocatorService.LocalBinder) service;
            CoLocator.this.service = binder.getService();
            // Stored settings are applied before connected is set, and queued aliases and
            // locations are replayed after, so values set before binding reach the new service.
            if (expiryTime != null) {
                CoLocator.this.service.setUpdateInterval(expiryTime);
            }
            if (surveyMode != null) {
                CoLocator.this.service.setActive(surveyMode);
            }
            connected = true;

            if (!aliases.isEmpty()) {
                for (Map.Entry<String, String> entry : aliases.entrySet()) {
                    CoLocator.this.service.saveSetting(entry.getKey(), entry.getValue());
                }
            }

            if (!locations.isEmpty()) {
                for (UserLocation userLocation : locations) {
                    CoLocator.this.service.sendUserLocation(userLocation.latitude, userLocation.longitude, userLocation.altitude, userLocation.timestamp);
                }
            }
        }

        public final void onServiceDisconnected(ComponentName className) {
            // The service field keeps the old reference; only the flag stops the setters from
            // calling it until the next connection replays everything.
            connected = false;
        }
    }

    public final class ExpiryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            AppLogger.log();
            // Expiry unbinds and stops the service and unregisters this receiver.
            CoLocator.this.destroy();
        }
    }

    /**
     * Holds the arguments of one sendUserLocation call for replay.
     */
    public final class UserLocation {
        public double latitude;
        public double longitude;
        public double altitude;
        public long timestamp;

        public UserLocation(double latitude, double longitude, double altitude, long timestamp) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;
            this.timestamp = timestamp;
        }
    }
}
