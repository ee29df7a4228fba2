/*
 * Hosts the developer screens in one content frame. It starts with the menu fragment and swaps in
 * a detail fragment each time a callback from the menu or presence-details fragment fires. Each
 * swap is a replace that is added to the back stack, so Back returns to the screen that triggered
 * it. The logs screen, opened from presence details, therefore sits two back-stack entries above
 * the menu.
 */
package com.bridania.master.developer;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class DeveloperViewActivity extends BaseActivity implements DeveloperViewMenuFragment.OnClickGeneralDetailsCallback,
        DeveloperViewMenuFragment.OnClickPresenceDetailsCallback, DeveloperViewMenuFragment.OnClickSocialDetailsCallback,
        DeveloperViewPresenceDetailsFragment.OnClickPresenceLogsCallback {

    @Override
    public void onClickGeneralDetails() {
        // Replace rather than add, so only one developer fragment is attached to content_frame at
        // a time; the four callbacks differ only in the fragment they create.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        transaction.replace(R.id.content_frame, new DeveloperViewGeneralDetailsFragment());
        transaction.commit();
    }

    @Override
    public void onClickPresenceDetails() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        transaction.replace(R.id.content_frame, new DeveloperViewPresenceDetailsFragment());
        transaction.commit();
    }

    @Override
    public void onClickPresenceLogs() {
        // The back-stack entry is named after the menu fragment here too, although this callback
        // comes from presence details, so the name does not identify the caller.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        transaction.replace(R.id.content_frame, new DeveloperViewLogsFragment());
        transaction.commit();
    }

    @Override
    public void onClickSocialDetails() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        transaction.replace(R.id.content_frame, new DeveloperViewSocialDetailsFragment());
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The side drawer is switched off on this screen.
        setDrawerAllEnabled(false);
        setTitle(getString(R.string.developer_view_title));
        // Only on first creation. After a configuration change the fragment manager restores the
        // current fragment, and adding another here would stack a second menu.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, new DeveloperViewMenuFragment());
            transaction.commit();
        }
    }

}
