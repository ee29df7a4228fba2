/*
 * Opens the full tour event list for one artist, passing the artist id, the fragment's current
 * event type filter ids and its filter type in a bundle.
 */
package app.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.lineup.event.TourEventViewAllActivity;

public class TourViewAllClickListener implements View.OnClickListener {
    public final long artistId;
    public final TourPerformerDetailFragment fragment;

    public TourViewAllClickListener(TourPerformerDetailFragment tourPerformerDetailFragment, long j) {
        this.fragment = tourPerformerDetailFragment;
        this.artistId = j;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.fragment.getContext(), TourEventViewAllActivity.class);
        Bundle bundle = new Bundle();
        // The keys ARTIST_ID, event_type_filter_ids and event_filter_type must match the names the
        // receiving activity reads.
        bundle.putLong("ARTIST_ID", this.artistId);
        // The filter is read when the button is clicked, so any change to it made after the list
        // was shown is carried over.
        bundle.putLongArray("event_type_filter_ids", this.fragment.eventFilteringManager.getEventTypeIds());
        bundle.putString("event_filter_type", this.fragment.eventFilteringManager.getEventFilterType());
        intent.putExtras(bundle);
        // Started through getActivity, so the fragment must be attached when the click arrives.
        this.fragment.getActivity().startActivity(intent);
    }
}
