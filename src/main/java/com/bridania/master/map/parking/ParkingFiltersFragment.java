package com.bridania.master.map.parking;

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
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;

import app.map.parking.ParkingFiltersBackListener;

/**
 * The parking filters: open, closed and full, each with a checkbox that shows or hides those
 * parking pins.
 */
public class ParkingFiltersFragment extends Fragment implements MapFiltersAdapter.OnClickFilterListener {

    private MapViewModel mMapViewModel;

    /**
     * Takes no arguments; the parking filters are not tied to a map id.
     */
    public static ParkingFiltersFragment newInstance() {
        return new ParkingFiltersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_filter_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Activity-scoped, so a change here reaches the parking map that shares this view model.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.filters_toolbar);
        toolbar.setTitle(R.string.map_filters_title);
        toolbar.setNavigationOnClickListener(new ParkingFiltersBackListener(this));

        RecyclerView list = view.findViewById(R.id.filters_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The statuses come from the view model using the context, not from the database, and are
        // built while the view is created.
        list.setAdapter(new ParkingFiltersAdapter(mMapViewModel.getMapPinCategories(getContext()), this));
    }

    @Override
    public void onClick(MapPinCategoryFilter filter, CheckBox toggleButton) {
        // Updates the row model first, so a rebind shows the new state, then the view model.
        filter.setEnabled(toggleButton.isChecked());
        mMapViewModel.updateParkingCategory(filter.getId(), toggleButton.isChecked());
    }
}
