/*
 * Adds a batch of emitted pins to the map, sending each to the grouping or the plain cluster
 * manager by whether it can group, then re-clusters.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;

import io.reactivex.functions.Consumer;

import java.util.List;

public final class AddPinsToClusterConsumer implements Consumer {
    public final BaseFestMapFragment fragment;

    public AddPinsToClusterConsumer(BaseFestMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        List<Pin> pins = (List<Pin>) o;
        for (Pin pin : pins) {
            if (pin.canGroup()) {
                fragment.getGroupingClusterManager().addItem(pin);
            } else {
                fragment.getClusterManager().addItem(pin);
            }
        }
        // Both managers re-cluster once, after the whole loop rather than per pin; this also runs
        // when the list is empty.
        fragment.getClusterManager().cluster();
        fragment.getGroupingClusterManager().cluster();
    }
}
