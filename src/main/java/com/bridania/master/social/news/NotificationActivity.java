package com.bridania.master.social.news;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Shows the notifications list on its own screen, inside the drawer shell.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.notifications_title);

        // After a restore the fragment manager brings the list back by itself.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, new NotificationsFragment(), NotificationsFragment.TAG);
            transaction.commit();
        }
    }
}
