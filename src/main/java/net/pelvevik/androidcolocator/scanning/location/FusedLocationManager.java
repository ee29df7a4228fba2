package net.pelvevik.androidcolocator.scanning.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import net.pelvevik.androidcolocator.server.ServerConnector;
import net.pelvevik.androidcolocator.util.AlarmAction;
import net.pelvevik.androidcolocator.util.AppLogger;
import net.pelvevik.androidcolocator.util.ControlMessage;
import net.pelvevik.androidcolocator.util.MessageType;
import net.pelvevik.androidcolocator.util.TimeUtils2;
import net.pelvevik.androidcolocator.scanning.ScanController;
import net.pelvevik.androidcolocator.messaging.AndroidGeoSettings;
import net.pelvevik.androidcolocator.messaging.LocationMessage;

import standin.location.StandInFusedLocationProviderClient;

public final class FusedLocationManager implements Handler.Callback, ScanController {

    public final ServerConnector hub;
    public final Handler handler;
    public final Context context;
    public AndroidGeoSettings settings;
    public final FusedLocationProviderClient locationClient;
    public PendingIntent pendingIntent;
    public LocationReceiver receiver;

    public FusedLocationManager(Context context, ServerConnector hub) {
        handler = new Handler(this);
        this.context = context;
        this.hub = hub;
        hub.addListener(this);

        // No Google Play services location process here: the stand-in device side delivers the fixes.
        locationClient = new StandInFusedLocationProviderClient(context);

        Intent intent = new Intent(AlarmAction.GEO.toString());
        intent.setPackage(context.getPackageName());
        // The pending intent targets this package only, and the receiver is registered as not
        // exported. Only this app's own broadcasts for this action reach the receiver.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, android.os.Build.VERSION.SDK_INT >= 31
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT);
        receiver = new LocationReceiver();

        // This returns early until permission is granted and settings have been received.
        startLocationUpdates();
    }

    @Override
    public final Handler getHandler() {
        return handler;
    }

    @Override
    public final void stop() {
        stopLocationUpdates();
    }

    public final void stopLocationUpdates() {
        // Removing updates needs location permission. If permission was revoked, only the receiver
        // is unregistered.
        if (pendingIntent != null && hasLocationPermission()) {
            AppLogger.debug();
            locationClient.removeLocationUpdates(pendingIntent);
        }
        // The receiver may never have been registered, for example when stop is called before any
        // valid settings arrive. The exception from unregistering is swallowed for that case.
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
    }

    public final void startLocationUpdates() {
        if (!hasLocationPermission()) {
            return;
        }

        // Updates start only after a settings message supplies a priority. On the call from the
        // constructor, settings is still null, so nothing is requested until GEO_SETTINGS_MESSAGE
        // is handled.
        boolean validSettings = settings != null && settings.priority != null;

        if (!validSettings) {
            AppLogger.debug();
            return;
        }

        try {
            // Updates and the receiver are torn down first, so a repeated start only re-registers.
            // Without this, the same receiver would be registered twice and the old request would
            // stay active.
            stopLocationUpdates();

            IntentFilter filter = new IntentFilter(AlarmAction.GEO.toString());
            if (android.os.Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);

            AppLogger.debug();

            @SuppressWarnings("MissingPermission")
            Task<Void> updatesTask = locationClient.requestLocationUpdates(createLocationRequest(), pendingIntent);
            updatesTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    AppLogger.debug();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    AppLogger.error();
                }
            }).addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object o) {
                    AppLogger.debug();
                }
            });

        } catch (SecurityException e) {
            AppLogger.debug();
        }
    }

    public final boolean hasLocationPermission() {
        // Both fine and coarse permission are required. Having coarse alone counts as no
        // permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * This must only be called with non-null settings and priority, as checked in
     * startLocationUpdates. Unset optional fields keep the request defaults, except the interval,
     * which falls back to 0 for updates as often as available.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = new LocationRequest();

        if (settings.minDistance != null) {
            locationRequest.setSmallestDisplacement(settings.minDistance);
        }

        if (settings.minTime != null) {
            locationRequest.setInterval(settings.minTime);
        } else {
            locationRequest.setInterval(0);
        }

        if (settings.batchTime != null) {
            locationRequest.setMaxWaitTime(settings.batchTime);
        }

        // A priority value not listed here leaves the request's default priority.
        switch (settings.priority) {
            case HIGH_ACCURACY:
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                break;

            case BALANCED_POWER_ACCURACY:
                locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                break;

            case LOW_POWER:
                locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                break;

            case NO_POWER:
                locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
                break;

            default:
                break;
        }

        return locationRequest;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == ControlMessage.GEO_SETTINGS_MESSAGE.value) {
            AppLogger.debug();

            // New settings replace the old ones completely, and updates restart with them. A null
            // object here leaves updates stopped, because the validity check fails after the stop
            // inside startLocationUpdates is skipped.
            settings = (net.pelvevik.androidcolocator.messaging.AndroidGeoSettings) msg.obj;

            startLocationUpdates();

        } else if (msg.what == ControlMessage.STOP_GEO.value ||
                msg.what == ControlMessage.STOP_ALL.value) {
            stopLocationUpdates();
        }

        // Every message counts as handled, including ones this class ignores.
        return true;
    }

    public final class LocationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The broadcast arrives on the receiver's thread. Posting to the handler keeps
            // location processing on the same thread as settings changes and stop requests.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    if (intent == null) {
                        AppLogger.debug();
                        return;
                    }

                    if (LocationResult.hasResult(intent)) {
                        LocationResult result = LocationResult.extractResult(intent);
                        if (result != null) {
                            for (Location location : result.getLocations()) {
                                // Locations are dropped, not queued, while the hub has no message
                                // handler. A batched result can hold several locations, and each
                                // one becomes a separate LOCATION message.
                                if (hub.messageHandler != null && location != null) {
                                    // Age of the fix in milliseconds
                                    long latency = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;
                                    LocationMessage.Builder builder = new LocationMessage.Builder()
                                            .latitude(location.getLatitude())
                                            .longitude(location.getLongitude())
                                            .altitude(location.getAltitude())
                                            .horizontalAccuracy((double) location.getAccuracy())
                                            .speed((double) location.getSpeed())
                                            .timestamp(TimeUtils2.currentTime(FusedLocationManager.this.context) - latency)
                                            .course((double) location.getBearing());

                                    builder.isMockLocation(location.isFromMockProvider());

                                    hub.messageHandler.dispatchMessage(Message.obtain(hub.messageHandler, MessageType.LOCATION.value, builder.build()));
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}
