/*
 * Opens the map search screen on click. It builds a MapSearchFragment for the current map id and
 * the pins now on the map, then adds it over the activity's content view. The transaction is put
 * on the back stack.
 */
package app.map;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.map.BaseFestMapFragment;
import com.bridania.master.map.search.MapSearchFragment;

import java.util.ArrayList;

public final class MapSearchClickListener implements View.OnClickListener {
    public final BaseFestMapFragment mapFragment;

    public MapSearchClickListener(BaseFestMapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    @Override
    public final void onClick(View v) {
        BaseFestMapFragment mapFragment = this.mapFragment;
        ArrayList<String> pinsOnMap = mapFragment.getMapViewModel().getPinsOnMap();
        // Requires the fragment to be attached, since getActivity() is called directly.
        FragmentManager fragmentManager = mapFragment.getActivity().getSupportFragmentManager();
        MapSearchFragment fragment = MapSearchFragment.newInstance(mapFragment.getMap().getId(), pinsOnMap);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The same animation pair serves enter, exit, pop enter and pop exit.
        ft.setCustomAnimations(R.anim.filter_in_right, R.anim.filter_out_right, R.anim.filter_in_right, R.anim.filter_out_right);
        // Adding rather than replacing keeps the map underneath, and the tag map_search lets the
        // fragment be looked up later.
        ft.add(android.R.id.content, fragment, "map_search");
        // The back-stack entry lets the back button remove the search screen.
        ft.addToBackStack(null);
        ft.commit();
    }
}
