package com.bridania.master.map.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import app.map.filters.MapTypesBackListener;

/**
 * The pin types of one POI category, each with a checkbox that shows or hides its pins.
 */
public class MapTypesFragment extends Fragment implements MapFiltersAdapter.OnClickFilterListener {

    public static final String MAP_ID = "map_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String CATEGORY_NAME = "category_name";

    private MapViewModel mMapViewModel;
    private long mMapId;

    /**
     * The category name is passed along only to title the toolbar.
     */
    public static MapTypesFragment newInstance(long mapId, long categoryId, String categoryName) {
        MapTypesFragment fragment = new MapTypesFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putLong(CATEGORY_ID, categoryId);
        args.putString(CATEGORY_NAME, categoryName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filter_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes arguments are present; newInstance always sets them.
        mMapId = getArguments().getLong(MAP_ID);
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.filters_toolbar);
        toolbar.setTitle(getArguments().getString(CATEGORY_NAME));
        toolbar.setNavigationOnClickListener(new MapTypesBackListener(this));

        RecyclerView list = view.findViewById(R.id.filters_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // Unlike the category list, the pin types are queried synchronously on the main thread
        // while the view is built.
        list.setAdapter(new MapFiltersAdapter(mMapViewModel.getMapPinTypes(MapFiltersFragment.getDatabase(), mMapId, getArguments().getLong(CATEGORY_ID)), this));
    }

    @Override
    public void onClick(MapPinCategoryFilter filter, CheckBox toggleButton) {
        // Every row here is a pin type with a checkbox, so each click is a toggle. The row model
        // and the stored state change together.
        filter.setEnabled(toggleButton.isChecked());
        mMapViewModel.updateType(MapFiltersFragment.getDatabase(), filter.getId(), mMapId, toggleButton.isChecked());
    }
}
