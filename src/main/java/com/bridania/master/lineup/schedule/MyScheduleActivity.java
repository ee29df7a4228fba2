/*
 * Hosts the personal schedule screen. A global preference chooses between a sharing-enabled
 * schedule fragment and the plain one. The activity acts as the ScheduleCallback, letting its
 * fragment open the lineup, and each pause triggers a schedule push through ScheduleShareManager.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;

public class MyScheduleActivity extends BaseActivity implements ScheduleCallback {

    public static Intent createIntent(Context context) {
        return new Intent(context, MyScheduleActivity.class);
    }

    @Override
    public void onClickLineup() {
        // Starts the lineup tab activity, titled with the lineup string, on top of this one, so
        // going back returns here.
        Intent intent = LineupTabActivity.createIntent(this, getString(R.string.lineup_title));
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.lineup_title_my_schedule);

        setDrawerAllEnabled(true);

        Fragment fragment;
        // The preference is read on every creation. On a recreated activity, though, the fragment
        // built here is never added, so the restored fragment stays even if the preference has
        // changed.
        if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
            fragment = ScheduleSharingFragment.newInstance();
        } else {
            fragment = MyScheduleFragment.newInstance();
        }


        FragmentManager fragmentManager = getSupportFragmentManager();
        // Added only on first creation; a recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.content_frame, fragment);
            transaction.commit();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The push runs on every pause, including leaving for the lineup and configuration
        // changes.
        ScheduleShareManager.triggerSchedulePush();
    }


}
