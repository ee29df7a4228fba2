/*
 * Draws the KML InputStream produced upstream onto the given GoogleMap as a KmlLayer. The
 * fragment's context is passed to the layer. The map and fragment are captured when the consumer
 * is built.
 */
package app.map;

import com.bridania.master.map.BaseFestMapFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.kml.KmlLayer;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public final class MapKmlConsumer implements Consumer {
    public final BaseFestMapFragment mapFragment;
    public final GoogleMap googleMap;

    public MapKmlConsumer(BaseFestMapFragment mapFragment, GoogleMap googleMap) {
        this.mapFragment = mapFragment;
        this.googleMap = googleMap;
    }

    @Override
    public final void accept(Object o) throws IOException, XmlPullParserException {
        BaseFestMapFragment mapFragment = this.mapFragment;
        GoogleMap googleMap = this.googleMap;
        InputStream inputStream = (InputStream) o;
        // Building the KmlLayer parses the whole stream and can throw IOException or
        // XmlPullParserException, which accept passes on; the stream is not closed here.
        KmlLayer kml = new KmlLayer(googleMap, inputStream, mapFragment.getContext());
        // The parsed features appear on the map only after this call.
        kml.addLayerToMap();
    }
}
