/*
 * Runs when the presence configuration download finishes during onboarding. It starts geofencing,
 * and beacon scanning where allowed, then hides the progress bar, opens the next screen, marks
 * onboarding completed and closes the onboarding activity.
 */
package app.onboarding.proximity;

import android.content.Intent;
import android.view.View;

import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;

public final class OnboardingFinishListener implements ProximityManager.PresenceConfigDownloadListener {
    public final OnboardingActivity activity;

    public final Intent intent;

    public OnboardingFinishListener(OnboardingActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onFinished() {
        OnboardingActivity activity = this.activity;
        Intent intent = this.intent;
        if (ProximityManager.getInstance().isPresenceEnabled()) {
            ProximityManager.getInstance().initializeGeofenceManager();

            // Beacon scanning starts only when presence is enabled, the scanning preference is on
            // and the rules contain beacons; geofencing needs only presence to be enabled.
            if (PreferencesFactory.getGlobalPreferences().isBeaconScanningEnabled() &&
                    Rule.hasBeacons()) {
                ProximityManager.getInstance().initializeBeaconManager();
            }
        }
        activity.progressBar.setVisibility(View.GONE);
        activity.startActivity(intent);
        // The completed flag is set whether or not presence is enabled.
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        activity.finish();
    }
}
