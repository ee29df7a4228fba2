/*
 * Runs beacon proximity detection for beacon-type rules and reports region entries and exits to
 * ProximityManager. init creates one shared instance, and moveToForeground and moveToBackground
 * both go through configureScanning, which sets the parser and timing, optionally turns on a
 * foreground-service notification, and then binds. Binding makes the library call
 * onBeaconServiceConnect, which installs the notifiers and then calls updateRules to register one
 * monitored region per rule. Entering a region starts ranging; the first matching beacon ranged
 * triggers the rule with its signal strength and stops ranging, while an exit triggers the rule
 * with false and stops ranging.
 */
package com.bridania.master.proximity.manager.beacon;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.NotificationChannelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

import standin.beacon.StandInBeaconManager;

public class FestBeaconManager implements BeaconConsumer {
    /**
     * Id of the ongoing notification shown while scanning runs as a foreground service.
     */
    public static final int NOTIFICATION_ID = 753;

    /**
     * Regions built from the current rules; removeAllRules and configureScanning replace it with
     * an empty list, and updateRules uses it to skip duplicate regions within one pass.
     */
    public List<Region> regions;
    public BeaconManager beaconManager;
    public Context context;

    /**
     * Static guard that makes a nested or overlapping updateRules call return at once while a pass
     * is running.
     */
    public static boolean updatingRules;
    /**
     * Shared instance, null until init runs; init never replaces it once it is set.
     */
    public static FestBeaconManager instance;

    /**
     * Constructor that sets the context and the beacon manager.
     *
     * @param context context to reference
     */
    public FestBeaconManager(final Context context) {
        this.context = context;
        // The library keeps one manager per application, so every instance of this class drives
        // the same scanner.
        // No Bluetooth LE radio here: the stand-in device side reports the beacons in range.
        this.beaconManager = StandInBeaconManager.getInstanceForApplication(getApplicationContext());
    }

    /**
     * Returns instance of FestBeaconManager, null unless initialized via init(Context context)
     * @return FestBeaconManager instance
     */
    public static FestBeaconManager getInstance() {
        return instance;
    }

