/*
 * Loads the view model's pins into two cluster managers as a Callable. Pins whose canGroup is true
 * go to the grouping manager, and all others go to the plain one. Both managers are then
 * re-clustered so the new items are laid out.
 */
package app.map;

import com.bridania.master.map.FestMapFragment;
import com.bridania.master.map.models.Pin;

import io.reactivex.Completable;

import java.util.concurrent.Callable;

public final class PinClusterLoader implements Callable {
    public final FestMapFragment mapFragment;

    public PinClusterLoader(FestMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final Object call() {
        FestMapFragment mapFragment = this.mapFragment;
        for (Pin pinOnMap : mapFragment.getMapViewModel().getMarkerMap().values()) {
            if (pinOnMap.canGroup()) {
                mapFragment.getGroupingClusterManager().addItem(pinOnMap);
            } else {
                mapFragment.getClusterManager().addItem(pinOnMap);
            }
        }
        // Re-clustering happens once, after all pins are added, rather than once per pin.
        mapFragment.getGroupingClusterManager().cluster();
        mapFragment.getClusterManager().cluster();
        // The Completable only signals that the loop is done; call() has no other result.
        return Completable.complete();
    }
}
