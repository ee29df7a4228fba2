/*
 * Forwards any click to the stage detail fragment's share handler and ignores the clicked view.
 */
package app.tour.stage;

import android.view.View;

import com.bridania.master.lineup.stage.TourStageDetailFragment;

public class StageShareClickListener implements View.OnClickListener {
    public final TourStageDetailFragment stageDetailFragment;

    public StageShareClickListener(TourStageDetailFragment stageDetailFragment) {
        this.stageDetailFragment = stageDetailFragment;
    }

    @Override
    public void onClick(View v) {
        stageDetailFragment.onClickShare();
    }
}
