/*
 * Countdown that, once it expires, marks the splash timer as done and asks the splash activity
 * whether it can move on.
 */
package app.splash;

import android.os.CountDownTimer;

import com.bridania.master.SplashAppActivity;

public class SplashCountDownTimer extends CountDownTimer {
    public final SplashAppActivity activity;

    public SplashCountDownTimer(SplashAppActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long l) {
    }

    @Override
    public void onFinish() {
        // Set before proceedIfReady so that the check sees the timer as finished.
        this.activity.skipSplashTimer = true;
        this.activity.proceedIfReady();
    }
}
