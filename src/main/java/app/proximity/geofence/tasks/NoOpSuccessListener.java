/*
 * Shared success callback for tasks whose result is not needed; it accepts any result and ignores
 * it.
 */
package app.proximity.geofence.tasks;

import com.google.android.gms.tasks.OnSuccessListener;

public final class NoOpSuccessListener implements OnSuccessListener {

    public static final NoOpSuccessListener INSTANCE = new NoOpSuccessListener();

    @Override
    public final void onSuccess(Object o) {
        // do nothing
    }
}
