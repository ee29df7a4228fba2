/*
 * Runs the onboarding step for social sharing: a login toggle backed by facebookFragment, two
 * dependent toggles for sharing schedule and location, and a horizontal list of friends who share
 * with the user. refreshToggles rebuilds every toggle and label from stored login and sharing
 * state, and while logged in it asks ModelCore for the "facebookFriends" data set, passing this
 * fragment as the loader. load builds that set by sorting friends by name and keeping those with a
 * stored location or schedule, and onReady hands the result to SharingSetupFriendsAdapter. Sharing
 * settings are saved the moment a toggle is clicked; accept and disable only log the final toggle
 * states and call the OnboardingListener to move on, with disable first switching all sharing off.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * As a DataSet.DataSetLoader, the fragment builds the friends list in load and receives the result
 * in onReady.
 */
public class SharingSetupFragment extends BaseFragment implements DataSet.DataSetLoader {
    public static final int DEFAULT_VALUE = 0;


    /**
     * The container load fills and onReady casts back; it starts empty, so a load while logged out
     * yields an empty list.
     */
    public static class SharingDataSet implements DataSet {
        public List<SharingFriend> friends = new ArrayList<>();
    }

    public static SharingSetupFragment newInstance() {
        return new SharingSetupFragment();
    }

    public OnboardingListener listener;

    /**
     * Every view field is assigned in onViewCreated; refreshToggles touches all of them, so it
     * must not run before the view exists.
     */
    public RecyclerView friendsList;
    public View emptyView;
    public FestToggle facebookToggle;
    public FestToggle scheduleToggle;
    public TextView scheduleToggleText;
    public FestToggle locationToggle;
    public TextView locationToggleText;

