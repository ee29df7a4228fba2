/*
 * Sets how many grid spans each lineup cell takes: items of view type 0 take two spans and every
 * other type takes one.
 */
package app.lineup.lineup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bridania.master.lineup.lineup.TourLineupFragment;

public class LineupSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final TourLineupFragment fragment;

    public LineupSpanSizeLookup(TourLineupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        // View type 0 spans the full row
        return fragment.performerAdapter.getItemViewType(position) == 0 ? 2 : 1;
    }
}
