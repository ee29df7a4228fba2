/*
 * Adds one emitted pin to the map's clustering: pins that can group go to the grouping cluster
 * manager, and all others go to the plain one.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;

import io.reactivex.functions.Consumer;

public final class AddPinToClusterConsumer implements Consumer {
    public final BaseFestMapFragment fragment;

    public AddPinToClusterConsumer(BaseFestMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        Pin pin = (Pin) o;
        // Only the manager that received the pin is re-clustered, so the other layer is left as it
        // was.
        if (pin.canGroup()) {
            fragment.getGroupingClusterManager().addItem(pin);
            fragment.getGroupingClusterManager().cluster();
        } else {
            fragment.getClusterManager().addItem(pin);
            fragment.getClusterManager().cluster();
        }
    }
}
