/*
 * Back button handler for the filters screen that pops the fragment manager's back stack,
 * returning to the screen shown before it.
 */
package app.map.filters;

import android.view.View;

import com.bridania.master.map.filter.MapFiltersFragment;

public final class MapFiltersBackListener implements View.OnClickListener {
    public final MapFiltersFragment fragment;

    public MapFiltersBackListener(MapFiltersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
