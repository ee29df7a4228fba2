/*
 * Shows a checklist of four device settings (location services, location permission, Bluetooth and
 * notifications), each with a button that helps enable it. refreshHealthChecks gives each
 * satisfied row a check icon, another button background and an unclickable button. It never
 * reverts a row, so a row marked done stays done until the view is rebuilt. Location and Bluetooth
 * rows appear only when the active app preferences enable the proximity framework, and two flags
 * keep refresh off hidden rows. Refresh runs once onViewCreated has bound the views, again on each
 * resume, and after a location permission result.
 */
package com.bridania.master.healthcheck;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

import app.healthcheck.HealthCheckRunnable;

public class SettingsHealthCheckFragment extends BaseFragment {
    public static final String TAG = SettingsHealthCheckFragment.class.getSimpleName();

    public LinearLayout locationServicesContainer;
    public LinearLayout locationAccessContainer;
    public LinearLayout bluetoothAccessContainer;

    /**
     * Set in onViewCreated from the proximity preference; it gates both location checks so refresh
     * does not touch rows that stay hidden.
     */
    public boolean locationRowsVisible;
    /**
     * Plays the same role for the Bluetooth row and is currently derived from the same preference
     * as locationRowsVisible.
     */
    public boolean bluetoothRowVisible;

    /**
     * These views are bound in onViewCreated and are null before it runs, so refreshHealthChecks
     * must not be called earlier.
     */
    public FestImageView locationServicesIcon;
    public FestImageView locationAccessIcon;
    public FestImageView bluetoothAccessIcon;
    public FestImageView notificationIcon;

