package com.bridania.master.map.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Searchable;
import com.bridania.master.preferences.PreferencesFactory;

import app.map.ClearSearchClickListener;
import app.map.search.ListCastFunction;
import app.map.search.NavigationCloseListener;
import app.map.search.PoisForMapLoader;
import app.map.search.StagesForMapLoader;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the POIs and stages shown on the map by name.
 */
public class MapSearchFragment extends Fragment {

    public static final String MAP_ID = "map_id";
    public static final String PINS_ON_MAP = "pins_on_map";

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private MapSearchAdapter mAdapter;

    /**
     * Only the pins named by these marker keys are searchable.
     */
    public static MapSearchFragment newInstance(long mapId, ArrayList<String> pinsOnMap) {
        MapSearchFragment fragment = new MapSearchFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        args.putStringArrayList(PINS_ON_MAP, pinsOnMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long mapId = getArguments().getLong(MAP_ID);

        Toolbar toolbar = view.findViewById(R.id.search_toolbar);
        toolbar.setNavigationOnClickListener(new NavigationCloseListener(this));
        EditText searchInput = view.findViewById(R.id.search_input);
        ImageButton clearButton = view.findViewById(R.id.clear_search_btn);
        clearButton.setOnClickListener(new ClearSearchClickListener(searchInput));
        RecyclerView results = view.findViewById(R.id.search_results);
        results.setLayoutManager(new LinearLayoutManager(getContext()));

        // Marker keys are "<type>_<id>": 0 for POIs, 1 for stages
        List<Long> poiIds = new ArrayList<>();
        List<Long> stageIds = new ArrayList<>();
        for (String key : getArguments().getStringArrayList(PINS_ON_MAP)) {
            // The id is whatever follows the first underscore, so "1_42" gives 42. A key with no
            // underscore is parsed whole. A non-numeric id throws NumberFormatException. Keys with
            // other prefixes are parsed but dropped.
            long id = Long.parseLong(key.substring(key.indexOf('_') + 1));
            if (key.startsWith("0_")) {
                poiIds.add(id);
            } else if (key.startsWith("1_")) {
                stageIds.add(id);
            }
        }

        // Fetched once on the main thread and handed to both loaders, which run on the io
        // scheduler.
        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Both loads run off the main thread and are joined into one list, POIs first, then
        // stages. If either load fails, no adapter is set and the error is only printed.
        mCompositeDisposable.add(Single.zip(
                Single.fromCallable(new PoisForMapLoader(mapId, database, poiIds)).map(ListCastFunction.instance),
                Single.fromCallable(new StagesForMapLoader(mapId, database, stageIds)).map(ListCastFunction.instance),
                (pois, stages) -> {
                    List<Searchable> all = new ArrayList<>((List<Searchable>) pois);
                    all.addAll((List<Searchable>) stages);
                    return all;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    mAdapter = new MapSearchAdapter((List<Searchable>) items);
                    // Applies text typed before loading finished, since the watcher skips
                    // filtering while mAdapter is null.
                    mAdapter.filter(searchInput.getText().toString());
                    results.setAdapter(mAdapter);
                }, error -> ((Throwable) error).printStackTrace()));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Null until the load completes.
                if (mAdapter != null) {
                    mAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // clear() rather than dispose() keeps the composite usable if the view is created again.
        // It also stops a pending load from touching destroyed views.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }
}
