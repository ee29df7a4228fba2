package com.bridania.master.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * One-off location lookup through the platform LocationManager: the freshest last known fix of
 * any provider, else a single update from the first enabled provider. Callers check the location
 * permission first; without it, or with no provider enabled, onError is called.
 */
public class LocationRequestUtil {

    public interface LocationCallback {
        void onRetrieved(Location location);

        void onError();
    }

    public static void requestLocationClient(Context context, final LocationCallback callback) {
        final LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            callback.onError();
            return;
        }
        try {
            Location best = null;
            // getProviders(true) lists only enabled providers. The newest fix among them wins
            // however old it is, and accuracy is not compared.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                callback.onRetrieved(best);
                return;
            }

            String provider = null;
            // Providers are tried in the order GPS, network, passive, and only the first enabled
            // one is asked.
            for (String candidate : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                if (manager.isProviderEnabled(candidate)) {
                    provider = candidate;
                    break;
                }
            }
            if (provider == null) {
                callback.onError();
                return;
            }
            // Results arrive on the main looper, so the callback may touch views. A single update
            // unregisters itself after one fix.
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onRetrieved(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                    // A provider switched off before it answers would never report a fix, so the
                    // request is dropped and onError is reported.
                    manager.removeUpdates(this);
                    callback.onError();
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // The manager calls throw this when the location permission is missing.
            callback.onError();
        }
    }
}
