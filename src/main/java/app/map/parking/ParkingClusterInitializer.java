/*
 * Fills the parking map once its pins are ready: each pin goes into one of two cluster managers
 * depending on whether it can group, and then both are clustered. It also turns on the options
 * menu when the map has filters enabled, and opens a requested parking pin when the fragment was
 * given a pin type and id.
 */
package app.map.parking;

import app.broadcast.TextHelper;

import com.bridania.master.map.models.Pin;
import com.bridania.master.map.parking.ParkingMapFragment;

import io.reactivex.functions.Action;

public final class ParkingClusterInitializer implements Action {

    public final ParkingMapFragment fragment;

    public ParkingClusterInitializer(ParkingMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        ParkingMapFragment mapFragment = fragment;
        mapFragment.initializeClusters(fragment.getMapViewModel().getPinIconMap());

        for (Pin pin : fragment.getMapViewModel().getMarkerMap().values()) {
            if (pin.canGroup()) {
                mapFragment.getGroupingClusterManager().addItem(pin);
            } else {
                mapFragment.getClusterManager().addItem(pin);
            }
        }

        mapFragment.getGroupingClusterManager().cluster();
        mapFragment.getClusterManager().cluster();

        if (mapFragment.getMap().isFiltersEnabled()) {
            mapFragment.setHasOptionsMenu(true);
        }

        if (mapFragment.mPinType != null && mapFragment.mPinId != -1L) {
            if (mapFragment.mPinType.equals("PARKING")) {
                // Marker keys are the prefix "4_" followed by the pin id, so pin id 12 is looked
                // up as "4_12"; a key with no entry passes null to handleMarkerClick.
                Pin pin = fragment.getMapViewModel().getMarkerMap().get(TextHelper.newBuilder("4_").append(fragment.mPinId).toString());
                mapFragment.handleMarkerClick(pin, 16F);
            }
        }
    }
}
