/*
 * Keeps an in-memory list of GeoNotification entries built from rules and registers them with the
 * geofencing client in one request. Every request uses a single cached broadcast PendingIntent.
 * Callers add rules with addRule and then call registerGeofences. With more than 100 entries,
 * registerGeofences first asks the fused location provider for the last location and hands the
 * result to LocationSortCompleteListener; otherwise it calls addGeofences directly. bind sets the
 * bound flag, and unBind clears it and also asks the client to remove every geofence registered
 * under the shared PendingIntent.
 */
package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Rule;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import app.proximity.geofence.tasks.ClearLocationsFailureListener;
import app.proximity.geofence.tasks.ClearLocationsSuccessListener;
import app.proximity.geofence.tasks.LocationSortCompleteListener;
import app.proximity.geofence.tasks.LocationSortFailureListener;
import app.proximity.geofence.tasks.NoOpSuccessListener;

import standin.location.StandInGeofencingClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeofenceManager {
    public Context context;
    public GeofencingClient geofencingClient;
    public boolean bound;
    public PendingIntent geofencePendingIntent;
    /**
     * Filled by addRule and read by addGeofences; addRule skips an entry that contains() already
     * finds in the list.
     */
    public List<GeoNotification> geoNotifications;

    public GeofenceManager(Context context) {
        this.context = context;
        geoNotifications = new ArrayList<>();
        // No Google Play services here: the stand-in device side keeps and triggers the geofences.
        geofencingClient = new StandInGeofencingClient(context);
    }

    public boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
    }

    /**
     * Converts every entry to a Geofence and sends them all in one request. With an empty list it
     * returns before building a request, so nothing reaches the client.
     */
    public final void addGeofences() {
        ArrayList<Geofence> geofences = new ArrayList<>();

        for (GeoNotification geoNotification : geoNotifications) {
            Geofence geofence = geoNotification.toGeofence();
            geofences.add(geofence);
        }

        if (geofences.isEmpty()) {
            return;
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the client report an enter transition at once for any fence
        // the device is already inside when it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofences);
        // Success is ignored and failures go to LocationSortFailureListener. removeAllRules uses
        // the same PendingIntent, so its removal targets these fences.
        geofencingClient.addGeofences(builder.build(), getGeofencePendingIntent(context))
                .addOnSuccessListener(NoOpSuccessListener.INSTANCE)
                .addOnFailureListener(LocationSortFailureListener.INSTANCE);
    }


    /**
     * Above 100 entries the fences are not added here. The last known location is requested, and
     * LocationSortCompleteListener receives this manager so it can work with this list. If
     * location permission is missing, the exception is swallowed and nothing is registered.
     */
    public void registerGeofences() {
        if (geoNotifications.size() > 100) {
            try {
                FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
                fusedLocationProviderClient.getLastLocation()
                        .addOnCompleteListener(new LocationSortCompleteListener(this));
            } catch (SecurityException unlikely) {
                // Lost location permission.
            }
        } else {
            addGeofences();
        }
    }

    /**
     * Orders GeoNotification objects by straight-line distance from the given location. Example:
     * entries 120 m and 45 m away give (int)(120 - 45) = 75, so the 45 m entry sorts first. If
     * either argument is null, the result is 0.
     */
    public class DistanceComparator implements Comparator {
        public Location location;

        public DistanceComparator(Location location) {
            this.location = location;
        }

        @Override
        public int compare(Object o1, Object o2) {
            GeoNotification geo1 = (GeoNotification) o1;
            GeoNotification geo2 = (GeoNotification) o2;

            int compareResult = 0;
            if (geo1 != null && geo2 != null) {
                Geofence geofence1 = geo1.toGeofence();
                Geofence geofence2 = geo2.toGeofence();
                // The request id only names the Location's provider; the coordinates come from
                // mLat and mLon.
                Location location1 = new Location(geofence1.getRequestId());
                location1.setLatitude(geo1.mLat);
                location1.setLongitude(geo1.mLon);
                Location location2 = new Location(geofence2.getRequestId());
                location2.setLatitude(geo2.mLat);
                location2.setLongitude(geo2.mLon);
                compareResult = (int)(location.distanceTo(location1)-location.distanceTo(location2));
            }
            return compareResult;
        }
    }

    /**
     * Creates one broadcast PendingIntent aimed at GeofenceBroadcastReceiver and caches it. Later
     * calls return the cached one, even when a different Context is passed.
     */
    public final PendingIntent getGeofencePendingIntent(Context context) {
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching broadcast intent and
        // replaces its extras. It stays mutable so that the geofencing event can be filled in.
        geofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, android.os.Build.VERSION.SDK_INT >= 31
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    public void addRule(Rule rule) {
        // Only Rule.Mode.entry sets the entry flag; every other mode gives false. The remaining
        // constructor arguments are the same for every rule.
        boolean entry = (rule.mode == Rule.Mode.entry);
        GeoNotification geoNotification = new GeoNotification(rule.id, (long) rule.radius, "", 0L, 0L, 0, 1L,
                Integer.MAX_VALUE, 0, entry, rule.latitude, rule.longitude);

        if (!geoNotifications.contains(geoNotification)) {
            geoNotifications.add(geoNotification);
        }
    }

    /**
     * Removal is asynchronous. On success ClearLocationsSuccessListener gets this manager, and
     * failures go to ClearLocationsFailureListener. geoNotifications is not touched here.
     */
    public void removeAllRules() {
        geofencingClient.removeGeofences(getGeofencePendingIntent(context))
                .addOnSuccessListener(new ClearLocationsSuccessListener(this))
                .addOnFailureListener(ClearLocationsFailureListener.INSTANCE);
    }

    public boolean isBound() {
        return bound;
    }

    public void bind() {
        bound = true;
    }

    /**
     * The flag is cleared before the removal request is sent.
     */
    public void unBind() {
        bound = false;
        removeAllRules();
    }
}