    /**
     * Fetched from the fragment manager in onViewCreated and used to start login and logout.
     */
    public FacebookFragment facebookFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.listener = castActivity(OnboardingListener.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Read once per click; null means not logged in, which decides between login and logout
        // and whether disable has to log out.
        String accessToken = FacebookUtil.getAccessToken();

        if (id == R.id.onboarding_share_fb_toggle) {
            if (accessToken == null) {
                // No refresh happens here; the toggles pick up the new login state on later
                // refreshToggles calls such as onResume or setUserVisibleHint.
                facebookFragment.login();
            } else {
                facebookFragment.logout();
                // After logout the dependent toggles become disabled and greyed, and an off event
                // is logged for the login toggle.
                refreshToggles();

                //track
                Bundle aBundle = new Bundle();
                aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
                aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_facebook));
                String currentEvent = getString(R.string.analytics_event_off);
                AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
            }
        } else if (id == R.id.onboarding_share_schedule_toggle) {

            // The stored setting is flipped first and refreshToggles then mirrors it, so the
            // toggle never drifts from the stored value.
            ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());

            refreshToggles();
        } else if (id == R.id.onboarding_share_location_toggle) {
            boolean areLocationPermissionsGranted = PermissionsManager.areLocationPermissionsGranted(getActivity());

            // Without permission the setting is not changed here; the onAccepted callback makes
            // the flip once permission is granted.
            if (areLocationPermissionsGranted) {
                LocationShareManager.setSharingLocation(!LocationShareManager.isSharingLocation());
                refreshToggles();
            } else {
                requestLocationPermission();
            }
        } else if (id == R.id.onboarding_share_setup_accept_btn) {
            // Accept only logs and advances, because each toggle click has already saved its own
            // setting.
            trackToggleAnalytics();
            listener.onClickNext();
        } else if (id == R.id.onboarding_share_setup_disable_btn) {
            ScheduleShareManager.setSharingSchedule(false);
            LocationShareManager.setSharingLocation(false);

            if (accessToken != null) {
                facebookFragment.logout();
            }

            // Unchecking the views directly makes trackToggleAnalytics log off for both schedule
            // and location, without waiting for a refresh.
            facebookToggle.setChecked(false);
            scheduleToggle.setChecked(false);
            locationToggle.setChecked(false);

            trackToggleAnalytics();

            listener.onClickNext();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Sends exactly two events, one for schedule sharing and one for location sharing, each named
     * on or off from the toggle's checked state; the login toggle is not included.
     */
    public final void trackToggleAnalytics() {
        if (scheduleToggle.isChecked()) {
            Bundle aBundle = new Bundle();
            aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_schedule_with_friends));
            String currentEvent = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
        } else {
            Bundle aBundle = new Bundle();
            aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_schedule_with_friends));
            String currentEvent = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
        }

        if (locationToggle.isChecked()) {
            Bundle aBundle = new Bundle();
            aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
            String currentEvent = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
        } else {
            Bundle aBundle = new Bundle();
            aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_share_location_with_friends));
            String currentEvent = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_sharing_setup_fragment, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array is skipped.
        if (grantResults.length > 0 && requestCode == PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS) {
            PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                @Override
                public void onAccepted() {
                    // Completes the location-toggle click that asked for permission; for example,
                    // sharing stored as false becomes true once permission is granted.
                    LocationShareManager.setSharingLocation(!LocationShareManager.isSharingLocation());
                    refreshToggles();
                }

                @Override
                public void onCanceled() {

                }

                @Override
                public void onDenied() {

                }
            });
            // Only called for handled results, after the callback has run.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads stored login and sharing state each time the fragment resumes.
        refreshToggles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Horizontal and not reversed, so the first friend in name order sits at the left edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        friendsList = (RecyclerView) view.findViewById(R.id.onboarding_share_friends_list);
        friendsList.setLayoutManager(layoutManager);
        friendsList.setHorizontalScrollBarEnabled(false);
        friendsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        emptyView = view.findViewById(R.id.onboarding_share_friends_empty);

        int onboarding_share_fb_toggle = R.id.onboarding_share_fb_toggle;
        int onboarding_share_schedule_toggle = R.id.onboarding_share_schedule_toggle;
        int onboarding_share_location_toggle = R.id.onboarding_share_location_toggle;

        facebookToggle = (FestToggle) view.findViewById(onboarding_share_fb_toggle);
        scheduleToggleText = (TextView) view.findViewById(R.id.onboarding_share_schedule_toggle_text);
        locationToggleText = (TextView) view.findViewById(R.id.onboarding_share_location_toggle_text);
        scheduleToggle = (FestToggle) view.findViewById(onboarding_share_schedule_toggle);
        locationToggle = (FestToggle) view.findViewById(onboarding_share_location_toggle);

        View scheduleHolder = view.findViewById(R.id.onboarding_share_schedule_holder);
        View locationHolder = view.findViewById(R.id.onboarding_share_location_holder);

        //only update the holders' visibility when a facebook appId is set
        if (PreferencesFactory.getActiveSocialPreferences().getFacebookAppId() != null && !PreferencesFactory.getActiveSocialPreferences().getFacebookAppId().equals("")) {
            // The holders are hidden only when the matching share manager reports the feature as
            // unavailable; with no app id set, they keep their layout visibility.
            scheduleHolder.setVisibility(ScheduleShareManager.isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
            locationHolder.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);
        }

        facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        registerForClickListener(new int[]{
                R.id.onboarding_share_setup_accept_btn,
                R.id.onboarding_share_setup_disable_btn,

                onboarding_share_fb_toggle,
                onboarding_share_location_toggle,
                onboarding_share_schedule_toggle,
        });

        // Syncs the toggles with stored state before the first user interaction.
        refreshToggles();
    }

    /**
     * All state comes from the preferences and share managers rather than from the toggle views.
     * When logged out, the dependent toggles are disabled but still show the stored setting.
     */
    public final void refreshToggles() {
        boolean facebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
        facebookToggle.setChecked(facebookLoggedIn);

        scheduleToggle.setEnabled(facebookLoggedIn);
        locationToggle.setEnabled(facebookLoggedIn);

        scheduleToggle.setChecked(ScheduleShareManager.getInstance().isSharingSchedule());
        locationToggle.setChecked(LocationShareManager.isSharingLocation());

        if (!facebookLoggedIn) {
            // Grey italic labels show that schedule and location sharing need a login first.
            scheduleToggleText.setTextColor(getResources().getColor(R.color.divider_bg));
            scheduleToggleText.setTypeface(null, Typeface.ITALIC);

            locationToggleText.setTextColor(getResources().getColor(R.color.divider_bg));
            locationToggleText.setTypeface(null, Typeface.ITALIC);
        } else {
            scheduleToggleText.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
            scheduleToggleText.setTypeface(null, Typeface.NORMAL);

            locationToggleText.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
            locationToggleText.setTypeface(null, Typeface.NORMAL);
        }

        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            // Requested on every refresh while logged in; the list is made visible at once and
            // gets its contents when onReady sets the adapter.
            ModelCore.getCore().requestDataSet("facebookFriends", this);

            friendsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            friendsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public DataSet load() {
        SharingDataSet data = new SharingDataSet();

        // Logged out, the returned set stays empty.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            List<FacebookFriend> friends = FacebookShareUtil.retrieveFacebookFriends();

            // Lower-casing with Locale.US makes the order case-insensitive and independent of the
            // device locale; for example, "alice" sorts before "Bob".
            Collections.sort(friends, new Comparator<FacebookFriend>() {
                @Override
                public int compare(FacebookFriend friend, FacebookFriend friend2) {
                    return friend.name.toLowerCase(Locale.US).compareTo(friend2.name.toLowerCase(Locale.US));
                }
            });

            // Event ids from the app database; only scheduled ids found here are counted.
            List<?> eventsIds = ModelQueries.getAllEvents(DatabaseFactory.getAppDatabase());
            for (FacebookFriend friend : friends) {

                // only add to list if the friend has a schedule or location
                boolean sharingFriendLocation = LocationShareManager.isSharingLocationAvailable()
                        && LocationShareManager.retrieveLocation(friend.id) != null;
                // The value is -1 when schedule sharing is unavailable or no schedule is stored,
                // otherwise the number of matching events, which can be 0. For example, scheduled
                // ids [5, 7, 9] with 5 and 9 in the database gives 2.
                int eventsScheduled
                        = ScheduleShareManager.getInstance().isSharingScheduleAvailable()
                            && ScheduleShareManager.getInstance().retrieveSchedule(friend.id) != null
                        ? countScheduledEvents(eventsIds, ScheduleShareManager.getInstance().retrieveSchedule(friend.id).event_ids)
                                : -1;

                // A friend is left out only when neither a location nor a schedule is stored,
                // whatever the availability flags say.
                if (LocationShareManager.retrieveLocation(friend.id) == null && ScheduleShareManager.getInstance().retrieveSchedule(friend.id) == null) {
                    continue;
                } else {
                    data.friends.add(new SharingFriend(friend, sharingFriendLocation, eventsScheduled));
                }
            }
        }

        return data;
    }

    /**
     * Each scheduled id is looked up with List.contains, so the cost grows with both list sizes,
     * and a repeated scheduled id is counted once per occurrence.
     */
    private int countScheduledEvents(List<?> eventsIds, List<Long> scheduledEventsIds) {
        int count = 0;

        for (Long eventId : scheduledEventsIds) {
            if (eventsIds.contains(eventId)) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void process(DataSet dataSet, Object o) {

    }

    @Override
    public void onReady(DataSet dataSet) {
        SharingDataSet data = (SharingDataSet) dataSet;

        // A new adapter is built for every delivered data set, replacing whatever the list showed
        // before.
        friendsList.setAdapter(new SharingSetupFriendsAdapter(getContext(), data.friends));
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // An existing data set is returned as it is, and a fresh load runs only when none is
        // passed in.
        return dataSet == null ? load() : dataSet;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The view check is needed because refreshToggles uses the view fields, and this hint can
        // arrive before the view is created.
        if (isVisibleToUser && getView() != null) {
            refreshToggles();
        }
    }

    /**
     * One row of the friends list: eventsScheduled is -1 when there is no schedule, and
     * sharingLocation already accounts for feature availability.
     */
    public class SharingFriend {
        public FacebookFriend facebookFriend;
        public boolean sharingLocation;
        public int eventsScheduled;

        public SharingFriend(FacebookFriend aFacebookFriend, boolean aSharingLocation, int aEventsScheduled) {
            facebookFriend = aFacebookFriend;
            sharingLocation = aSharingLocation;
            eventsScheduled = aEventsScheduled;
        }
    }

    /**
     * Requests permission only when it is missing; the result is handled in
     * onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        boolean areLocationPermissionsGranted = PermissionsManager.areLocationPermissionsGranted(getActivity());

        if(!areLocationPermissionsGranted){
            String[] permissions = PermissionsManager.getRequestableLocationPermissions(getContext());
            requestPermissions(permissions, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }
}
