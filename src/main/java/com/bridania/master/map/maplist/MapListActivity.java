package com.bridania.master.map.maplist;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Lists the festival's maps; an optional "map_ids" extra limits the list to those maps.
 */
public class MapListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.map_list_title);

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Without the extra, this passes null and the fragment lists every map.
            ft.add(R.id.content_frame, MapListFragment.newInstance(getIntent().getStringExtra(MapListFragment.MAP_IDS)));
            ft.commit();
        }
    }
}
