/*
 * Shows the onboarding step for Facebook permission, keeping facebookToggle in step with the saved
 * Facebook login state and moving to the next step through the host activity's OnboardingListener.
 * onViewCreated binds the views and the Facebook helper fragment, and refreshToggles reloads the
 * toggle there, on every resume and whenever the page becomes visible. Tapping the toggle logs in
 * or out. The accept and disable buttons log a permission-off event when the toggle ends
 * unchecked, then advance.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestToggle;

public class SocialSetupFragment extends BaseFragment {

    public FestToggle facebookToggle;

    public OnboardingListener listener;

    public static SocialSetupFragment newInstance() {
        return new SocialSetupFragment();
    }

    public FacebookFragment facebookFragment;

    /**
     * Logs only when the toggle is unchecked, so callers must set the toggle's final state before
     * calling; a checked toggle sends nothing.
     */
    public final void trackPermissionOff() {
        if(!this.facebookToggle.isChecked()) {
            Bundle props = new Bundle();
            props.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            props.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));

            String event = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), event, props);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnboardingListener; castActivity resolves it here so
        // the click handlers can later call onClickNext.
        this.listener = this.castActivity(OnboardingListener.class);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The live access token decides between login and logout for the toggle, while
        // refreshToggles reads the saved preference instead.
        final String accessToken = FacebookUtil.getAccessToken();

        if (id == R.id.social_facebook_status_btn) {
            if(accessToken == null) {
                // Nothing is refreshed in this branch; the toggle shows the new state on the next
                // resume or visibility change.
                facebookFragment.login();
            } else {
                facebookFragment.logout();
                refreshToggles();
            }
        } else if (id == R.id.social_accept_btn) {
            trackPermissionOff();
            listener.onClickNext();
        } else if (id == R.id.social_disable_btn) {
            if (accessToken != null) {
                facebookFragment.logout();
            }

            // The toggle is unchecked before tracking, so the disable path always logs the off
            // event.
            facebookToggle.setChecked(false);
            trackPermissionOff();
            listener.onClickNext();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_social_setup_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshToggles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.facebookToggle = view.findViewById(R.id.social_facebook_status_btn);

        this.registerForClickListener(new int[] { R.id.social_facebook_status_btn, R.id.social_accept_btn, R.id.social_disable_btn });

        facebookFragment = FacebookFragment.getInstance(this.getFragmentManager());

        refreshToggles();
    }

    /**
     * Refresh the status of the facebook log in button.  Will check if a user is logged in
     * and set the UI accordingly.
     */
    public void refreshToggles() {
        final boolean isFacebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

        facebookToggle.setChecked(isFacebookLoggedIn);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            try {
                // This can run before onViewCreated has bound facebookToggle; the
                // NullPointerException that follows is caught and printed instead of crashing.
                this.refreshToggles();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
