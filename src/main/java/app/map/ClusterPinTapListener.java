/*
 * Sends a click on a clustered map item to the fragment's handleMarkerClick, along with the
 * camera's current zoom level, so the fragment can react to how far the map is zoomed.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.models.Pin;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public final class ClusterPinTapListener implements ClusterManager.OnClusterItemClickListener {
    public final BaseFestMapFragment mapFragment;

    public ClusterPinTapListener(BaseFestMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final boolean onClusterItemClick(ClusterItem clusterItem) {
        BaseFestMapFragment mapFragment = this.mapFragment;
        // The cast expects every item in this cluster manager to be a Pin.
        mapFragment.handleMarkerClick((Pin) clusterItem, mapFragment.getGoogleMap().getCameraPosition().zoom);
        // Returning true marks the click as handled, so the cluster manager's default marker
        // behaviour does not run.
        return true;
    }
}
