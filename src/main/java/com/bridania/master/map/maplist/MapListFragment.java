package com.bridania.master.map.maplist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

import app.map.list.MapListReadyConsumer;
import app.map.list.MapsLoadCallable;
import app.map.search.ListCastFunction;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the maps of the map list (or the given map ids) and shows them in a list; a tap opens
 * the map.
 */
public class MapListFragment extends Fragment {

    public static final String MAP_IDS = "map_ids";

    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * A null mapIds means no limit; the loader receives it unchanged.
     */
    public static MapListFragment newInstance(String mapIds) {
        MapListFragment fragment = new MapListFragment();
        Bundle args = new Bundle();
        args.putString(MAP_IDS, mapIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressBar progressBar = view.findViewById(R.id.map_list_progress);
        RecyclerView recyclerView = view.findViewById(R.id.map_list_recycler);
        // Null arguments are tolerated and treated as no map id limit.
        String mapIds = getArguments() != null ? getArguments().getString(MAP_IDS) : null;

        // Maps load on the io scheduler and reach MapListReadyConsumer on the main thread. A load
        // error is only printed, and the list is left as it was.
        mCompositeDisposable.add(Single.fromCallable(new MapsLoadCallable(mapIds))
                .map(ListCastFunction.instance)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapListReadyConsumer(this, progressBar, recyclerView), error -> ((Throwable) error).printStackTrace()));
    }

    @Override
    public void onDestroyView() {
        // Drops a load still running, so it cannot touch views of a destroyed layout.
        mCompositeDisposable.clear();
        super.onDestroyView();
    }
}
