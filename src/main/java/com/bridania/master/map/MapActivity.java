/*
 * Opens a map screen from intent extras. It reads the map id and an optional deep-link pin type
 * and id, loads the map model from ModelCore, sets the toolbar title, and then uses the map type
 * to either replace the container with the matching map fragment or hand a deeplink-type map's URI
 * to another activity. Any exception during loading or dispatch is only logged, which leaves the
 * screen with just the toolbar.
 */
package com.bridania.master.map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.multilevel.MultiLevelMapFragment;
import com.bridania.master.map.parking.ParkingMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

public class MapActivity extends BaseActivity {

    /**
     * These keys name the intent extras read here. FestMapFragment also uses them for its fragment
     * arguments.
     */
    public static final String MAP_ID = "map_id";
    public static final String PIN_TYPE = "pin_type";
    public static final String PIN_ID = "pin_id";
    public static final String MAP_LEVEL = "map_level";
    /**
     * Default for missing map and pin id extras.
     */
    public static final long NO_ID = -1;

    /**
     * Each open*Map method replaces the contents of R.id.container, so only one map fragment is
     * shown at a time.
     */
    private void openBasicMap(long mapId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mapFragment = BasicMapFragment.newInstance(mapId);
        transaction.replace(R.id.container, mapFragment);
        transaction.commit();
    }

    private void openDeepLinkMap(String uri) {
        Uri parsedUri = Uri.parse(uri);
        Intent newActivity = new Intent();
        newActivity.setAction(Intent.ACTION_VIEW);
        newActivity.setData(parsedUri);
        startActivity(newActivity);
        // The activity finishes after starting the ACTION_VIEW intent, so Back does not return to
        // an empty map screen.
        finish();
    }

    private void openGpsMap(long mapId, String pinType, long pinId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mapFragment = FestMapFragment.newInstance(mapId, pinType, pinId);
        transaction.replace(R.id.container, mapFragment);
        transaction.commit();
    }

    private void openMultiLevelMap(long mapId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mapFragment = MultiLevelMapFragment.newInstance(mapId);
        transaction.replace(R.id.container, mapFragment);
        transaction.commit();
    }

    private void openParkingMap(long mapId, String pinType, long pinId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment mapFragment = ParkingMapFragment.newInstance(mapId, pinType, pinId);
        transaction.replace(R.id.container, mapFragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);

        long mapId = getIntent().getLongExtra(MAP_ID, NO_ID);
        String pinType = getIntent().getStringExtra(PIN_TYPE);
        long pinId = getIntent().getLongExtra(PIN_ID, NO_ID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Map map;

        try {
            // A missing or unexpected model makes a later call throw, and the catch below swallows
            // it.
            map = (Map) ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);

            String mapDisplayName = map.getDisplayName();

            if (mapDisplayName != null && !mapDisplayName.isEmpty()) {
                toolbar.setTitle(Utils.formatTitleText(this, mapDisplayName));
            } else {
                toolbar.setTitle(Utils.formatTitleText(this, map.getDisplayName()));
            }

            String mapType = map.getMapType();
            // Only gps and parking maps receive the deep-link pin type and id. An unmatched type
            // opens nothing, and a null type makes the string switch throw a NullPointerException,
            // which the catch below also handles.
            switch (mapType) {
                case "basic":
                    openBasicMap(map.getId());
                    break;
                case "gps":
                    openGpsMap(map.getId(), pinType, pinId);
                    break;
                case "parking":
                    openParkingMap(map.getId(), pinType, pinId);
                    break;
                case "multi_level":
                    openMultiLevelMap(map.getId());
                    break;
                case "deeplink":
                    openDeepLinkMap(map.getDeepLinkUri());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
