package com.bridania.master.map.multilevel;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.model.Map;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A map of several levels: one tab per child map (its ParentMapId is this map), in SortOrder.
 * The chosen level is shown as a basic image map or a GPS map, by its own map type.
 */
public class MultiLevelMapFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    /**
     * Tab position equals list index; onTabSelected relies on this to find the level.
     */
    private final List<Map> mLevels = new ArrayList<>();

    public static MultiLevelMapFragment newInstance(long mapId) {
        MultiLevelMapFragment fragment = new MultiLevelMapFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_multi_level_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Cleared because the view can be recreated while the fragment instance lives on.
        mLevels.clear();
        // Runs on the main thread. The map id is bound as a parameter, and with no child maps the
        // tabs stay empty.
        Cursor cursor = database.rawQuery("SELECT * FROM Maps WHERE ParentMapId = ? ORDER BY SortOrder",
                new String[]{String.valueOf(getArguments().getLong(MAP_ID))});
        try {
            while (cursor.moveToNext()) {
                mLevels.add((Map) Map.LOADER.loadModel(cursor));
            }
        } finally {
            // Closed even when loading a row throws.
            cursor.close();
        }

        TabLayout tabs = view.findViewById(R.id.map_level_tabs);
        for (Map level : mLevels) {
            // Added unselected, because TabLayout would otherwise select the first tab before the
            // listener below is attached.
            tabs.addTab(tabs.newTab().setText(level.getDisplayName()), false);
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showLevel(mLevels.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Selecting the first tab here triggers showLevel. After recreation, the child fragment
        // manager restores the level already shown instead. With no levels, nothing is shown.
        if (savedInstanceState == null && !mLevels.isEmpty()) {
            tabs.getTabAt(0).select();
        }
    }

    private void showLevel(Map level) {
        Fragment fragment;
        // The constant comes first, so a null map type falls through to the GPS map.
        if (Map.BASIC_MAP.equals(level.getMapType())) {
            fragment = BasicMapFragment.newInstance(level.getId());
        } else {
            fragment = FestMapFragment.newInstance(level.getId(), null, MapActivity.NO_ID);
        }
        // Replace keeps only one level fragment in the container at a time.
        getChildFragmentManager().beginTransaction().replace(R.id.map_level_container, fragment).commit();
    }
}
