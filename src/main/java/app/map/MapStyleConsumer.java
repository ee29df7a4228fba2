/*
 * Applies a style JSON string, as MapStyleLoader produces, to the GoogleMap captured when the
 * consumer was built.
 */
package app.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

import io.reactivex.functions.Consumer;

public final class MapStyleConsumer implements Consumer {
    public final GoogleMap googleMap;

    public MapStyleConsumer(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public final void accept(Object o) {
        GoogleMap googleMap = this.googleMap;
        // The cast expects the emitted value to be a String.
        String style = (String) o;
        // Applies the style JSON that MapStyleLoader read.
        googleMap.setMapStyle(new MapStyleOptions(style));
    }
}
