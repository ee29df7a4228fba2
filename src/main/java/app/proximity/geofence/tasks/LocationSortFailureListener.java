/*
 * Shared failure callback for the location sort task that ignores the exception and changes no
 * state.
 */
package app.proximity.geofence.tasks;

import com.google.android.gms.tasks.OnFailureListener;

public final class LocationSortFailureListener implements OnFailureListener {

    public static final LocationSortFailureListener INSTANCE = new LocationSortFailureListener();

    @Override
    public final void onFailure(Exception e) {
    }
}
