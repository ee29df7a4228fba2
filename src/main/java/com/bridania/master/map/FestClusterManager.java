/*
 * Wraps the maps-utils ClusterManager for the fest map. The constructor and every override only
 * pass their arguments on to the superclass, so adding items, reclustering and marker clicks
 * behave exactly as the library defines them.
 */
package com.bridania.master.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

/**
 * Cluster manager for the fest map
 *
 * @see ClusterManager
 */
public class FestClusterManager extends ClusterManager {

    public FestClusterManager(Context context, GoogleMap map) {
        super(context, map);
    }

    @Override
    public void addItem(ClusterItem clusterItem) {
        super.addItem(clusterItem);
    }

    @Override
    public void cluster() {
        super.cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return super.onMarkerClick(marker);
    }
}
