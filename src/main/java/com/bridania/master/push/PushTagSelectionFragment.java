/*
 * Shows the push-notification tag list, and optionally an on-site (proximity) presence toggle,
 * either as an onboarding step or as a settings screen. onAttach obtains the onboarding listener
 * from the host activity. onViewCreated reads the arguments, builds the header, presets the push
 * toggle from global preferences, creates an empty tag data set and requests the data set with
 * this fragment as loader. load fills the tag list, and onReady attaches the adapter and syncs the
 * toggle through refreshTagState. Clicks route through onClick to saveSelection, which stores the
 * push choice, handles presence, logs analytics and calls the listener's onClickNext.
 */
package com.bridania.master.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;

import androidx.fragment.app.FragmentActivity;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.FestBeaconManager;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;

import app.push.presence.BluetoothEnableClickListener;
import app.push.presence.PresenceDownloadFinishListener;
import app.push.presence.PushTagToggleClickListener;
import app.push.presence.TagItemClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushTagSelectionFragment extends BaseFragment implements DataSet.DataSetLoader {

    /**
     * Read in onViewCreated; when the argument is absent it defaults to whether the host activity
     * is an OnboardingActivity.
     */
    public static final String ARG_SHOW_ONBOARDING = "show_onboarding_header";
    /**
     * Read in onViewCreated with a default of false; newInstance never sets it, so callers that
     * want on-site mode must add it to the arguments themselves.
     */
    public static final String ARG_USE_ONSITE = "on_site_mode";

    /**
     * Also the key under which the tag data set is requested from ModelCore in onViewCreated.
     */
    public static final String TAG = PushTagSelectionFragment.class.getSimpleName();
    /**
     * Stays null until onReady receives a non-empty tag list, which is why refreshTagState checks
     * it before notifying.
     */
    public BaseAdapter tagAdapter;
    public ListView listView;
    public FrameLayout progressBar;
    /**
     * Replaced by an empty instance in onViewCreated; load fills and returns this same object, and
     * onReady assigns it back.
     */
    public UrbanAirshipTagDataSet tagDataSet;
    public DataSet.DataSetLoader dataSetLoader;
    public ViewGroup headerView;
    public LinearLayout headerContainer;
    public FestToggle pushStatusToggle;
    public OnboardingListener onboardingListener;
    /**
     * Assigned only in on-site mode, and only if the header contains the on-site toggle; every use
     * casts it to FestToggle.
     */
    public View onSiteStatusView;
    public boolean isOnSiteMode;
    public boolean showOnboardingHeader;
    public boolean pushStatusToggled = false;

    /**
     * Sets only the onboarding-header argument; the on-site flag falls back to false.
     */
    public static PushTagSelectionFragment newInstance(boolean showOnboardingHeader) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ONBOARDING, showOnboardingHeader);

        final PushTagSelectionFragment ft = new PushTagSelectionFragment();
        ft.setArguments(args);

        return ft;
    }

    /**
     * Urban Airship Tag Data Set
     */
    public class UrbanAirshipTagDataSet implements DataSet {

        /**
         * Overwritten with the global push prefix by load or refreshTagState whenever that prefix
         * is non-empty.
         */
        public String prefix = "";
        public boolean usePrefix = false;
        /**
         * load replaces this list with the filtered tags, so it is empty until loading completes.
         */
        public ArrayList<PushTag> tagList = new ArrayList<PushTag>();
    }

    /**
     * pushOn false unregisters every loaded tag and forces the push preference off; the on-site
     * branch may stop at a Bluetooth dialog instead of advancing, while each other path logs
     * analytics and calls onClickNext.
     */
    public final void saveSelection(boolean pushOn) {

        if (getActivity() != null) {
            //We only want to create and register GCM if it is necessary.
            String token = GCMUtils.checkAndRegisterGCMIfNeeded(getActivity());

            PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(pushStatusToggle.isChecked());
            if (!pushOn) {
                for (PushTag t : tagDataSet.tagList) {
                    t.setRegistered(false);
                }
                // With every tag unregistered the scan finds nothing registered, so the toggle
                // keeps its current state and the adapter is redrawn.
                refreshTagState();
                PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);
            }

            // Registration is posted only when the helper returned a non-empty token.
            if (!token.isEmpty()) {
                GCMUtils.postRegistration();
            }

            ModelQueries.getAllRegisteredTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        }

        // Presence handling only applies in on-site mode; otherwise the flow goes straight to
        // analytics and the next step.
        if (isOnSiteMode) {
            if (((FestToggle) onSiteStatusView).isChecked()
                    && PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                // AlertDialog.show does not block, so the check below normally fails again right
                // after the dialog appears. Continuing then depends on the dialog's click
                // listeners, which receive this fragment.
                if (!Utils.hasBluetoothOn()) {
                    //Bluetooth needs to be on to proceed. If not available, we ask user to turn Bluetooth on.
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setMessage(getString(R.string.onsite_bluetooth_message))
                            .setTitle(getString(R.string.onsite_bluetooth_enable));
                    dialogBuilder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new PushTagToggleClickListener(this));
                    dialogBuilder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new BluetoothEnableClickListener(this));
                    dialogBuilder.create().show();
                }

                if (Utils.hasBluetoothOn()) {
                    // Proximity data is only fetched with background location granted; without it
                    // beacon scanning is stopped and the flow moves on.
                    if (PermissionsManager.isBackgroundLocationPermissionGranted(getActivity().getApplicationContext())) {
                        // onClickNext is not called on this path; what follows the fetch is left
                        // to the listener given this fragment.
                        progressBar.setVisibility(View.VISIBLE);

                        // Start fetching the proximity data
                        ProximityManager.fetchData(new PresenceDownloadFinishListener(this));
                    } else {
                        //Stop scanning for beacons if background location permission was not granted.
                        FestBeaconManager.getInstance().stop();
                        trackAnalyticsEvents();
                        onboardingListener.onClickNext();
                    }
                }
            } else {
                // Turning presence off clears the stored preference and stops any running presence
                // session before advancing.
                PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(false);

                if (ProximityManager.getInstance() != null) {
                    ProximityManager.getInstance().stopPresence();
                }

                trackAnalyticsEvents();
                onboardingListener.onClickNext();
            }
        } else {
            trackAnalyticsEvents();
            onboardingListener.onClickNext();
        }
    }

   /**
    * Logs one push event, on or off per the push toggle, under the permissions category. In
    * on-site mode it logs a second, proximity event, so a call sends one or two events. For
    * example, push checked and on-site unchecked gives a push "on" event plus a proximity "off"
    * event.
    */
   public final void trackAnalyticsEvents() {
       if (pushStatusToggle.isChecked()) {
           final Bundle params = new Bundle();
           params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
           params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_push_notifications));

           final String onEvent = getString(R.string.analytics_event_on);
           AnalyticsManagerVersion4.trackEvent(getContext(), onEvent, params);
       } else {
           final Bundle params = new Bundle();
           params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
           params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_push_notifications));

           final String offEvent = getString(R.string.analytics_event_off);
           AnalyticsManagerVersion4.trackEvent(getContext(), offEvent, params);
       }

       if (isOnSiteMode) {
           // onSiteStatusView is non-null here only if the header contained the on-site toggle.
           if (((FestToggle) onSiteStatusView).isChecked()) {
               final Bundle params = new Bundle();
               params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
               params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));

               final String onEvent = getString(R.string.analytics_event_on);
               AnalyticsManagerVersion4.trackEvent(getContext(), onEvent, params);
           } else {
               final Bundle params = new Bundle();
               params.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
               params.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));

               final String onEvent = getString(R.string.analytics_event_off);
               AnalyticsManagerVersion4.trackEvent(getContext(), onEvent, params);
           }
       }
    }

    /**
     * Syncs the push toggle with the loaded tags and redraws the list; it can only check the
     * toggle, never uncheck it.
     */
    public final void refreshTagState() {
        String prefix = PreferencesFactory.getGlobalPreferences().getPushNotificationPrefix();
        List<PushTag> registeredTags;

        // The prefix is stored on the data set whenever one is configured; the loop below has no
        // effect on state.
        final boolean usePrefix = !TextUtils.isEmpty(prefix);
        // The fetched list is only walked by the prefix loop below.
        registeredTags = PushTag.getAllRegisteredTagsAsList(PreferencesFactory.getGlobalPreferences().getMasterAppId());

        if (usePrefix) {
            tagDataSet.prefix = prefix;
            for (PushTag tag : registeredTags) {
                tag.getDisplayName().startsWith(prefix);
            }
        }

        // Stops at the first registered tag; with an empty list, as before onReady, the toggle is
        // left as onViewCreated set it.
        final Iterator<PushTag> pushTagIterator = tagDataSet.tagList.iterator();

        //If any tag is registered then the toggle makes its first appearance as checked but the user can override it.
        while (pushTagIterator.hasNext()) {
            PushTag tag = pushTagIterator.next();
            if (tag.isRegistered()) {
                pushStatusToggle.setChecked(true);
                break;
            }
        }

        // Before onReady creates the adapter there is nothing to redraw.
        if (tagAdapter != null) {
            tagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggle the state of a checkbox in the view.
     *
     * @param checkbox chkBox
     */
    public final void toggleCheckbox(FestToggle checkbox) {
        // A null toggle is ignored; otherwise its checked state is flipped.
        if (checkbox != null) {
            if (checkbox.isChecked()) {
                checkbox.setChecked(false);
            } else {
                checkbox.setChecked(true);
            }
        }
    }

    /**
     * Picks the tag source, keeps only tags matching the push prefix, auto-registers them during
     * onboarding, and stores the result on the shared tagDataSet.
     */
    @Override
    public DataSet load() {

        ArrayList<PushTag> allTags;
        // With schedule tracking on, tags are limited to the categories the user selected, passed
        // as a string built from their ids.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            allTags = (ArrayList<PushTag>) PushTag.getNotAdHocCategorizedTags(PreferencesFactory.getGlobalPreferences().getMasterAppId(),
                                                                                Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        } else {
            allTags = (ArrayList<PushTag>) PushTag.getNotAdHocTags(PreferencesFactory.getGlobalPreferences().getMasterAppId());
        }

        ArrayList<PushTag> categories = new ArrayList<PushTag>(allTags.size());
        String prefix = PreferencesFactory.getGlobalPreferences().getPushNotificationPrefix();

        final boolean usePrefix = !TextUtils.isEmpty(prefix);
        // Only tags whose display name starts with the prefix are kept; with prefix "news", tags
        // "news_a" and "sport" leave just "news_a".
        if (usePrefix) {
            tagDataSet.prefix = prefix;
            for (PushTag tag : allTags) {
                final String name = tag.getDisplayName();
                if (name.startsWith(prefix)) {
                    //Autoregister users for onboarding flow
                    if( showOnboardingHeader) {
                        tag.setRegistered(true);
                    }
                    categories.add(tag);
                }
            }
        } else {
            for (PushTag tag : allTags) {
                //Autoregister users for onboarding flow
                if( showOnboardingHeader) {
                    tag.setRegistered(true);
                }
                categories.add(tag);
            }
        }

        // The fragment's own data set is mutated and returned, not a new object, so onReady gets
        // back the same instance.
        tagDataSet.usePrefix = usePrefix;
        tagDataSet.tagList = categories;

        return tagDataSet;
    }

    /**
     * saveSelection later calls onClickNext on the listener obtained here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onboardingListener = castActivity(OnboardingListener.class);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.push_tag_save_btn ) {
           // The save button always saves with push treated as on; the stored value then comes
           // from the toggle.
           saveSelection(true);

        } else if (v.getId() == R.id.push_tag_status_btn) {
            pushStatusToggled = !pushStatusToggled;

            if (v instanceof FestToggle) {
                FestToggle buttonCheckBox = (FestToggle) v;

                // The toggle is flipped here and every loaded tag's registration is set to match
                // its new state.
                buttonCheckBox.setChecked(!buttonCheckBox.isChecked());

                Iterator<PushTag> iterator = tagDataSet.tagList.iterator();
                while (iterator.hasNext()) {
                    PushTag tag = iterator.next();
                    tag.setRegistered(buttonCheckBox.isChecked());
                }
                // After switching on, the registered tags re-check the toggle; after switching off
                // nothing changes it.
                refreshTagState();
            }
        } else if (v.getId() == R.id.gps_notification_status) {
            // Opens the system location settings screen.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else if (v.getId() == R.id.push_tag_on_site_status_btn) {

            FestToggle buttonCheckBox = (FestToggle) onSiteStatusView;

            // Turning presence on needs location permission: granted flips the toggle, services
            // off shows a dialog, otherwise permission is requested.
            if (!buttonCheckBox.isChecked()) {
                // First we check if the location permissions are granted, if that's the case we simply toggle the value.
                if (PermissionsManager.areLocationPermissionsGranted(getActivity())) {
                    toggleCheckbox((FestToggle) onSiteStatusView);
                } else if (!PermissionsManager.isLocationServicesEnabled(getContext())) {  // Next, we check if the location services are enabled.
                    // If they aren't, we show a dialog asking the user to turn them on.
                    PermissionsManager.createLocationServicesDialog(getContext()).show();
                } else {    // Finally, if we don't have permissions then we trigger the request.
                    // Request code 100 is the one onRequestPermissionsResult handles.
                    requestPermissions(PermissionsManager.getRequestableLocationPermissions(getContext()), 100);
                }
            } else {
                // If the toggle is checked already. We simply toggle it.
                toggleCheckbox((FestToggle) onSiteStatusView);
            }
        } else if (v.getId() == R.id.onboarding_pushtag_disable_btn) {
            pushStatusToggle.setChecked(false);
            saveSelection(false);

        } else if (v.getId() == R.id.onboarding_pushtag_accept_btn) {
            saveSelection(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_tag_selection_fragment, container, false);
    }

    /**
     * Results arriving after the fragment has detached are dropped.
     */
    @Override
    public void onReady(DataSet dataSet) {
        if (getActivity() == null) {
            return;
        }

        this.tagDataSet = (UrbanAirshipTagDataSet) dataSet;

        // The adapter is built once; if the first list is empty, no adapter is set and
        // refreshTagState is not run here.
        if (tagAdapter == null && this.tagDataSet.tagList.size() > 0) {
            tagAdapter = new PushTagAdapter(this, this.tagDataSet, new TagItemClickListener(this));
            listView.setAdapter(tagAdapter);
            refreshTagState();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Empty results and any code other than 100 are ignored, and super is only called for code
        // 100.
        if( grantResults.length > 0 ) {
            if( requestCode == 100 ) {
                // Accepted checks the on-site toggle; cancelled or denied unchecks it.
                PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                    @Override
                    public void onAccepted() {
                        ((FestToggle) onSiteStatusView).setChecked(true);
                    }

                    @Override
                    public void onCanceled() {
                        ((FestToggle) onSiteStatusView).setChecked(false);
                    }

                    @Override
                    public void onDenied() {
                        ((FestToggle) onSiteStatusView).setChecked(false);
                    }
                });

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Runs after onViewCreated, so tagDataSet and the toggle exist; before onReady this only
     * rescans an empty list.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshTagState();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), PushTagSelectionFragment.this.getClass());
    }


    /**
     * Order matters: arguments choose the header, the toggle is preset before data loads, and
     * tagDataSet must exist before requestDataSet triggers load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isOnSiteMode = BundleChecker.getExtra(ARG_USE_ONSITE, false, getArguments());
        showOnboardingHeader = BundleChecker.getExtra(ARG_SHOW_ONBOARDING, getActivity() instanceof OnboardingActivity, getArguments());
        final FragmentActivity activity = getActivity();

        if( !showOnboardingHeader ) {
            // The settings header shows the on-site wrapper only when the active app has the
            // proximity framework enabled.
            headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.push_notifications_header, null, false);

            // Check if the current app has the proximity framework enabled
            if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
                headerView.findViewById(R.id.push_tag_on_site_wrapper).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.push_tag_on_site_wrapper).setVisibility(View.GONE);
            }
        } else {
            headerView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.push_tag_selection_header, null, false);
        }

        headerContainer = (LinearLayout) view.findViewById(R.id.header);
        listView = (ListView) view.findViewById(R.id.push_tag_list_view);
        headerContainer.addView(headerView);

        pushStatusToggle = (FestToggle) view.findViewById(R.id.push_tag_status_btn);
        progressBar = (FrameLayout) view.findViewById(R.id.progress_bar);


        // Toggle push notifications depending on global push notifications enabled
        if (PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled()) {
            pushStatusToggle.setChecked(true);
        } else {
            pushStatusToggle.setChecked(false);
        }

        tagDataSet = new UrbanAirshipTagDataSet();
        dataSetLoader = this;

        // [START] On-site mode.
        if (isOnSiteMode) {
            // The on-site toggle is only wired in on-site mode; it starts checked only if a
            // ProximityManager exists with presence enabled.
            onSiteStatusView = headerView.findViewById(R.id.push_tag_on_site_status_btn);
            if (onSiteStatusView != null) {
               registerForClickListener(R.id.push_tag_on_site_status_btn);
                ((FestToggle) onSiteStatusView).setChecked(ProximityManager.getInstance() != null
                        && ProximityManager.getInstance().isPresenceEnabled());
            }
        }

        // [END] On-site mode.

        final View onboardingMsg = headerView.findViewById(R.id.push_tag_selection_header_onboarding_holder);
        if( onboardingMsg != null ) {
          onboardingMsg.setVisibility( (showOnboardingHeader) ? View.VISIBLE : View.GONE );
        }

        registerForClickListener(R.id.push_tag_save_btn);
        registerForClickListener(R.id.push_tag_save_selection_btn);
        registerForClickListener(R.id.gps_notification_status);
        registerForClickListener(R.id.push_tag_select_all_container);
        registerForClickListener(R.id.push_tag_status_btn);

        registerForClickListener(R.id.onboarding_pushtag_accept_btn);
        registerForClickListener(R.id.onboarding_pushtag_disable_btn);

        //Handle the visibility of the onboarding buttons
        Button saveButton = (Button) getView().findViewById(R.id.push_tag_save_btn);
        FestButton disableButton = (FestButton) getView().findViewById(R.id.onboarding_pushtag_disable_btn);
        Space spaceBetweenButtons = (Space) getView().findViewById(R.id.buton_padding);
        FestButton acceptButton = (FestButton) getView().findViewById(R.id.onboarding_pushtag_accept_btn);

        if( !showOnboardingHeader ) {
            saveButton.setText(R.string.onboarding_settings_save);
        } else {
            saveButton.setVisibility(View.GONE );
            disableButton.setVisibility(View.VISIBLE);
            spaceBetweenButtons.setVisibility(View.VISIBLE);
            acceptButton.setVisibility(View.VISIBLE);
        }

        // Requested last, so the header, toggle and empty data set are ready when load and onReady
        // run.
        if (getActivity() != null) {
            ModelCore.getCore().requestDataSet(TAG, dataSetLoader);
        }
    }

    /**
     * A reload rebuilds the list from scratch through load, ignoring the data set passed in.
     */
    @Override
    public DataSet reload(DataSet dataSet) {
        return load();
    }

    /**
     * Screen tracking is done explicitly in onResume instead.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void process(DataSet dataSet, Object returnValue) {

    }

    public interface OnTagItemClick {
        public void onClick();
    }

}
