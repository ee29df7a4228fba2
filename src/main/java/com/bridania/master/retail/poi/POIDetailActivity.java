/*
 * Shows one POI's detail screen by placing a POIDetailFragment into the content frame. The POI id
 * comes from the launch extras under EXTRA_POI_ID. The two menu flags are passed to the fragment
 * only when the my-menu extra is present.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.util.BundleChecker;

public class POIDetailActivity extends ProfileActivity {

    public static final String EXTRA_POI_ID = "poi_id";
    public static final String EXTRA_POI_MY_MENU = "poi_my_menu";
    public static final String EXTRA_POI_MY_VENDOR_MENU = "poi_my_vendor_menu";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = this.getIntent().getExtras();
        // Reads the required POI id as a Long from the extras through BundleChecker.
        long poiId = BundleChecker.getExtraOrThrow(EXTRA_POI_ID, Long.class, extras);

        Fragment fragment;
        // Only the presence of the my-menu key picks this path; a missing vendor-menu key then
        // reads as false through Bundle.getBoolean.
        if (extras.containsKey(EXTRA_POI_MY_MENU)) {
            fragment = POIDetailFragment.newInstance(poiId, extras.getBoolean(EXTRA_POI_MY_MENU), extras.getBoolean(EXTRA_POI_MY_VENDOR_MENU));
        } else {
            fragment = POIDetailFragment.newInstance(poiId);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out whatever fragment is already in content_frame.
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }
}
