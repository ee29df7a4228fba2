package com.bridania.master.map.savedpins;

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
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapViewModel;
import com.bridania.master.map.filter.MapFiltersAdapter;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.preferences.PreferencesFactory;

import app.map.savedpins.SavedPinsBackListener;

/**
 * The user's saved pins on this map, each with a checkbox that shows or hides it.
 */
public class SavedPinsFragment extends Fragment implements MapFiltersAdapter.OnClickFilterListener {

    public static final String MAP_ID = "map_id";

    private MapViewModel mMapViewModel;

    /**
     * Keeping the map id in the arguments rather than a field lets it survive the system
     * recreating the fragment.
     */
    public static SavedPinsFragment newInstance(long mapId) {
        SavedPinsFragment fragment = new SavedPinsFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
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
        // Scoped to the activity, so this fragment shares one MapViewModel instance with every
        // other fragment of the same activity.
        mMapViewModel = ViewModelProviders.of(getActivity()).get(MapViewModel.class);

        Toolbar toolbar = view.findViewById(R.id.filters_toolbar);
        toolbar.setTitle(R.string.map_saved_pins_title);
        toolbar.setNavigationOnClickListener(new SavedPinsBackListener(this));

        RecyclerView list = view.findViewById(R.id.filters_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // getArguments() is non-null only when the fragment was built through newInstance. Pins
        // are read from the database of the active app.
        list.setAdapter(new MapFiltersAdapter(mMapViewModel.getSavedPins(DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId()), getArguments().getLong(MAP_ID)), this));
    }

    @Override
    public void onClick(MapPinCategoryFilter filter, CheckBox toggleButton) {
        // The filter object is updated along with the view model, so the adapter's copy matches
        // the checkbox when the row is rebound.
        filter.setEnabled(toggleButton.isChecked());
        mMapViewModel.updateSavedPins(filter.getId(), toggleButton.isChecked());
    }
}
