/*
 * Stand-in for the device side of geofencing (not Google's code): with no Google Play services
 * location process on the device, this GeofencingClient keeps the geofences the app registers and
 * the device's position. When the position moves into or out of a registered geofence (moveTo), or
 * a geofence is added with an initial enter trigger while the device is inside it, it sends the
 * app's PendingIntent the geofencing event Play services would send: the transition, the
 * triggering geofences and the location, in the extras GeofencingEvent.fromIntent reads.
 */
package standin.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StandInGeofencingClient extends GeofencingClient {

    /** The geofences registered on this device, with the intent each reports to. */
    private static final List<Fence> fences = new ArrayList<>();
    private static Location position;

    private final Context context;

    public StandInGeofencingClient(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    @Override
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        List<Fence> entered = new ArrayList<>();
        synchronized (fences) {
            for (Geofence geofence : request.getGeofences()) {
                remove(geofence.getRequestId(), null);
                Fence fence = new Fence(geofence, pendingIntent);
                // No cap and no expiry here; Play services refuses more than 100 geofences per app
                // and drops expired ones.
                fences.add(fence);
                fence.inside = position != null && fence.contains(position);
                // Dwell never fires here, nor INITIAL_TRIGGER_DWELL, unlike Play services.
                if (fence.inside && (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && (fence.transitions & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(fence);
                }
            }
        }
        deliver(context, Geofence.GEOFENCE_TRANSITION_ENTER, entered, position);
        // Always succeeds; Play services fails the task when location is off.
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (fences) {
            remove(null, pendingIntent);
        }
        return Tasks.forResult(null);
    }

    @Override
    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (fences) {
            for (String requestId : requestIds) {
                remove(requestId, null);
            }
        }
        return Tasks.forResult(null);
    }

    /**
     * Moves the device to a position: each registered geofence it enters or leaves gets the enter
     * or exit event it asked for.
     */
    public static void moveTo(Context context, double latitude, double longitude) {
        Location location = new Location("standin");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        List<Fence> entered = new ArrayList<>();
        List<Fence> exited = new ArrayList<>();
        synchronized (fences) {
            position = location;
            for (Fence fence : fences) {
                boolean inside = fence.contains(location);
                // Events fire at once on each move; the geofence's notification responsiveness,
                // which lets Play services delay them, is ignored.
                if (inside != fence.inside) {
                    fence.inside = inside;
                    int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((fence.transitions & transition) != 0) {
                        (inside ? entered : exited).add(fence);
                    }
                }
            }
        }
        deliver(context, Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
        deliver(context, Geofence.GEOFENCE_TRANSITION_EXIT, exited, location);
    }

    /** Forgets every geofence and the position, as a restarted device would. */
    public static void reset() {
        synchronized (fences) {
            fences.clear();
            position = null;
        }
    }

    private static void remove(String requestId, PendingIntent pendingIntent) {
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence fence = it.next();
            if ((requestId != null && requestId.equals(fence.geofence.getRequestId()))
                    || (pendingIntent != null && pendingIntent.equals(fence.pendingIntent))) {
                it.remove();
            }
        }
    }

    /** Sends one event per PendingIntent, naming all of its geofences that made the transition. */
    private static void deliver(Context context, int transition, List<Fence> triggered, Location location) {
        while (!triggered.isEmpty()) {
            PendingIntent pendingIntent = triggered.get(0).pendingIntent;
            ArrayList<byte[]> geofences = new ArrayList<>();
            for (Iterator<Fence> it = triggered.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (fence.pendingIntent.equals(pendingIntent)) {
                    geofences.add(fence.bytes);
                    it.remove();
                }
            }
            Intent event = new Intent();
            event.putExtra("com.google.android.location.intent.extra.transition", transition);
            event.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
            event.putExtra("com.google.android.location.intent.extra.triggering_location", location);
            try {
                pendingIntent.send(context, 0, event);
            } catch (PendingIntent.CanceledException e) {
                // The app no longer listens for this geofence.
            }
        }
    }

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final byte[] bytes;
        double latitude;
        double longitude;
        float radius;
        int transitions;
        boolean inside;

        Fence(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.bytes = SafeParcelableSerializer.serializeToBytes((SafeParcelable) geofence);
            // The geofence's own parcel fields: 4 latitude, 5 longitude, 6 radius, 7 transitions.
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                int end = SafeParcelReader.validateObjectHeader(parcel);
                while (parcel.dataPosition() < end) {
                    int header = SafeParcelReader.readHeader(parcel);
                    switch (SafeParcelReader.getFieldId(header)) {
                        case 4: latitude = SafeParcelReader.readDouble(parcel, header); break;
                        case 5: longitude = SafeParcelReader.readDouble(parcel, header); break;
                        case 6: radius = SafeParcelReader.readFloat(parcel, header); break;
                        case 7: transitions = SafeParcelReader.readInt(parcel, header); break;
                        default: SafeParcelReader.skipUnknownField(parcel, header);
                    }
                }
            } finally {
                parcel.recycle();
            }
        }

        boolean contains(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), distance);
            return distance[0] <= radius;
        }
    }
}
