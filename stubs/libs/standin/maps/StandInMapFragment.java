/*
 * Stand-in for the Google Maps renderer (not Google's code): a SupportMapFragment that, with no
 * Google Play services app to draw the map, shows a plain map-coloured view and hands
 * getMapAsync callers a GoogleMap kept by StandInMap. Map layouts name this class in place of
 * SupportMapFragment, so the app's map fragments run unchanged.
 */
package standin.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

public class StandInMapFragment extends SupportMapFragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // SupportMapFragment returns a view holding a MapView; this returns a bare FrameLayout.
        FrameLayout canvas = new FrameLayout(inflater.getContext());
        canvas.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        return canvas;
    }

    @Override
    public void getMapAsync(OnMapReadyCallback callback) {
        // As with the SDK, the map arrives later on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getContext() == null) {
                return;
            }
            if (mMap == null) {
                View view = getView();
                mMap = StandInMap.create(getContext(), view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
            }
            callback.onMapReady(mMap);
        });
    }
}
