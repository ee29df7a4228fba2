/*
 * Presence configuration download listener for the tag selection fragment: when the download
 * finishes it marks presence enabled in global preferences, starts geofencing, starts or stops
 * beacon scanning, then reports analytics and moves onboarding forward.
 */
package app.push.presence;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.push.PushTagSelectionFragment;

public final class PresenceDownloadFinishListener implements ProximityManager.PresenceConfigDownloadListener {

    public final PushTagSelectionFragment fragment;

    public PresenceDownloadFinishListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFinished() {
        PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
        ProximityManager.getInstance().initializeGeofenceManager();
        // Beacons start only when the global setting allows scanning and Rule.hasBeacons() is
        // true; in every other case scanning is stopped.
        if (PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() && Rule.hasBeacons()) {
            ProximityManager.getInstance().initializeBeaconManager();
        } else {
            ProximityManager.getInstance().stopBeaconScanning();
        }
        // The choices are reported before navigating; the tags were saved as they were toggled.
        fragment.trackAnalyticsEvents();
        fragment.onboardingListener.onClickNext();
    }
}
