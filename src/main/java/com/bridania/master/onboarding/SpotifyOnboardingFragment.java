/*
 * Shows the Spotify onboarding step: login and signup buttons that log analytics events, plus a
 * skip button that logs whether Spotify was accepted and then moves on through the host activity's
 * OnboardingListener. onViewCreated binds the views, fills the body text with the festival name
 * and sets the click handlers. onResume checks for a saved Spotify token and hides login and
 * signup once one exists. The skip button's label, set by updateLoginButtons, is what its handler
 * reads to pick the analytics event.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.WebActivity;

public class SpotifyOnboardingFragment extends BaseFragment {

    public FestButton loginButton;
    public FestButton signupButton;
    public FestButton skipButton;
    public TextView bodyText;
    public OnboardingListener listener;

    public SpotifyOnboardingFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnboardingListener; the skip handler depends on it to
        // advance.
        this.listener = this.castActivity(OnboardingListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spotify_onboarding_login_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any non-null saved token counts as logged in, and its content is not checked. Because
        // this runs on each resume, the buttons change when the user comes back to this fragment
        // after logging in.
        boolean loggedIn = PreferencesFactory.getFestUserPreferences().getSpotifyToken() != null;
        updateLoginButtons(loggedIn);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.loginButton = (FestButton) view.findViewById(R.id.spotify_login_btn);
        this.signupButton = (FestButton) view.findViewById(R.id.spotify_signup_btn);
        this.skipButton = (FestButton) view.findViewById(R.id.spotify_login_skip_btn);
        this.bodyText = (TextView) view.findViewById(R.id.spotify_body_text_1);

        String festName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        // The festival name fills the format argument of the body string resource.
        bodyText.setText(getString(R.string.spotify_landing_top_body, festName));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle props = new Bundle();
                props.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                props.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));

                String event = getString(R.string.analytics_event_on);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, props);
                // The on event is logged when login starts, before its outcome is known.
                SpotifyUtils.loginToSpotify(getActivity());
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle props = new Bundle();
                props.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_radio));
                // Signup uses a radio category with action and platform keys, unlike the
                // permission events of the other buttons.
                props.putString(getString(R.string.analytics_param_key_action), getString(R.string.analytics_param_value_signup));
                props.putString(getString(R.string.analytics_param_key_platform), getString(R.string.analytics_param_value_spotify));

                String event = getString(R.string.analytics_event_signup);
                AnalyticsManagerVersion4.trackEvent(getContext(), event, props);

                //open spotify sign up
                startActivity(WebActivity.createIntent(getActivity(), PreferencesFactory.getGlobalPreferences().getSpotifySignupUrl(), null));
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is chosen by comparing the button's current text with the string
                // resources. The continue label, shown after login, logs on; the skip label logs
                // off; any other text logs nothing. Every case still advances to the next step.
                if (skipButton.getText().toString().equals(getString(R.string.onboarding_continue))) {
                    Bundle props = new Bundle();
                    props.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                    props.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
                    String event = getString(R.string.analytics_event_on);
                    AnalyticsManagerVersion4.trackEvent(getContext(), event, props);
                } else if (skipButton.getText().toString().equals(getString(R.string.onboarding_skip))) {
                    Bundle props = new Bundle();
                    props.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                    props.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_spotify));
                    String event = getString(R.string.analytics_event_off);
                    AnalyticsManagerVersion4.trackEvent(getContext(), event, props);
                }
                listener.onClickNext();
            }
        });
    }


    /**
     * Logged in hides login and signup and relabels skip as continue. The logged-out branch only
     * makes the two buttons visible again.
     */
    public void updateLoginButtons(boolean loggedIn) {
        if (loggedIn) {
            loginButton.setVisibility(View.GONE);
            signupButton.setVisibility(View.GONE);
            skipButton.setText(R.string.onboarding_continue);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            signupButton.setVisibility(View.VISIBLE);
        }
    }
}
