/*
 * Opens the event detail screen for a tapped event row. Along with the event id, it passes the
 * artist id and the fragment's current event type ids and filter type, so the detail screen
 * receives the same filter.
 */
package app.lineup.event.all;

import android.content.Intent;

import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventViewAllFragment;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;

public class TourEventClickListener implements TourEventsRecyclerAdapter.OnEventClickListener {
    public final TourEventViewAllFragment fragment;

    public TourEventClickListener(TourEventViewAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEventItemClicked(long eventId, long artistId) {
        final Intent intent = TourEventDetailActivity.createEventIntent(fragment.getActivity(), artistId, eventId, fragment.filteringManager.getEventTypeIds(), fragment.filteringManager.getEventFilterType());

        fragment.startActivity(intent);
    }
}
