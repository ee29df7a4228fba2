/*
 * When an event row is tapped, this opens the event detail screen. It passes the event and stage
 * ids along with the fragment's current event-type filter ids and filter type.
 */
package app.tour.stage;

import android.content.Intent;

import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.lineup.stage.TourStageDetailFragment;

public class StageEventClickListener implements TourEventsRecyclerAdapter.OnEventClickListener {
    public final TourStageDetailFragment stageDetailFragment;

    public StageEventClickListener(TourStageDetailFragment stageDetailFragment) {
        this.stageDetailFragment = stageDetailFragment;
    }

    @Override
    public void onEventItemClicked(long stageId, long eventId) {
        Intent eventIntent = TourEventDetailActivity.createEventIntent(stageDetailFragment.getActivity(), eventId, stageId, stageDetailFragment.eventTypeFilteringManager.getEventTypeIds(),
                stageDetailFragment.eventTypeFilteringManager.getEventFilterType());
        stageDetailFragment.startActivity(eventIntent);
    }
}
