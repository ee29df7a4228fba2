/*
 * Removes each received pin from the cluster manager chosen by its canGroup flag, the same split
 * PinClusterLoader uses when adding. After that, both managers are re-clustered.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class PinRemovalConsumer implements Consumer {
    public final BaseFestMapFragment mapFragment;

    public PinRemovalConsumer(BaseFestMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void accept(Object o) {
        BaseFestMapFragment mapFragment = this.mapFragment;
        List pins = (List) o;
        // The cast expects every element to be a Pin.
        for (Pin pin : (List<Pin>) pins) {
            if (pin.canGroup()) {
                mapFragment.getGroupingClusterManager().removeItem(pin);
            } else {
                mapFragment.getClusterManager().removeItem(pin);
            }
        }
        // Both managers are re-clustered once after the loop, even for an empty list.
        mapFragment.getClusterManager().cluster();
        mapFragment.getGroupingClusterManager().cluster();
    }
}
