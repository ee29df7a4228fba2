/*
 * Callback after the citizen login step on the splash screen; both outcomes let the splash
 * activity try to continue, and success also posts the push registration id unless preferences say
 * it was already posted.
 */
package app.splash;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;

public class CitizenCompleteListener implements CitizenManager.OnCompleteListener {
    public final SplashAppActivity.PackageListener listener;

    public CitizenCompleteListener(SplashAppActivity.PackageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        if (!PreferencesFactory.getActiveAppPreferences().postedPushTokenToCitizen()) {
            // This listener never sets the posted flag itself.
            CitizenManager.postPushToken(GCMUtils.getRegistrationId());
        }
        SplashAppActivity activity = this.listener.activity;
        activity.proceedIfReady();
    }

    @Override
    public void onError() {
        SplashAppActivity activity = this.listener.activity;
        // A login failure does not block startup; the splash flow proceeds just as on success.
        activity.proceedIfReady();
    }
}
