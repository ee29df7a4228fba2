/*
 * Shared failure callback for clearing locations; it ignores the exception and changes no state.
 */
package app.proximity.geofence.tasks;

import com.google.android.gms.tasks.OnFailureListener;

public final class ClearLocationsFailureListener implements OnFailureListener {
    public static final ClearLocationsFailureListener INSTANCE = new ClearLocationsFailureListener();

    @Override
    public final void onFailure(Exception e) {
    }
}
