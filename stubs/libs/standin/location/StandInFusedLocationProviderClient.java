/*
 * Stand-in for the device side of fused location (not Google's code): with no Google Play services
 * location process on the device, this FusedLocationProviderClient takes the fixes of the device's
 * GPS provider (android.location.LocationManager) for each request and sends each fix to the
 * request's PendingIntent, as Play services would: a LocationResult in the extra that
 * LocationResult.extractResult reads.
 */
package standin.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StandInFusedLocationProviderClient extends FusedLocationProviderClient {

    /** The device's location requests: the listener on the GPS provider that serves each PendingIntent. */
    private static final Map<PendingIntent, LocationListener> requests = new HashMap<>();

    private final Context context;

    public StandInFusedLocationProviderClient(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        removeLocationUpdates(pendingIntent);
        LocationListener listener = location -> {
            try {
                pendingIntent.send(context, 0, new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                        LocationResult.create(Collections.singletonList(location))));
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(pendingIntent);
            }
        };
        // Only GPS fixes are used and the request's priority and fastest interval are ignored;
        // Play services fuses several sources.
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                request.getSmallestDisplacement(), listener, Looper.getMainLooper());
        synchronized (requests) {
            requests.put(pendingIntent, listener);
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        LocationListener listener;
        synchronized (requests) {
            listener = requests.remove(pendingIntent);
        }
        if (listener != null) locationManager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