    public FestButton locationServicesButton;
    public FestButton locationAccessButton;
    public FestButton bluetoothAccessButton;
    public FestButton notificationButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_health_check_fragment, container, false);
    }

    // Marks every check that is already satisfied as done and disables its button.
    public final void refreshHealthChecks() {
        // Only the positive case is handled: a check that is not met leaves the row's look as it
        // was, whatever that was.
        if (locationRowsVisible && PermissionsManager.isLocationServicesEnabled(getActivity())) {
            locationServicesIcon.setBackground(getActivity().getDrawable(R.drawable.check_ic_green));
            locationServicesButton.setBackground(getActivity().getDrawable(R.drawable.onboarding_negative_btn));
            locationServicesButton.setClickable(false);
            locationServicesButton.setText(getText(R.string.settings_health_check_location_services_button_text_set));
        }

        if (locationRowsVisible && PermissionsManager.areLocationPermissionsGranted(getActivity())) {
            locationAccessIcon.setBackground(getActivity().getDrawable(R.drawable.check_ic_green));
            locationAccessButton.setBackground(getActivity().getDrawable(R.drawable.onboarding_negative_btn));
            locationAccessButton.setClickable(false);
            locationAccessButton.setText(getText(R.string.settings_health_check_location_access_button_text_set));
        }

        if (bluetoothRowVisible && Utils.hasBluetoothOn()) {
            bluetoothAccessIcon.setBackground(getActivity().getDrawable(R.drawable.check_ic_green));
            bluetoothAccessButton.setBackground(getActivity().getDrawable(R.drawable.onboarding_negative_btn));
            bluetoothAccessButton.setClickable(false);
            bluetoothAccessButton.setText(getText(R.string.settings_health_check_bluetooth_access_button_text_set));
        }

        // With the proximity framework on, the notification row needs both push notifications and
        // user presence enabled; otherwise push alone is enough. Example: proximity on, push on,
        // presence off leaves the row pending. Unlike the other rows, this one is not gated by a
        // visibility flag.
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled() ?
                (PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled() && PreferencesFactory.getGlobalPreferences().hasUserEnabledPresence()) :
                PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled()) {
            notificationIcon.setBackground(getActivity().getDrawable(R.drawable.check_ic_green));
            notificationButton.setBackground(getActivity().getDrawable(R.drawable.onboarding_negative_btn));
            notificationButton.setClickable(false);
            notificationButton.setText(getText(R.string.settings_health_check_notifications_button_text_set));

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        locationServicesContainer = view.findViewById(R.id.location_services_container);
        locationAccessContainer = view.findViewById(R.id.location_access_container);
        bluetoothAccessContainer = view.findViewById(R.id.bluetooth_access_container);

        locationServicesIcon = view.findViewById(R.id.location_services_ic);
        locationAccessIcon = view.findViewById(R.id.location_access_ic);
        bluetoothAccessIcon = view.findViewById(R.id.bluetooth_access_ic);
        notificationIcon = view.findViewById(R.id.notification_ic);

        locationServicesButton = view.findViewById(R.id.location_services_button);
        locationAccessButton = view.findViewById(R.id.location_access_button);
        bluetoothAccessButton = view.findViewById(R.id.bluetooth_access_button);
        notificationButton = view.findViewById(R.id.notification_button);

        // Reset before the check because the fragment instance, and so these fields, can outlive a
        // view that is recreated.
        locationRowsVisible = false;
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            locationServicesContainer.setVisibility(View.VISIBLE);
            locationAccessContainer.setVisibility(View.VISIBLE);
            locationRowsVisible = true;
        }


        bluetoothRowVisible = false;
        if(PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()){
            bluetoothAccessContainer.setVisibility(View.VISIBLE);
            bluetoothRowVisible = true;
        }

        FestTextView locationText = view.findViewById(R.id.location_access_body_text);

        // Since both flags come from one preference, the map variant of the body text in practice
        // appears whenever the proximity framework is on; otherwise the layout's own text stays.
        if (locationRowsVisible && bluetoothRowVisible) {
            locationText.setText(getString(R.string.settings_health_check_location_access_body_with_map));
        }

        // Must follow the findViewById calls and the flag setup above, because refresh reads both.
        refreshHealthChecks();

        // onClick below dispatches on these four ids.
        registerForClickListener(R.id.location_services_button);
        registerForClickListener(R.id.location_access_button);
        registerForClickListener(R.id.bluetooth_access_button);
        registerForClickListener(R.id.notification_button);
    }

    @Override
    public void onClick(View v) {
        // Every branch first logs the same click event with a category naming its row, then acts.
        int id = v.getId();

        if (id == R.id.location_services_button) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_enable_location));
            String eventName = getString(R.string.analytics_event_click);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);
            // No refresh happens here; the row updates on a later refresh, such as the one in
            // onResume.
            PermissionsManager.createLocationServicesDialog(getContext()).show();
        }

        else if (id == R.id.location_access_button) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_allow_location));
            String eventName = getString(R.string.analytics_event_click);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);
            // Asks only when something is missing.
            if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
                // The answer arrives in onRequestPermissionsResult under the same request code.
                requestPermissions(PermissionsManager.getRequestableLocationPermissions(getContext()), PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
            }
        }

        else if (id == R.id.bluetooth_access_button) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_allow_bluetooth));
            String eventName = getString(R.string.analytics_event_click);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);
            // getDefaultAdapter returns null on a device without Bluetooth; then nothing is
            // enabled, but the polling below still starts.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                // enable() only starts turning the adapter on and returns before it is on, which
                // is why the state is polled below.
                mBluetoothAdapter.enable();
            }

            // The runnable executes at once and again after 100 ms, and each run checks again every
            // 100 ms while Bluetooth is off, so the row can update after the adapter has turned on.
            Handler handler = new Handler();
            HealthCheckRunnable runnable = new HealthCheckRunnable(this);
            handler.postDelayed(runnable, 100);
            runnable.run();
        }

        else if (id == R.id.notification_button) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_allow_notifications));
            String eventName = getString(R.string.analytics_event_click);
            AnalyticsManagerVersion4.trackEvent(getContext(), eventName, bundle);
          // LaunchManager picks the push-tag selection activity class; on_site_mode takes
          // ProximityManager's flag rather than the preference read in refreshHealthChecks. The
          // row updates through onResume after the user returns.
          Intent intent = new Intent(getActivity(), LaunchManager.getPushTagSelectionActivityClass((getActivity())));
          intent.putExtra("on_site_mode", ProximityManager.hasProximityFrameworkEnabled());
          startActivity(intent);
        }

        // Called for every click, after this class's own handling.
        super.onClick(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, and then nothing is refreshed.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS:
                    // All three outcomes refresh, since refresh itself decides from the current
                    // grant state; a denial just leaves the row pending.
                    PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                        @Override
                        public void onAccepted() {
                            refreshHealthChecks();
                        }

                        @Override
                        public void onDenied() {
                            refreshHealthChecks();
                        }

                        @Override
                        public void onCanceled() {
                            refreshHealthChecks();
                        }
                    });
                    // The base class sees only location results; other request codes and empty
                    // results never reach it.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made outside this screen, such as in system settings or in the push-tag
        // activity.
        refreshHealthChecks();
    }
}
