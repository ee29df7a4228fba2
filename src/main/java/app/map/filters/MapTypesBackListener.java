/*
 * Back button handler for the map types screen that pops the fragment manager's back stack,
 * returning to the screen shown before it.
 */
package app.map.filters;

import android.view.View;

import com.bridania.master.map.filter.MapTypesFragment;

public final class MapTypesBackListener implements View.OnClickListener {
    public final MapTypesFragment fragment;

    public MapTypesBackListener(MapTypesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
