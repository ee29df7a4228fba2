/*
 * A divider decoration that gives every row the standard divider offset except the last row in the
 * adapter. That way no gap is left after the final item.
 */
package app.tour.stage;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.lineup.stage.TourStageDetailFragment;

public class StageEventItemDecoration extends DividerItemDecoration {

    public StageEventItemDecoration(TourStageDetailFragment stageDetailFragment, Context context, int orientation) {
        super(context, orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1). With an empty adapter lastItem is also
        // -1, so such a view gets no offset.
        int itemPosition = parent.getChildAdapterPosition(view);
        int lastItem = parent.getAdapter().getItemCount() - 1;
        if (itemPosition == lastItem) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
