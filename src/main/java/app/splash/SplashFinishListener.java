/*
 * When the citizen step reports it has finished, this starts a login if needed and passes the
 * result to a CitizenCompleteListener wrapping the same package listener.
 */
package app.splash;

import com.bridania.master.SplashAppActivity;
import com.bridania.master.citizen.CitizenManager;

public final class SplashFinishListener implements CitizenManager.OnFinishListener {
    public final SplashAppActivity.PackageListener listener;

    public SplashFinishListener(SplashAppActivity.PackageListener packageListener) {
        this.listener = packageListener;
    }

    @Override
    public final void onFinish() {
        SplashAppActivity.PackageListener packageListener = this.listener;
        // The splash activity moves on only through that listener's callbacks, not from here.
        CitizenManager.loginIfNeeded(new CitizenCompleteListener(packageListener));
    }
}
