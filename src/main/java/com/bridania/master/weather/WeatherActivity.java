/*
 * Screen that hosts the weather fragment under a toolbar with an up button. The fragment is
 * attached to the container view on a fresh start, and the options menu only carries a sponsor
 * item when the active app preferences ask for it.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class WeatherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_activity_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The support action bar exists only after setSupportActionBar, so the up button is
        // configured after it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        setTitle(R.string.weather_title);



        // The fragment is added on the first create only; a restored activity keeps its own.
        if (savedInstanceState == null) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(R.id.container, Fragment.instantiate(this, WeatherFragment.class.getName()));
        tx.commit();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built from scratch here rather than through getMenuInflater, so only the
        // sponsor menu can appear.
        MenuInflater inflater = new MenuInflater(this);

        if(PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }
        // Returning true shows the menu even when no item was inflated.
        return true;
    }
}
