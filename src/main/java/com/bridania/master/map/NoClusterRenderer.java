/*
 * Renders every pin as its own marker. shouldRenderAsCluster always returns false, so the cluster
 * drawing and the cluster suppression inherited from FestClusterRenderer are never used, while pin
 * icons still come from the category bitmap map.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;

public class NoClusterRenderer extends FestClusterRenderer{

    public NoClusterRenderer(Context context, GoogleMap map, ClusterManager<Pin> clusterManager, HashMap<Long,Bitmap> bitmapMap) {
        super(context, map, clusterManager, bitmapMap);
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        return false;
    }
}
