/*
 * Landing screen that shows its layout and title on creation and, on every resume, passes its
 * launching intent to the notification and special-launch handlers and records a screen view for
 * analytics.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.Utils;

public class LandingActivity extends BaseActivity {

    // region [Activity Lifecycle]
    // ==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing);
        this.setTitle(R.string.landing_title);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, not just once, and getIntent keeps returning the intent that
        // started the activity unless setIntent replaces it.
        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);

        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_landing));
    }

    // endregion [Activity Lifecycle]

    public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, LandingActivity.class);
        return intent;
    }

}
