/*
 * Finishes setting up a FestMapFragment once the friend list arrives. It shows friend pins while
 * location sharing is on and enables the options menu when the map has filters. It also schedules
 * opening a requested pin. Nothing runs when the fragment has no activity.
 */
package app.map;

import android.os.Handler;

import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.FestMapFragmentClosure;
import com.bridania.master.sharing.LocationShareManager;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class MapLoadConsumer implements Consumer {
    public final FestMapFragment mapFragment;

    public MapLoadConsumer(FestMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void accept(Object o) {
        // The cast expects a List, which is passed on to showFriendPins unchanged.
        List friends = (List) o;
        if (mapFragment.getActivity() != null) {
            if (LocationShareManager.isSharingLocation()) {
                mapFragment.getMapViewModel().showFriendPins(friends);
            }
            if (mapFragment.getMap().isFiltersEnabled()) {
                mapFragment.setHasOptionsMenu(true);
            }
            // A set pin type and an id other than -1 mean a pin is waiting to be opened. The
            // closure runs 500 ms later, on the looper of the thread that called accept.
            if (mapFragment.mPinType != null && mapFragment.mPinId != -1) {
                new Handler().postDelayed(new FestMapFragmentClosure(mapFragment), 500L);
            }
        }
    }
}
