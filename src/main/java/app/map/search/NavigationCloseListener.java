/*
 * Close handler for the map search screen that pops the fragment manager's back stack, leaving
 * search and showing the previous screen.
 */
package app.map.search;

import android.view.View;

import com.bridania.master.map.search.MapSearchFragment;

public final class NavigationCloseListener implements View.OnClickListener {
    public final MapSearchFragment fragment;

    public NavigationCloseListener(MapSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getFragmentManager().popBackStack();
    }
}
