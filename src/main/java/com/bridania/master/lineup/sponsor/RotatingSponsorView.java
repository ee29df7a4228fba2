/*
 * Shows sponsor images from SponsorsCache in this view, one at a time. startTimer sets the running
 * flag and calls rotateSponsor, which shows the next sponsor and, when rotation applies, posts a
 * SponsorSlideOutTask built around this view to the handler after the configured delay. stopTimer
 * clears the flag and drops that pending task.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bridania.master.preferences.PreferencesFactory;

import app.sponsor.animation.SponsorSlideOutTask;

/**
 * Image view that shows the lineup sponsors one after another on a timer.
 */
public class RotatingSponsorView extends AppCompatImageView {

    public boolean running = false;
    public Handler handler = new Handler();
    public Runnable sponsorRunnable = new SponsorSlideOutTask(this);
    public AppCompatImageView sponsorImage;

    public RotatingSponsorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        sponsorImage = this;
    }

    public final void rotateSponsor() {
        int sponsorTimer = PreferencesFactory.getActiveAppPreferences().getTimeBetweenSponsors();

        // With exactly one sponsor or a zero delay, the else branch shows a sponsor once, ignoring
        // running, and posts nothing.
        if (SponsorsCache.numberOfSponsors() != 1 && sponsorTimer != 0) {
            if (!running) {
                return;
            }

            SponsorsCache.initialize();
            SponsorsCache.setupNextSponsor(sponsorImage, getContext());
            // The preference is in seconds, so 5 becomes 5000 ms.
            handler.postDelayed(sponsorRunnable, sponsorTimer * 1000);
        }
        else {
            SponsorsCache.setupNextSponsor(sponsorImage, getContext());
        }
    }

    public void startTimer() {
        if (running) return;
        running = true;
        rotateSponsor();
    }

    public void stopTimer() {
        running = false;
        handler.removeCallbacks(sponsorRunnable);
    }
}
