/*
 * Removes one emitted pin from the map's clustering, choosing the grouping or plain cluster
 * manager by the pin's canGroup flag, which must match the manager it was added to.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;

import io.reactivex.functions.Consumer;

public final class RemovePinFromClusterConsumer implements Consumer {
    public final BaseFestMapFragment fragment;

    public RemovePinFromClusterConsumer(BaseFestMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        Pin pin = (Pin) o;
        if (pin.canGroup()) {
            fragment.getGroupingClusterManager().removeItem(pin);
            fragment.getGroupingClusterManager().cluster();
        } else {
            fragment.getClusterManager().removeItem(pin);
            // Only the affected manager re-clusters.
            fragment.getClusterManager().cluster();
        }
    }
}
