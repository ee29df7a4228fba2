/*
 * On click, this opens the full event list for one stage. It passes the stage id and the
 * fragment's current event-type filter ids and filter type as intent extras.
 */
package app.tour.stage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.lineup.event.TourEventViewAllActivity;
import com.bridania.master.lineup.stage.TourStageDetailFragment;

public class StageViewAllClickListener implements View.OnClickListener {
    public final TourStageDetailFragment stageDetailFragment;
    public final long stageId;

    public StageViewAllClickListener(TourStageDetailFragment stageDetailFragment, long stageId) {
        this.stageDetailFragment = stageDetailFragment;
        this.stageId = stageId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(stageDetailFragment.getContext(), TourEventViewAllActivity.class);
        Bundle extras = new Bundle();
        // These key strings are the contract with the receiving activity; renaming one here leaves
        // that extra unread there.
        extras.putLong("STAGE_ID", stageId);
        extras.putLongArray("event_type_filter_ids", stageDetailFragment.eventTypeFilteringManager.getEventTypeIds());
        extras.putString("event_filter_type", stageDetailFragment.eventTypeFilteringManager.getEventFilterType());
        intent.putExtras(extras);
        // The activity is started through getActivity(), which is null once the fragment is
        // detached.
        stageDetailFragment.getActivity().startActivity(intent);
    }
}
