/*
 * Runs one onboarding step where the user decides whether presence notifications stay on, using a
 * toggle that starts checked. The accept button first sends the user through location services and
 * the runtime location permission when the toggle is on and permission is missing; an accepted
 * permission result then calls confirmSelection. confirmSelection writes the choice to the global
 * preferences, logs an on or off analytics event and tells the attached OnboardingListener to
 * advance, but if the toggle is on while Bluetooth is off it first shows a dialog that can turn
 * Bluetooth on. Every path reads the toggle field, so onViewCreated must have run before any click
 * or permission callback.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestToggle;

/**
 * Handles its own clicks through onClick for the ids registered in onViewCreated, and delegates
 * any other id to BaseFragment.
 */
public class OnsiteNotificationSetupFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    public static OnsiteNotificationSetupFragment newInstance() {
        return new OnsiteNotificationSetupFragment();
    }

    /**
     * Set in onAttach and used by confirmSelection and the Bluetooth dialog to move the onboarding
     * flow to the next step.
     */
    public OnboardingListener listener;

    /**
     * The single source of the user's choice: confirmSelection, trackAnalytics and the permission
     * callback all read or change its checked state.
     */
    public FestToggle toggle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved from the host activity at attach time, so onClickNext calls made later go to
        // that activity.
        this.listener = castActivity(OnboardingListener.class);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.onboarding_onsite_notification_accept_btn) {

            // The flow detours only when the user wants notifications and permission is missing;
            // with the toggle off, or permission already granted, accept commits straight away.
            // For example, toggle off and no permission leads to confirmSelection storing false.
            boolean areLocationPermissionsGranted = PermissionsManager.areLocationPermissionsGranted(getContext());
            if(!areLocationPermissionsGranted && toggle.isChecked()) {

                toggle.setChecked(true);

                // Location services are checked before the permission. When services are off, this
                // click only shows the dialog and requests nothing, so the user has to tap accept
                // again afterwards.
                if (!PermissionsManager.isLocationServicesEnabled(getContext())) {
                    Dialog locationServicesDialog = PermissionsManager.createLocationServicesDialog(getContext());
                    locationServicesDialog.show();
                }
                else if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
                    String[] permissions = PermissionsManager.getRequestableLocationPermissions(getContext());
                    // The answer arrives in onRequestPermissionsResult under
                    // REQUEST_CODE_LOCATION_PERMISSIONS, and that method continues the flow.
                    requestPermissions(permissions, PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
                }
            }
            else {
                confirmSelection();
            }
        }
        else if (id == R.id.onboarding_onsite_notification_toggle) {
            // A tap on the toggle flips its state here, and nothing is saved until accept or
            // disable is pressed.
            toggle.setChecked(!toggle.isChecked());
        }
        else if (id == R.id.onboarding_onsite_notification_disable_btn) {
            // Disable stores false and unchecks the toggle first, so confirmSelection takes its
            // non-dialog branch, stores false again and logs an off event.
            PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(false);
            toggle.setChecked(false);
            confirmSelection();
        }
        else {
            super.onClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or with an empty grant array, are ignored entirely,
        // including the call to super.
        if(grantResults.length > 0 && requestCode == PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS) {
            PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {
                @Override
                public void onAccepted() {
                    // On acceptance the toggle is forced on before confirming, so confirmSelection
                    // may still stop at the Bluetooth dialog. Canceled or denied results leave the
                    // user on this step with nothing saved.
                    toggle.setChecked(true);
                    confirmSelection();
                }

                @Override
                public void onCanceled() {

                }

                @Override
                public void onDenied() {

                }
            });
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_onsite_notification_setup_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up on each view creation, so the field always refers to the current view
        // hierarchy.
        toggle = (FestToggle)view.findViewById(R.id.onboarding_onsite_notification_toggle);

        // The default choice is on, and it is reset to on whenever the view is recreated.
        toggle.setChecked(true);

        registerForClickListener(new int[] {
                R.id.onboarding_onsite_notification_accept_btn,
                R.id.onboarding_onsite_notification_disable_btn,
                R.id.onboarding_onsite_notification_toggle,
        });
    }

    public final void confirmSelection() {

        // The Bluetooth dialog appears only when notifications are wanted and Bluetooth is off;
        // every other case commits at once in the else branch.
        if(toggle.isChecked() && !Utils.hasBluetoothOn()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(getString(R.string.onsite_bluetooth_message))
                    .setTitle(getString(R.string.onsite_bluetooth_enable));

            builder.setNegativeButton(getString(R.string.onsite_bluetooth_enable_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Runs only while the toggle is checked, so flipping it turns notifications
                    // off. The user stays on this step with nothing saved until they press accept
                    // or disable again.
                    toggle.setChecked(!toggle.isChecked());
                }
            });
            builder.setPositiveButton(getString(R.string.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, int i) {
                    try {
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        // The result tells whether the enable request was accepted; false makes
                        // the check loop below exit right away, so no toast is shown.
                        final boolean enableRequested = bluetoothAdapter.enable();
                        final Runnable enableCheck = new Runnable() {
                            @Override
                            public void run() {
                                // This lowers the priority of the worker thread this runs on,
                                // and the loop below busy-waits there until Bluetooth reports on,
                                // unless the enable request was refused.
                                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                boolean enabled = Utils.hasBluetoothOn();

                                while (!enabled && enableRequested) {
                                    enabled = Utils.hasBluetoothOn();
                                }

                                // The step has usually advanced by the time Bluetooth comes on, so
                                // the toast is shown only if the fragment is still attached.
                                if (enabled && getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getString(R.string.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        };
                        dialogInterface.dismiss();
                        // Created inside a dialog click on the UI thread, so both posted runnables
                        // run there in order: the undelayed commit runs first and the step
                        // advances, then after 500 ms the worker thread starts watching for
                        // Bluetooth.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                new Thread(enableCheck).start();
                            }
                        }, 500);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Presence is stored as enabled without waiting to see whether
                                // Bluetooth actually comes on.
                                PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
                                trackAnalytics();
                                listener.onClickNext();
                            }
                        });
                    } catch (Exception e) {
                        // Any exception is only printed; if it is thrown before the posts, nothing
                        // is saved and the step does not advance, although the dialog may already
                        // be dismissed.
                        e.printStackTrace();
                    }
                }
            });
            AlertDialog alert = builder.create();

            alert.show();

        }
        else {

            // Copies the toggle state into the preference, so the stored value always matches what
            // the user last saw.
            if (toggle.isChecked()) {
                PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(true);
            }
            else {
                PreferencesFactory.getGlobalPreferences().setUserHasPresenceEnabled(false);
            }
            trackAnalytics();

            listener.onClickNext();
        }
    }

    /**
     * Sends one event per call; both branches send the same category and type parameters, and only
     * the event name differs between on and off.
     */
    public final void trackAnalytics(){
        //track whether proximity notifications were turned on or off
        if (toggle.isChecked()) {
            Bundle aBundle = new Bundle();
            aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));
            String currentEvent = getString(R.string.analytics_event_on);
            AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
        } else {
            Bundle aBundle = new Bundle();
            aBundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_permissions));
            aBundle.putString(getString(R.string.analytics_param_key_type), getString(R.string.analytics_param_value_proximity_notifications));
            String currentEvent = getString(R.string.analytics_event_off);
            AnalyticsManagerVersion4.trackEvent(getContext(), currentEvent, aBundle);
        }
    }
}
