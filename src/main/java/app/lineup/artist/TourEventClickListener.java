/*
 * Opens the event detail screen when an event row in the tour list is tapped. It passes the event
 * and artist ids together with the fragment's current event type filter ids and filter type, read
 * at the moment of the tap.
 */
package app.lineup.artist;

import android.content.Intent;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;

public class TourEventClickListener implements TourEventsRecyclerAdapter.OnEventClickListener {
    public final TourPerformerDetailFragment fragment;

    public TourEventClickListener(TourPerformerDetailFragment tourPerformerDetailFragment) {
        this.fragment = tourPerformerDetailFragment;
    }

    @Override // com.bridania.master.lineup.event.TourEventsRecyclerAdapter.OnEventClickListener
    public void onEventItemClicked(long eventId, long artistId) {
        // The factory takes artistId before eventId, the reverse of this callback's parameter
        // order, so keep the arguments in this order when editing.
        Intent createEventIntent = TourEventDetailActivity.createEventIntent(this.fragment.getActivity(), artistId, eventId, this.fragment.eventFilteringManager.getEventTypeIds(), this.fragment.eventFilteringManager.getEventFilterType());
        this.fragment.startActivity(createEventIntent);
    }
}
