/*
 * Vertical divider decoration for the tour event list that gives the last row no offset at all;
 * the fragment passed in is not stored.
 */
package app.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;

public class TourDividerItemDecoration extends DividerItemDecoration {
    public TourDividerItemDecoration(TourPerformerDetailFragment tourPerformerDetailFragment, Context context, int i) {
        super(context, i);
    }

    // No divider after the last item
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        // getChildAdapterPosition returns -1 for a view no longer bound to the adapter, and with
        // an empty adapter itemCount minus one is also -1, so such a view also gets an empty rect.
        if (recyclerView.getChildAdapterPosition(view) == recyclerView.getAdapter().getItemCount() - 1) {
            // setEmpty zeroes all four insets, so no space is reserved for a divider below the
            // last row.
            rect.setEmpty();
        } else {
            super.getItemOffsets(rect, view, recyclerView, state);
        }
    }
}
