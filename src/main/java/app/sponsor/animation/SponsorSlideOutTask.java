/*
 * While the sponsor view is running, this Runnable slides the sponsor image left by one screen
 * width over 500 ms. It then attaches a listener that brings the image back when that slide ends.
 * It does nothing once running is false.
 */
package app.sponsor.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.bridania.master.lineup.sponsor.RotatingSponsorView;

public final class SponsorSlideOutTask implements Runnable {
    public final RotatingSponsorView sponsorView;

    public SponsorSlideOutTask(RotatingSponsorView sponsorView) {
        this.sponsorView = sponsorView;
    }

    @Override
    public final void run() {
        if (sponsorView.running) {
            int screenWidth = sponsorView.getResources().getDisplayMetrics().widthPixels;
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            // The width is read now and handed to the listener, which uses it to place the
            // returning image fully off screen.
            int sponsorWidth = sponsorView.sponsorImage.getWidth();
            TranslateAnimation anim = new TranslateAnimation(0, -screenWidth, 0, 0);
            anim.setInterpolator(interpolator);
            anim.setDuration(500);
            sponsorView.sponsorImage.startAnimation(anim);
            anim.setAnimationListener(new SponsorSlideAnimationListener(sponsorView, screenWidth, sponsorWidth, interpolator));
        }
    }
}