    /**
     * Initialization of instance
     * @param context app's context for this to reference
     */
    public static void init(final Context context) {
        // Only the first call creates the instance, so the context passed on that first call is
        // the one kept.
        if (instance == null) {
            instance = new FestBeaconManager(context);
        }
    }

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection serviceConnection, final int mode) {
        return getApplicationContext().bindService(intent, serviceConnection, mode);
    }

    /**
     * @return the context this manager was created with
     */
    @Override
    public Context getApplicationContext() {
        return context;
    }

    /**
     * Rebinds the beacon manager without foreground service scanning
     */
    public void moveToBackground() {
        configureScanning(false);
    }

    /**
     * Rebinds the beacon manager with foreground service scanning and its notification
     */
    public void moveToForeground() {
        configureScanning(true);
    }


    @Override
    public void onBeaconServiceConnect() {
        // Clearing the existing notifiers first keeps a rebind from adding a second set of
        // callbacks, which would trigger each rule twice.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.removeAllRangeNotifiers();
        beaconManager.addMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                    // Monitoring only reports presence in a region, so ranging is started here to
                    // get individual beacons and their signal strength.
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didExitRegion(Region region) {
                // The region's unique id is the rule id set in updateRules; exits pass 0 as the
                // signal strength.
                ProximityManager.getInstance().triggerRule(region.getUniqueId(), false, 0);

                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {

            }
        });

        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                if (beacons.size() > 0) {
                    // Only the first beacon that matches the region is used, and ranging is then
                    // stopped, so the rule fires once per entry rather than on every ranging
                    // cycle.
                    for (Beacon beacon : beacons) {
                        if (!region.matchesBeacon(beacon)) { continue; }

                        ProximityManager.getInstance().triggerRule(region.getUniqueId(), true, beacon.getRssi());

                        try {
                            beaconManager.stopRangingBeaconsInRegion(region);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                }
            }
        });

        // Now that the scanner is bound, the beacon rules can be monitored.
        updateRules();
    }

    /**
     * Remove regions
     */
    public void removeAllRules() { regions = new ArrayList<>(); }

    /**
     * Stop and shutdown Beacon Manager
     */
    public void stop() {
        // Clears the regions and notifiers before unbinding and leaves foreground-service scanning
        // off, so configureScanning must run again before scanning resumes.
        removeAllRules();

        beaconManager.removeAllMonitorNotifiers();
        beaconManager.removeAllRangeNotifiers();

        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }

        beaconManager.disableForegroundServiceScanning();
    }

    @Override
    public void unbindService(final ServiceConnection serviceConnection) {
        getApplicationContext().unbindService(serviceConnection);
    }

    /**
     * Updates Rules to scan for, adding from Rules Model if correct type and not already added
     */
    public void updateRules() {
        // Does nothing until the scanner is bound; onBeaconServiceConnect calls this again once
        // binding completes.
        if (beaconManager != null && beaconManager.isBound(this)) {
            if (updatingRules) { return; }

            updatingRules = true;

            removeAllRules();

            for (Rule rule : Rule.retrieveAll()) {
                // Only beacon rules become regions, and a major or minor above 65535, the largest
                // two-byte identifier value, is skipped.
                if (rule.type != Rule.Type.beacon || rule.major > 65535 || rule.minor > 65535) { continue; }

                // The region id is the rule id as text, which is what later comes back to
                // ProximityManager.triggerRule; rule.uuid must be in the standard form that
                // UUID.fromString accepts.
                Region region = new Region(String.valueOf(rule.id), Identifier.fromUuid(UUID.fromString(rule.uuid)), Identifier.fromInt(rule.major), Identifier.fromInt(rule.minor));

                if (regions.contains(region)) { continue; }

                regions.add(region);

                if (beaconManager.isBound(this)) {
                    try {
                        // Regions the library already lists as monitored are not started a second
                        // time.
                        if (!beaconManager.getMonitoredRegions().contains(region)) {
                            beaconManager.startMonitoringBeaconsInRegion(region);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            updatingRules = false;
        }
    }

    /**
     * Resets the regions, sets the parser and scan periods and rebinds,
     * scanning as a foreground service when requested
     */
    public final void configureScanning(final boolean appInForeground) {
        // The region list restarts empty because every region is rebuilt after the rebind below.
        regions = new ArrayList<>();

        // Unbinding first means the new settings take effect on the following bind, which triggers
        // onBeaconServiceConnect and a fresh updateRules.
        if (beaconManager.isBound(this)) {
            beaconManager.unbind(this);
        }

        // Clearing before adding keeps exactly one parser, so repeated calls do not stack layouts.
        beaconManager.getBeaconParsers().clear();

        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25"));

        BackgroundPowerSaver backgroundPowerSaver = new BackgroundPowerSaver(getApplicationContext());

        // In milliseconds: foreground cycles scan for 11 s and then pause for 1 s, and background
        // cycles scan for 30 s and then pause for 5 s.
        beaconManager.setForegroundScanPeriod(11000);
        beaconManager.setForegroundBetweenScanPeriod(1000);

        beaconManager.setBackgroundScanPeriod(30000);
        beaconManager.setBackgroundBetweenScanPeriod(5000);

        // Exit is reported after the library's default period without a sighting, so a short gap
        // between sightings does not cause an exit and re-entry.
        BeaconManager.setRegionExitPeriod(BeaconManager.DEFAULT_EXIT_PERIOD);

        beaconManager.setRegionStatePersistenceEnabled(false);

        // Scheduled scan jobs are turned off, so the library scans with its own service using the
        // periods set above.
        beaconManager.setEnableScheduledScanJobs(false);

        if (appInForeground) {
            // The notification's stop action sends this intent to BeaconService, which moves
            // scanning back to the background.
            Intent intent = new Intent(context, BeaconService.class);
            intent.setAction(BeaconService.STOP_SERVICE);

            Intent notificationIntent = new Intent(getApplicationContext(), SplashAppActivity.class);
            // Tapping the notification body opens the splash activity; both pending intents are
            // immutable and replace the extras of any earlier pending intent with the same request
            // code.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent stopService = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The channel must exist before a notification can be posted on it on newer Android
            // versions, and its id matches the one given to the builder below.
            NotificationChannelUtils.createNotificationChannel(getApplicationContext(), "_beacons", context.getString(R.string.presence), true, false, 3);

            beaconManager.enableForegroundServiceScanning(new NotificationCompat.Builder(getApplicationContext(), "_beacons")
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
                    .setContentText(context.getString(R.string.beacon_notification_message))
                    .addAction(R.drawable.close_ic, context.getString(R.string.stop_beacon_scanning), stopService)
                    .setContentIntent(pendingIntent).build(), NOTIFICATION_ID);
        } else {
            beaconManager.disableForegroundServiceScanning();
        }

        // Binding is asynchronous, so region monitoring starts only once onBeaconServiceConnect
        // runs.
        beaconManager.bind(this);
    }
}
