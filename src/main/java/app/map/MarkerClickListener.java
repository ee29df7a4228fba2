/*
 * Hands every click on a map marker to the fragment's dispatchMarkerClick, so the fragment decides
 * what the click does.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    public final BaseFestMapFragment mapFragment;

    public MarkerClickListener(BaseFestMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        this.mapFragment.dispatchMarkerClick(marker);
        // Returning true consumes the click, so the map neither moves the camera to the marker nor
        // opens its info window by default.
        return true;
    }
}
