package app.lineup.event.all;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.lineup.event.TourEventViewAllFragment;

/**
 * Vertical divider that leaves out the space after the last row. The fragment argument is not
 * used.
 */
public class TourEventDividerDecoration extends DividerItemDecoration {
    // This just tests if we are on the last item so we don't draw a divider.
    // Without this you will see a divider at the end of the last item.
    public TourEventDividerDecoration(TourEventViewAllFragment fragment, Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition can return NO_POSITION (-1) for a view being removed. With one
        // item, -1 never equals 0, so that view gets the normal divider.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
