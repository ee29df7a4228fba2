/*
 * Opens the live reservations web page in a Custom Tab and then closes itself. On first creation
 * it shows a progress bar while CitizenManager runs a login check, and either callback hides the
 * bar again. It reads category, event and app id extras from the intent, and the view model turns
 * them into query arguments. Those arguments go after the reservations URL from the active app
 * preferences. The tab is launched and finish() follows right away, so this activity acts only as
 * a launcher.
 */
package com.bridania.master.livereservations;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.lifecycle.ViewModelProviders;

import app.broadcast.TextHelper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;

public class LiveReservationsActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; any of them may be absent, and LiveReservationsViewModel
     * picks the URL route from which ones are null.
     */
    public static final String LIVE_RESERVATIONS_CATEGORY="liveorder_category";
    public static final String LIVE_RESERVATIONS_EVENT="liveorder_event";
    public static final String LIVE_RESERVATIONS_APP_ID="liveorder_app_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_reservations_activity);

        final String category = getIntent().getStringExtra(LIVE_RESERVATIONS_CATEGORY);
        final String event =  getIntent().getStringExtra(LIVE_RESERVATIONS_EVENT);
        final String appId = getIntent().getStringExtra(LIVE_RESERVATIONS_APP_ID);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // savedInstanceState is null only on first creation, so the login check runs once and is
        // not repeated when the activity is recreated.
        if (savedInstanceState == null) {
            progressBar.setVisibility(View.VISIBLE);
            CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
                @Override
                public void onComplete() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
        }

        LiveReservationsViewModel viewModel = ViewModelProviders.of(this).get(LiveReservationsViewModel.class);
        String urlArgs = viewModel.createUrlArgs(category, event, appId);
        String liveOrderURL = PreferencesFactory.getActiveAppPreferences().getLiveReservationsUrl();
        // The base URL is used unchanged when no arguments come back.
        if (urlArgs != null) {
            liveOrderURL = TextHelper.concatStrings(liveOrderURL, urlArgs);
        }

        // The URL bar hides on scroll and the toolbar takes main_fest_color, so the tab matches
        // the app's colours.
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
        .enableUrlBarHiding()
        .setToolbarColor(getResources().getColor(R.color.main_fest_color))
        .build();
        customTabsIntent.launchUrl(this, Uri.parse(liveOrderURL));
        // Finishing right after the launch keeps this screen from staying behind the tab.
        finish();
        // The screen view is tracked against this class even though finish() has already been
        // requested.
        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
