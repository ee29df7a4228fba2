/*
 * Shows a rotating ViewFlipper strip before the festival starts: a countdown, a buy-tickets
 * banner, a Twitter hashtag and a custom text panel, each added only when its preferences allow.
 * onViewCreated builds the panels and starts flipping when there are at least two. onResume shows
 * the strip and starts the timer only while it is pre-festival and the strip is non-empty. onPause
 * cancels and drops the timer, so the next resume builds a fresh one from the current time. The
 * timer writes into text views found inside the flipper and hides the flipper when it ends.
 */
package com.bridania.master.discover.countdown;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.web.WebActivity;

import app.broadcast.TextHelper;

public class CountdownFragment extends Fragment {

    public static final String logTag = CountdownFragment.class.getSimpleName();
    public View mCountdownLayout;
    public FestCountdown mCountdownTimer;
    public ViewFlipper mViewFlipper;

    public final boolean shouldShowCustomText() {
        return PreferencesFactory.getActiveAppPreferences().shouldShowCustomTextInMarquee();
    }

    public final boolean shouldShowTwitterHashtag() {
        return PreferencesFactory.getActiveAppPreferences().shouldShowTwitterHashtagInCountdown();
    }

    /**
     * Gives the milliseconds left: the user time is in seconds, so it is multiplied by 1000 first.
     * With a target of 5,000,000 and a user time of 4,000 s, the result is 5,000,000 − 4,000,000 =
     * 1,000,000 ms.
     */
    public long getCountdownTime() {
        return NowAndNextUtils.getCountdownTime() - TimeUtils.getCurrentUserTime() * 1000L;
    }

    public boolean isCurrentTimePreFestival() {
        return NowAndNextUtils.isCurrentTimePreFestival();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.countdown_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check is repeated on every resume because the pre-festival period can end while the
        // fragment is paused.
        if (mViewFlipper.getChildCount() == 0 || !isCurrentTimePreFestival()) {
            mViewFlipper.setVisibility(View.GONE);
        } else {
            mViewFlipper.setVisibility(View.VISIBLE);
            startCountdown();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewFlipper = view.findViewById(R.id.countdown_view_flipper);
        mViewFlipper.setFlipInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        setupViewFlipper();
    }

    public void setupBuyTicketsView() {
        // The banner is inflated before the check so that ViewUtils.shouldHideView can inspect it
        // even when it is never added.
        final View buyTicketsView = getLayoutInflater(getArguments()).inflate(R.layout.buy_tickets_layout, null, false);
        if (!shouldShowBuyTickets(buyTicketsView)) {
            return;
        }

        buyTicketsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_marquee));
                String analyticsEvent = getString(R.string.analytics_event_buytickets);
                AnalyticsManagerVersion4.trackEvent(getContext(), analyticsEvent, bundle);
                String ticketUrl = PreferencesFactory.getActiveAppPreferences().getTicketUrl();
                // The ticket URL is read at tap time, not when the banner was built.
                getActivity().startActivity(WebActivity.createIntent(getActivity(), ticketUrl, getString(R.string.tickets_title)));
            }
        });

        mViewFlipper.addView(buyTicketsView);
    }

    public void setupCountdown() {
        // If either condition fails, mCountdownLayout stays null and startCountdown tries this
        // again later.
        if (isCurrentTimePreFestival() && PreferencesFactory.getActiveAppPreferences().shouldShowCountdown()) {
            mCountdownLayout = getLayoutInflater(getArguments()).inflate(R.layout.count_down_layout, null, false);
            mViewFlipper.addView(mCountdownLayout);
        }
    }

    public void setupViewFlipper() {
        // The order of these add calls sets the flip order: countdown, tickets, hashtag, then
        // custom text.
        setupCountdown();

        setupBuyTicketsView();

        String twitterHash = PreferencesFactory.getActiveSocialPreferences().getTwitterHashName();

        View hashtagView = getLayoutInflater(getArguments()).inflate(R.layout.twitter_hash_layout, null, false);
        // An empty hashtag is skipped; "#" is added only when absent everywhere in the string, so
        // "fest" becomes "#fest" while "a#b" is kept as is.
        if (shouldShowTwitterHashtag() && twitterHash.length() != 0) {
            if (!twitterHash.contains("#")) {
                twitterHash = TextHelper.concatStrings("#", twitterHash);
            }

            TextView twitterHashLabel = hashtagView.findViewById(R.id.landing_twitter_hash);
            twitterHashLabel.setText(twitterHash);

            mViewFlipper.addView(hashtagView);
        }

        View marqueeView = getLayoutInflater(getArguments()).inflate(R.layout.custom_text, null, false);
        if (shouldShowCustomText()) {
            mViewFlipper.addView(marqueeView);
        }

        if (mViewFlipper.getChildCount() == 0 || !isCurrentTimePreFestival()) {
            mViewFlipper.setVisibility(View.GONE);
        } else {
            mViewFlipper.setVisibility(View.VISIBLE);
        }

        // A single panel stays still; flipping needs at least two children.
        if (mViewFlipper != null && mViewFlipper.getChildCount() > 1) {
            mViewFlipper.startFlipping();
        }
    }

    public boolean shouldShowBuyTickets(View buyTicketsView) {
        String ticketUrl = PreferencesFactory.getActiveAppPreferences().getTicketUrl();
        return null != ticketUrl && !ticketUrl.isEmpty() && !ViewUtils.shouldHideView(buyTicketsView)
                && !PreferencesFactory.getActiveAppPreferences().hideTicketsInCountdown();
    }

    public void startCountdown() {
        // This retries the countdown panel if it was not allowed when the view was created, adding
        // it to the flipper once the conditions hold.
        if (mCountdownLayout == null) {
            setupCountdown();
        }

        if (mCountdownTimer == null) {
            // The timer is built once per resume cycle with the duration computed now; its tick
            // views are found inside the flipper, so the countdown panel must be present for the
            // digits to update.
            mCountdownTimer = new FestCountdown(getCountdownTime(), mViewFlipper, new FestCountdownCallback() {
                @Override
                public void onCountdownFinish() {
                    onCountdownFinished();
                }
            });
        }

        mCountdownTimer.start();
    }

    public void stopCountdown() {
        if (mCountdownTimer == null) {
            return;
        }

        mCountdownTimer.cancel();
        // Clearing the field makes the next startCountdown build a new timer with a recalculated
        // duration.
        mCountdownTimer = null;
    }

    /**
     * Called when the timer reaches zero; it does nothing here.
     */
    public void onCountdownFinished() { }
}
