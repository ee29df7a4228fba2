/*
 * When a sponsor image's slide-out animation ends, this slides the image back in from past the
 * right edge of the screen. If the sponsor view is still marked running, it then asks the view to
 * rotate to the next sponsor.
 */
package app.sponsor.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.bridania.master.lineup.sponsor.RotatingSponsorView;

public class SponsorSlideAnimationListener implements Animation.AnimationListener {
    public final RotatingSponsorView sponsorView;
    public final int screenWidth;
    public final int viewWidth;
    public final AccelerateDecelerateInterpolator interpolator;

    public SponsorSlideAnimationListener(RotatingSponsorView sponsorView, int screenWidth, int viewWidth, AccelerateDecelerateInterpolator interpolator) {
        this.sponsorView = sponsorView;
        this.screenWidth = screenWidth;
        this.viewWidth = viewWidth;
        this.interpolator = interpolator;
    }
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The start offset is screenWidth + viewWidth, for example 1080 + 300 = 1380 px to the
        // right. The image therefore starts fully off screen and settles at its laid-out position
        // over 500 ms.
        TranslateAnimation anim = new TranslateAnimation(screenWidth + viewWidth, 0, 0, 0);
        anim.setInterpolator(interpolator);
        anim.setDuration(500);
        sponsorView.sponsorImage.startAnimation(anim);
        if (sponsorView.running) {
            sponsorView.rotateSponsor();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
