/*
 * Landing screen that asks the user to connect a Spotify account. It inflates spotify_login_layout
 * and fills the intro text with the festival name. A down arrow acts like Back, the login button
 * starts Spotify authorization through SpotifyUtils.loginToSpotify, and the sign-up button opens
 * the configured sign-up page in WebActivity. Both buttons log an analytics event before acting,
 * and each resume logs a screen view.
 */
package com.bridania.master.radio.spotify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class SpotifyLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spotify_login_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the login or sign-up screen counts as another
        // screen view.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), this.getClass());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton spotifyLoginBtn = view.findViewById(R.id.spotify_login_btn);
        FestButton spotifySignUpBtn = view.findViewById(R.id.spotify_signup_btn);
        ImageView down = view.findViewById(R.id.down);
        TextView body1 = view.findViewById(R.id.spotify_body_text_1);

        final String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();

        // spotify_landing_top_body takes the festival name as its format argument.
        body1.setText(getString(R.string.spotify_landing_top_body, festName));

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the host activity's Back handling rather than managing a back stack here.
                getActivity().onBackPressed();
            }
        });

        spotifyLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                bundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));

                String eventVal = getString(R.string.analytics_event_on);
                // The event is logged before login starts, so the tap is recorded even when
                // loginToSpotify does nothing because the client id or redirect URI is missing.
                AnalyticsManagerVersion4.trackEvent(getContext(), eventVal, bundle);

                // The login activity is opened for the host activity, so its result goes there
                // with request code 1138, the code SpotifyUtils.setSpotifyToken checks.
                SpotifyUtils.loginToSpotify(getActivity());
            }
        });

        spotifySignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_radio));
                bundle.putString(getString(R.string.analytics_param_key_action), getString(R.string.analytics_param_value_signup));
                bundle.putString(getString(R.string.analytics_param_key_platform), getString(R.string.analytics_param_value_spotify));

                String eventVal = getString(R.string.analytics_event_signup);
                AnalyticsManagerVersion4.trackEvent(getContext(), eventVal, bundle);

                // The sign-up URL comes from global preferences and opens inside the app's
                // WebActivity.
                startActivity(WebActivity.createIntent(getActivity(), PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl(), null));
            }
        });
    }
}
