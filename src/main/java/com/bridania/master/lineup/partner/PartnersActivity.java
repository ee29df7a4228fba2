/*
 * Hosts the partners screen. It inflates its layout, installs the toolbar as the action bar with
 * an up button, sets the title, and on first creation adds a PartnersFragment to the container.
 * newIntent builds the explicit intent that starts it.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class PartnersActivity extends BaseActivity {

    public static Intent newIntent(Context context){
        return new Intent(context, PartnersActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.partners_activity_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar must be installed before getSupportActionBar is called, so that the
        // up-button settings below apply to this toolbar.
        setSupportActionBar(toolbar);

        // activate up button
        final ActionBar ab = getSupportActionBar();
        // Without an action bar the up button is simply not enabled, and creation goes on.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        setTitle(getString(R.string.partners_title));

        // The fragment is added only on first creation; after a configuration change the fragment
        // manager restores the existing one in the container.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.container, PartnersFragment.newInstance());
            fragmentTransaction.commit();
        }
    }
}
