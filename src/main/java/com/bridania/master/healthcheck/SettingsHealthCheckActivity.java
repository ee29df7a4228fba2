/*
 * Hosts SettingsHealthCheckFragment in content_frame with the navigation drawer disabled, and
 * reports a screen view to analytics each time the screen resumes.
 */
package com.bridania.master.healthcheck;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class SettingsHealthCheckActivity extends BaseActivity {
    public static final String TAG = SettingsHealthCheckActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        setTitle(getString(R.string.settings_health_check_nav_bar_title));

        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = Fragment.instantiate(this, SettingsHealthCheckFragment.class.getName());

        // This runs on every onCreate, including recreation, so a fragment restored into
        // content_frame is replaced by a new instance.
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tracking here rather than in onCreate counts each return to the screen as a view.
        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
