/*
 * Runs when the presence configuration download finishes: if presence is enabled it starts
 * geofencing and either starts or stops beacon scanning, then launches the next screen and closes
 * the splash activity.
 */
package app.splash;

import android.content.Intent;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;

public final class PresenceDownloadListener implements ProximityManager.PresenceConfigDownloadListener {
    public final SplashAppActivity activity;

    public PresenceDownloadListener(SplashAppActivity splashAppActivity) {
        this.activity = splashAppActivity;
    }

    @Override
    public final void onFinished() {
        SplashAppActivity splashAppActivity = this.activity;
        if (ProximityManager.getInstance().isPresenceEnabled()) {
            ProximityManager.getInstance().initializeGeofenceManager();
            // Both the global scanning setting and at least one beacon rule are required; for
            // example, scanning enabled with no beacon rules stops scanning.
            if (PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() && Rule.hasBeacons()) {
                ProximityManager.getInstance().initializeBeaconManager();
            } else {
                ProximityManager.getInstance().stopBeaconScanning();
            }
        }
        // The launch happens whether or not presence is enabled; finish() then removes the splash
        // activity.
        splashAppActivity.startActivity(SplashAppActivity.getLaunchIntent(splashAppActivity, new Intent()));
        splashAppActivity.finish();
    }
}
