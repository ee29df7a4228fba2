/*
 * Hosts LiveChatPushTagSelectionFragment in the content frame under the live chat notifications
 * title, with the drawer turned off, and reports a screen view on each resume.
 */
package com.bridania.master.push.citizen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class LiveChatPushTagSelectionActivity extends BaseActivity {

    public static final String TAG = LiveChatPushTagSelectionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        setTitle(getString(R.string.livechat_notifications));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is created by class name and replaces whatever sits in content_frame, so
        // only one settings fragment is shown there.
        Fragment reviewsFragment = Fragment.instantiate(this, LiveChatPushTagSelectionFragment.class.getName());
        fragmentTransaction.replace(R.id.content_frame, reviewsFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen counts as a new view.
        AnalyticsManagerVersion4.trackScreenView(this, this.getClass());
    }
}
