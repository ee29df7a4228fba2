/*
 * Hosts the GPS fest map and drives its loading. onViewCreated creates the disposable container
 * and asks the child SupportMapFragment for the map. onMapReady then sets up clusters and starts
 * one Rx chain that loads the map, its pin categories and its saved pins off the main thread, runs
 * the initial pin loader on the main thread, fetches friends on a computation thread and hands the
 * result to MapLoadConsumer. onDestroy disposes that chain. When filters are enabled, an options
 * menu opens a filters fragment.
 */
package com.bridania.master.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.filter.MapFiltersFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import app.map.ErrorLogConsumer;
import app.map.MapLoadConsumer;
import app.map.PinClusterLoader;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * A map fragment based fragment that encapsulates a map and its markers/pins as well as other assorted functions.
 */
public class FestMapFragment extends BaseFestMapFragment {

    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = FestMapFragment.class.getSimpleName();
    /**
     * Created in onViewCreated and disposed in onDestroy, which cancels any map load still in
     * progress.
     */
    private CompositeDisposable mCompositeDisposable;

    private Completable loadInitialPins() {
        // fromCallable defers the PinClusterLoader until the chain subscribes, so it runs in its
        // place in the sequence on whichever thread the preceding observeOn selected.
        return Completable.fromCallable(new PinClusterLoader(this));
    }

    /**
     * Stores the map id and deep-link pin type and id under MapActivity's keys, so the fragment
     * can read them back from its arguments.
     */
    public static FestMapFragment newInstance(long mapId, String deepLinkType, long deepLinkId) {
        FestMapFragment fragment = new FestMapFragment();
        Bundle args = new Bundle();
        args.putLong(MapActivity.MAP_ID, mapId);
        args.putString(MapActivity.PIN_TYPE, deepLinkType);
        args.putLong(MapActivity.PIN_ID, deepLinkId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        mCompositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // Without a context the fragment is detached, so no clusters or loads are started.
        if(getContext() == null) {
            return;
        }
        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());
        // Clusters are set up with the category icon map before any pins are loaded into them.
        initializeClusters(getMapViewModel().getPinIconMap());
        if (getMap().isFiltersEnabled()) {
            // show filters button
            setHasOptionsMenu(true);
        }
        // subscribeOn moves the subscription of the first three steps to a new thread. Each
        // observeOn switches threads for the steps after it: the main thread for the pin loader,
        // computation for the friends fetch, and the main thread again for MapLoadConsumer. Any
        // error in the chain goes to ErrorLogConsumer.
        Disposable dis = getMapViewModel().initializeMap(getContext(), database, getMap().getId())
                .andThen(getMapViewModel().initializeMapPinCategories(database, getMap().getId()))
                .andThen(getMapViewModel().initializeSavedPins(database, getMap().getId(), getMap().getSavedPinCategoryId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .andThen(loadInitialPins())
                .observeOn(Schedulers.computation())
                .andThen(getMapViewModel().getFacebookFriends(getContext(), LocationShareManager.isSharingLocation(), getMap().isLocationSharingEnabled()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapLoadConsumer(this), ErrorLogConsumer.instance);
        mCompositeDisposable.add(dis);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adds the filters fragment over the activity content with slide animations and puts it on
        // the back stack, so Back removes it. The parent fragment receives its result with request
        // code 284.
        if (item.getItemId() == R.id.action_filters) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Fragment fragment = MapFiltersFragment.newInstance(getMap().getId());
            fragment.setTargetFragment(getParentFragment(), 284);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
            transaction.add(android.R.id.content, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container must exist before getMapAsync, because onMapReady adds the load
        // subscription to it.
        mCompositeDisposable = new CompositeDisposable();
        ((SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(this);
    }
}
