/*
 * Shows a small settings shortcut whose dots signal that a setting the app depends on is switched
 * off. onViewCreated binds the two dot views and the click handler. onResume then re-evaluates
 * shouldShowSettingsAlertIndicator each time the screen returns. A click opens the activity class
 * named in a string resource.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;

public class SettingsIndicatorFragment extends Fragment {
    public static final String TAG = SettingsIndicatorFragment.class.getSimpleName();

    /**
     * Assigned in onViewCreated, which runs before onResume reads them.
     */
    public FestImageView innerDot;
    public FestImageView outlineDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root the inflated root's layout parameters are not resolved against a
        // parent; the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.setting_indicator_fragment, null);

        return view;
    }

    /**
     * With the proximity framework on, the alert shows when any of five checks fails: location
     * services, location permissions, Bluetooth, push notifications or presence. For example,
     * everything on except Bluetooth returns true. With the framework off, only disabled push
     * notifications trigger it.
     */
    public static boolean shouldShowSettingsAlertIndicator(Context context) {
        boolean hasProximityFrameworkEnabled = PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled();
        if (hasProximityFrameworkEnabled) {
            return !((PermissionsManager.isLocationServicesEnabled(context) &&
                    PermissionsManager.areLocationPermissionsGranted(context)) &&
                    Utils.hasBluetoothOn() &&
                    PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled() &&
                    PreferencesFactory.getGlobalPreferences().hasUserEnabledPresence());
        } else {
            return !PreferencesFactory.getGlobalPreferences().arePushNotificationsEnabled();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, so the dots follow changes the user made in settings before
        // coming back.
        if (shouldShowSettingsAlertIndicator(getContext())){
            innerDot.setVisibility(View.VISIBLE);
            outlineDot.setVisibility(View.VISIBLE);
        } else{
            innerDot.setVisibility(View.INVISIBLE);
            outlineDot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout frameLayout = ((FrameLayout) view.findViewById(R.id.settings_indicator));
        innerDot = ((FestImageView) view.findViewById(R.id.settings_inner_dot));
        outlineDot = ((FestImageView) view.findViewById(R.id.settings_outline_dot));
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNotifications();
            }
        });
    }

    public void onClickNotifications() {
        Intent intent = new Intent();
        // The activity class is looked up by the name stored in R.string.launch_settings_activity
        // rather than being referenced directly.
        Class<?> klass = ClassFinder.findClass(getActivity(), getString(R.string.launch_settings_activity));
        intent.setClass(getContext(), klass);
        startActivity(intent);
    }


}
