/*
 * Stand-in for the device side of beacon scanning (not AltBeacon's code): with no Bluetooth LE
 * radio on the device, this BeaconManager takes the place of the library's scanning service. It
 * connects consumers at once, keeps the regions they monitor and range, and is told which beacons
 * are in range (beaconInRange, beaconOutOfRange). From that it gives the app's notifiers the events
 * the library would: entering and leaving monitored regions, and the ranged beacons of each
 * region being ranged. Everything else (parsers, scan periods, notifiers) is the library's own.
 */
package standin.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class StandInBeaconManager extends BeaconManager {

    private final Set<BeaconConsumer> bound = new CopyOnWriteArraySet<>();
    private final Set<Region> monitored = new CopyOnWriteArraySet<>();
    private final Set<Region> ranged = new CopyOnWriteArraySet<>();
    private final Set<Region> inside = new CopyOnWriteArraySet<>();
    private final List<Beacon> inRange = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean scheduledScanJobs;

    protected StandInBeaconManager(Context context) {
        super(context);
    }

    /** The application's one beacon manager, this stand-in. */
    public static BeaconManager getInstanceForApplication(Context context) {
        synchronized (BeaconManager.class) {
            if (!(sInstance instanceof StandInBeaconManager)) {
                // The library's scanning service is not used, so the manifest need not declare it.
                setManifestCheckingDisabled(true);
                sInstance = new StandInBeaconManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /** A beacon comes into range of the device. */
    public static void beaconInRange(Context context, Beacon beacon) {
        StandInBeaconManager manager = (StandInBeaconManager) getInstanceForApplication(context);
        if (!manager.inRange.contains(beacon)) {
            manager.inRange.add(beacon);
        }
        for (Region region : manager.monitored) {
            if (region.matchesBeacon(beacon)) {
                manager.enter(region);
            }
        }
        for (Region region : manager.ranged) {
            manager.range(region);
        }
    }

    /** A beacon goes out of range of the device. */
    public static void beaconOutOfRange(Context context, Beacon beacon) {
        StandInBeaconManager manager = (StandInBeaconManager) getInstanceForApplication(context);
        manager.inRange.remove(beacon);
        for (Region region : manager.inside) {
            // Exit fires as soon as the last matching beacon leaves; the library waits out its
            // region exit period first.
            if (manager.beaconsIn(region).isEmpty()) {
                manager.inside.remove(region);
                if (!manager.bound.isEmpty()) {
                    for (MonitorNotifier notifier : manager.getMonitoringNotifiers()) {
                        notifier.didExitRegion(region);
                        notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
                    }
                }
            }
        }
    }

    @Override
    public void bind(final BeaconConsumer consumer) {
        // As with the library's service, the connection is reported later on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bound.add(consumer)) {
                    consumer.onBeaconServiceConnect();
                }
            }
        });
    }

    @Override
    public void unbind(BeaconConsumer consumer) {
        bound.remove(consumer);
    }

    @Override
    public boolean isBound(BeaconConsumer consumer) {
        return bound.contains(consumer);
    }

    /** There are no scan jobs to schedule or cancel; the setting is only kept. */
    @Override
    public void setEnableScheduledScanJobs(boolean enabled) {
        scheduledScanJobs = enabled;
    }

    @Override
    public boolean getScheduledScanJobsEnabled() {
        return scheduledScanJobs;
    }

    @Override
    public void startMonitoringBeaconsInRegion(Region region) {
        monitored.add(region);
        if (!beaconsIn(region).isEmpty()) {
            enter(region);
        }
    }

    @Override
    public void stopMonitoringBeaconsInRegion(Region region) {
        monitored.remove(region);
        inside.remove(region);
    }

    @Override
    public Collection<Region> getMonitoredRegions() {
        return new ArrayList<>(monitored);
    }

    @Override
    public void startRangingBeaconsInRegion(final Region region) {
        ranged.add(region);
        // Ranged beacons arrive with the next scan, not during this call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                range(region);
            }
        });
    }

    @Override
    public void stopRangingBeaconsInRegion(Region region) {
        ranged.remove(region);
    }

    @Override
    public Collection<Region> getRangedRegions() {
        return new ArrayList<>(ranged);
    }

    private void enter(Region region) {
        if (inside.add(region) && !bound.isEmpty()) {
            for (MonitorNotifier notifier : getMonitoringNotifiers()) {
                notifier.didEnterRegion(region);
                notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
            }
        }
    }

    private void range(Region region) {
        List<Beacon> beacons = beaconsIn(region);
        // The library reports ranging every scan cycle, empty lists included; here it reports only
        // when a beacon arrives or ranging starts, and never an empty list.
        if (ranged.contains(region) && !beacons.isEmpty() && !bound.isEmpty()) {
            for (RangeNotifier notifier : getRangingNotifiers()) {
                notifier.didRangeBeaconsInRegion(beacons, region);
            }
        }
    }

    private List<Beacon> beaconsIn(Region region) {
        List<Beacon> beacons = new ArrayList<>();
        for (Beacon beacon : inRange) {
            if (region.matchesBeacon(beacon)) {
                beacons.add(beacon);
            }
        }
        return beacons;
    }
}
