package com.bridania.master.map.parking;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.MapActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import app.map.parking.ParkingClusterInitializer;
import app.map.parking.ParkingCompletableErrorHandler;
import app.map.parking.ParkingDataSaver;
import app.map.parking.ParkingErrorLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The parking map: fetches the current parking status from the server (the stored data is used
 * when that fails), then shows one pin per parking, coloured by open, closed or full.
 */
public class ParkingMapFragment extends BaseFestMapFragment {

    private CompositeDisposable mCompositeDisposable;

    public static ParkingMapFragment newInstance(long mapId, String pinType, long pinId) {
        ParkingMapFragment fragment = new ParkingMapFragment();
        Bundle args = new Bundle();
        args.putLong(MapActivity.MAP_ID, mapId);
        args.putString(MapActivity.PIN_TYPE, pinType);
        args.putLong(MapActivity.PIN_ID, pinId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new container is made for each view, because a disposed CompositeDisposable rejects
        // further additions.
        mCompositeDisposable = new CompositeDisposable();
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        if (mCompositeDisposable != null) {
            // Null when no view was ever created.
            mCompositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // The map can become ready after the fragment is detached. Without a context, nothing
        // loads.
        if (getContext() == null) {
            return;
        }
        int appId = PreferencesFactory.getActiveAppPreferences().getAppId();
        Database database = DatabaseFactory.getAppDatabase(appId);
        // Fetches the parking status and saves it. If either step fails, the error handler resumes
        // the chain, so the map is still built from the stored data.
        mCompositeDisposable.add(FestApiClient.getInstance().getService().getParkingStatus(appId)
                .flatMapCompletable(new ParkingDataSaver(this))
                .onErrorResumeNext(ParkingCompletableErrorHandler.INSTANCE)
                .andThen(getMapViewModel().initializeParkingMap(getContext(), database, getMap().getId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ParkingClusterInitializer(this), ParkingErrorLogger.INSTANCE));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only the map menu is inflated; it holds the filters action.
        inflater.inflate(R.menu.map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filters) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
            // The filters screen covers the whole content on the back stack, so back returns to
            // the map.
            transaction.add(android.R.id.content, ParkingFiltersFragment.newInstance());
            transaction.addToBackStack(null);
            transaction.commit();
        }
        // Returns true for every item, so each menu item counts as handled here, filters or not.
        return true;
    }
}
