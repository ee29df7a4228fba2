/*
 * Hosts a POIFragment that lists a given set of points of interest under a toolbar with an up
 * button, with the navigation drawer switched off. Callers start it with a long array of POI ids
 * under EXTRA_POI_ID_LIST. On first creation that array goes into the fragment's arguments along
 * with a flag that hides the fragment's filter bar.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class POIActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the long[] of POI ids to show.
     */
    public static final String EXTRA_POI_ID_LIST = "poi_list_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_activity_layout);



        // Setting up Toolbar for action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // Turn off drawer
        setDrawerAllEnabled(false);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the earlier one and adding again would stack a second copy.
        if (savedInstanceState == null) {

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();

            long[] poiList = bundle.getLongArray(EXTRA_POI_ID_LIST);

            Bundle args = new Bundle();
            // The literal key has the same value as EXTRA_POI_ID_LIST, so the ids pass through
            // under an unchanged name.
            args.putLongArray("poi_list_id", poiList);
            args.putBoolean("HIDE_FILTER_BAR", true);

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

            // Builds the fragment from its class name with args as its arguments bundle.
            Fragment frag = Fragment.instantiate(this, POIFragment.class.getName(), args);

            transaction.add(R.id.container, frag);
            transaction.commit();
        }

    }

}
