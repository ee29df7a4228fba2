/*
 * Onboarding screen for the live story feature. It shows a three-page ViewPager of intro layouts
 * with a matching position indicator, and a Facebook connect button. Which of the continue, skip
 * and connect buttons is visible follows the stored Facebook login state, through
 * updateFacebookState. When the host is an OnboardingActivity, that activity must implement
 * OnboardingListener, and skip and continue log analytics and then call onClickNext. With any
 * other host those two buttons get no listeners. The screen name sent to analytics also depends on
 * the host.
 */
package com.bridania.master.livestory;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;

public class LiveStorySetupFragment extends Fragment {

    /**
     * Assigned only in onAttach under an onboarding host and null otherwise; the listeners that
     * use it are attached only in that same case.
     */
    public OnboardingListener onboardingListener;

    public FestButton continueButton;
    public TextView skipButton;
    public RelativeLayout facebookLoginButton;
    public ImageView positionIndicator;

    /**
     * Set once a Facebook login finishes inside this fragment, which has already logged the
     * connect event at that point.
     */
    public boolean connectedToFacebook;

    /**
     * Creates each intro page by inflating it on demand and adding it to the pager. The page view
     * itself is the key object, so isViewFromObject compares by identity and destroyItem removes
     * that same view.
     */
    public class OnboardingPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            View v = (View) object;
            container.removeView(v);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ViewGroup v = null;

            // Positions outside 0 to 2 would leave v null, but getCount keeps the pager within
            // that range.
            switch (position) {
                case 0:
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.livestory_onboarding_screen_1_layout, container, false);
                    break;
                case 1:
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.livestory_onboarding_screen_2_layout, container, false);
                    break;
                case 2:
                    v = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.livestory_onboarding_screen_3_layout, container, false);
                    break;
            }

            container.addView(v);

            return v;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public LiveStorySetupFragment() {

    }

    public static LiveStorySetupFragment newInstance() {
        LiveStorySetupFragment fragment = new LiveStorySetupFragment();
        return fragment;
    }

    /**
     * The host activity's type is the only signal for onboarding mode; onAttach, onResume and
     * onViewCreated all branch on it.
     */
    public boolean isOnboarding() {
        return getActivity() instanceof OnboardingActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isOnboarding()) {
            // A host without OnboardingListener fails here at attach time, with a message naming
            // the activity, instead of failing later on a button click.
            try {
                onboardingListener = (OnboardingListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnboardingListener");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.livestory_welcome_layout, container, false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen name tells the first-run onboarding apart from the same screen opened as a
        // feature.
        if (isOnboarding()) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.livestory_onboarding));
        } else {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.livestory_feature_onboarding));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        facebookLoginButton = view.findViewById(R.id.facebook_login_btn);
        positionIndicator = view.findViewById(R.id.position_indicator);
        skipButton = view.findViewById(R.id.skip_button);
        continueButton = view.findViewById(R.id.continue_btn);

        final ViewPager pager = view.findViewById(R.id.pager);
        pager.setAdapter(new OnboardingPagerAdapter());

        // Fetched once here and captured by the connect button's click listener below.
        FacebookFragment facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        // Must come after the four findViewById calls above, because updateFacebookState writes to
        // all three button views.
        updateFacebookState();

        if (isOnboarding()) {
            skipButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livestory));
                    String eventName = getString(R.string.analytics_event_skip);
                    AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);

                    // The skip event is logged before advancing, so it is recorded even if
                    // onClickNext leaves this screen.
                    onboardingListener.onClickNext();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Logs connect only if no login happened in this fragment. Example: a user
                    // already logged in from earlier sees continue with the flag false, so
                    // continue logs connect. A user who logged in here already logged it in
                    // onFinished.
                    if (!connectedToFacebook) {
                        Bundle analyticsBundle = new Bundle();
                        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livestory));
                        String eventName = getString(R.string.analytics_event_connect);
                        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);
                    }

                    onboardingListener.onClickNext();
                }
            });
        }

        facebookLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {

                    @Override
                    public void onFinished() {

                        Bundle analyticsBundle = new Bundle();
                        analyticsBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_livestory));
                        String eventName = getString(R.string.analytics_event_connect);
                        AnalyticsManagerVersion4.trackEvent(getContext(), eventName, analyticsBundle);

                        // updateFacebookState reads the stored login state, not this flag, so the
                        // buttons switch only if the login was saved to preferences.
                        connectedToFacebook = true;
                        updateFacebookState();
                    }

                    // A cancelled or failed login leaves the buttons as they were.
                    @Override
                    public void onCanceled() {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the leftmost visible page. Swiping from page 0 to 1 keeps
                // indicator 1 until the scroll settles, while swiping back from 1 to 0 switches as
                // soon as page 0 comes into view.
                switch(position) {
                    case 0:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_1, null));
                        break;
                    case 1:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_2, null));
                        break;
                    case 2:
                        positionIndicator.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.progress_indicator_3, null));
                        break;
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });



    }

    /**
     * This can be called before onViewCreated, while the buttons are still null.
     * The update is then skipped, and onViewCreated runs it once the buttons are bound.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && continueButton != null) {
            updateFacebookState();
        }
    }

    /**
     * Logged in shows only continue; logged out shows skip and the connect button. The views must
     * already be bound.
     */
    public final void updateFacebookState() {
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            continueButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            facebookLoginButton.setVisibility(View.GONE);
        } else  {
            continueButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            facebookLoginButton.setVisibility(View.VISIBLE);
        }
    }
}
