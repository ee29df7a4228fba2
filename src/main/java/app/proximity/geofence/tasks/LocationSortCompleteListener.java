/*
 * Completion callback for a location task: it sorts the manager's geoNotifications with a
 * DistanceComparator built around the result location, trims the list, then calls addGeofences.
 */
package app.proximity.geofence.tasks;

import android.location.Location;

import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Collections;

public final class LocationSortCompleteListener implements OnCompleteListener {
    public final GeofenceManager geofenceManager;

    public LocationSortCompleteListener(GeofenceManager geofenceManager) {
        this.geofenceManager = geofenceManager;
    }

    @Override
    public final void onComplete(Task task) {
        // A failed task or a null location skips every step, so the list stays unsorted and no
        // geofences are added.
        if (task.isSuccessful() && task.getResult() != null) {
            // nearest geofences first, then keep at most 99 of them
            Collections.sort(geofenceManager.geoNotifications, geofenceManager.new DistanceComparator((Location) task.getResult()));
            // Example: 150 entries give end 99, exactly 100 also give 99, and 40 entries give end
            // 40.
            int end = geofenceManager.geoNotifications.size() >= 100 ? 99 : geofenceManager.geoNotifications.size();
            geofenceManager.geoNotifications = geofenceManager.geoNotifications.subList(0, end);
            geofenceManager.addGeofences();
        }
    }
}
