/*
 * Hosts the age-gate screen: it sets the layout and title, places a new PelneFenLandingFragment in
 * the container, and reports a screen view on each resume.
 */
package com.bridania.master.permissions;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class PelneFenLandingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age_gate);
        setTitle(R.string.age_gate_header_text);

        // Runs on every onCreate. After recreation, replace swaps the restored fragment for a
        // fresh one that has no saved state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, new PelneFenLandingFragment());
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, this.getClass());
    }
}
