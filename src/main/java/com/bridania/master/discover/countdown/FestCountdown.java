/*
 * Counts down in one-second ticks and writes the remaining days, hours, minutes and seconds as
 * zero-padded text into four views found inside the given flipper. The flipper shows only while
 * time remains; when the count ends it is hidden and then the callback is told.
 */
package com.bridania.master.discover.countdown;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

public class FestCountdown extends CountDownTimer {

    public final static String TAG = FestCountdown.class.getSimpleName();

    public TextView daysView, hoursView, minutesView, secondsView;
    public FestCountdownCallback callback;
    public ViewFlipper viewFlipper;

    public FestCountdown(Long durationMillis, ViewFlipper viewFlipper, FestCountdownCallback callback) {
        super(durationMillis, 1000);

        this.viewFlipper = viewFlipper;
        this.callback = callback;

        daysView = (TextView) viewFlipper.findViewById(R.id.countdown_days_text_view);
        hoursView = (TextView) viewFlipper.findViewById(R.id.countdown_hours_text_view);
        minutesView = (TextView) viewFlipper.findViewById(R.id.countdown_min_text_view);
        secondsView = (TextView) viewFlipper.findViewById(R.id.countdown_sec_text_view);

        // A zero or negative duration hides the flipper from the start.
        setVisible(durationMillis > 0);
    }

    @Override
    public void onFinish() {
        setVisible(false);
        callback.onCountdownFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks do nothing when any of the four views is missing from the flipper.
        if (daysView != null && hoursView != null && minutesView != null && secondsView != null) {
            // For 93,784,000 ms, t is 93,784 s, giving days 1, hours 26 − 24 = 2, minutes 1563 −
            // 1440 − 120 = 3 and seconds 4, shown as 01, 02, 03 and 04; 100 days or more show
            // three digits.
            long t = millisUntilFinished / 1000;

            long days = t / 86400;
            long hours = (t / 3600) - (days * 24);
            long mins = (t / 60) - (days * 60 * 24) - (hours * 60);
            long secs = t % 60;

            if (days < 10) daysView.setText("0" + days);
            else daysView.setText("" + days);

            if (hours < 10) hoursView.setText("0" + hours);
            else hoursView.setText("" + hours);

            if (mins < 10) minutesView.setText("0" + mins);
            else minutesView.setText("" + mins);

            if (secs < 10) secondsView.setText("0" + secs);
            else secondsView.setText("" + secs);
        }
    }

    public void setVisible(boolean isVisible) {
        if (viewFlipper != null) {
            viewFlipper.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

}
