/*
 * Hosts the card flow in one container and picks the first screen on a fresh start from a stored
 * preference flag: the landing screen or the card screen. The landing fragment reports which card
 * mode was picked. startCysaTra then logs a begin event and swaps in the card fragment for that
 * mode. The card fragment reports new-board, exit and share-dismiss events, which either swap the
 * landing screen back in or open the app's landing activity. Every later swap uses replace on the
 * same container, so only one of the two screens shows at a time.
 */
package com.bridania.master.cysatra;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class CysaTraActivity extends BaseActivity implements CysaTraLandingFragment.Callback, CysaTraFragment.Callback {

    /**
     * Public key constant for a card-mode extra; this class never reads it.
     */
    public static final String INTENT_CARD_MODE = "Bingo_Card_Mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cysatra_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        setTitle(R.string.cysatra_title);

        // Only on a fresh start. After recreation the fragment manager restores the previous
        // fragment, and adding again would stack a second fragment in the container.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // If the "BINGO_01" flag is unset or false, the landing screen is shown. If it is
            // true, the card screen opens directly through newInstance() with no mode argument.
            if (!PreferencesFactory.getActiveCysaTraPreferences().getBingoBoolean("BINGO_01", false)) {
                transaction.add(R.id.container, CysaTraLandingFragment.newInstance());
            } else {
                transaction.add(R.id.container, CysaTraFragment.newInstance());
            }

            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_photo_bingo_landing));
    }

    /*
     * Photo Bingo Landing Callback
     */

    @Override
    public void onClickUseGenerated(View sender) {
        startCysaTra(CysaTraFragment.CARD_MODE_GENERATED);
    }

    @Override
    public void onClickUseOfficial(View sender) {
        startCysaTra(CysaTraFragment.CARD_MODE_OFFICAL);
    }

    /*
     * Photo Bingo Callback
     */

    @Override
    public void onNewBoard() {
        restartToLanding();
    }

    @Override
    public void onExitBoard() {
        // Starts the landing activity without finishing this one, so this activity stays on the
        // back stack.
        startActivity(LandingActivity.createIntent(this));
    }

    @Override
    public void onDismissShare() {
        restartToLanding();
    }

    /**
     * replace removes whatever fragment is in the container, so the landing screen never sits on
     * top of the card screen.
     */
    public void restartToLanding() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.container, CysaTraLandingFragment.newInstance());

        transaction.commit();
    }

    /**
     * The begin event is logged with the category parameter before the swap, once for each mode
     * pick, whichever mode it is.
     */
    public void startCysaTra(int mode) {
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_photo_hunt));
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_begin), bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.container, CysaTraFragment.newInstance(mode));

        transaction.commit();
    }
}
