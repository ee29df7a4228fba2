/*
 * Success callback for clearing locations that resets the manager's geoNotifications to an empty
 * list.
 */
package app.proximity.geofence.tasks;

import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public final class ClearLocationsSuccessListener implements OnSuccessListener {
    public final GeofenceManager geofenceManager;

    public ClearLocationsSuccessListener(GeofenceManager geofenceManager) {
        this.geofenceManager = geofenceManager;
    }

    @Override
    public final void onSuccess(Object o) {
        // A new list is assigned, so any earlier reference to the old list still sees the old
        // entries.
        geofenceManager.geoNotifications = new ArrayList<>();
    }
}
