/*
 * Renders an artist's upcoming-event set into the tour section of the performer screen, but only
 * while the fragment is attached. It counts the artist's past events, filtered by selected
 * categories when track schedules are enabled, and uses the past and upcoming counts to choose
 * between the no-events text and a view-past or view-all button. At most five upcoming events are
 * listed. It then configures the RecyclerView, optionally loads each event's participants, and
 * installs the adapter with a click listener for event details.
 */
package app.lineup.artist;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TourEventsConsumer implements Consumer {
    public final TourPerformerDetailFragment fragment;
    public final Database database;
    public final long artistId;
    public final TextView noEventsText;
    public final FestButton viewAllButton;
    public final RecyclerView recyclerView;

    public TourEventsConsumer(TourPerformerDetailFragment tourPerformerDetailFragment, Database database, long artistId, TextView textView, FestButton festButton, RecyclerView recyclerView) {
        this.fragment = tourPerformerDetailFragment;
        this.database = database;
        this.artistId = artistId;
        this.noEventsText = textView;
        this.viewAllButton = festButton;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void accept(Object obj) {
        EventsDataSet set = (EventsDataSet) obj;
        // A detached fragment cannot supply strings or a context, so the whole update is skipped.
        if (this.fragment.getActivity() != null) {
            List artistPastEvents = ModelQueries.getArtistPastEvents(this.database, this.artistId);
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                // Keep only past events in the selected categories
                ArrayList list = new ArrayList<>(artistPastEvents);
                List allCategorizedEvents = ModelQueries.getAllCategorizedEvents(this.database,
                        Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
                for (int i = 0; i < artistPastEvents.size(); i++) {
                    if (!allCategorizedEvents.contains(artistPastEvents.get(i))) {
                        list.remove(artistPastEvents.get(i));
                    }
                }
                artistPastEvents = list;
            }
            // Cases: no upcoming and no past shows only the text; no upcoming and some past adds
            // View past; 3 upcoming and 2 past shows View all; 3 upcoming and no past hides the
            // button; 8 upcoming shows View all and cuts the list to five.
            boolean hasPastEvents = artistPastEvents.size() > 0;
            boolean hasUpcomingEvents = set.eventCellData.size() > 0;
            // Taken before the cut below, so the check against five sees the full count.
            int size = set.eventCellData.size();
            if (hasUpcomingEvents) {
                this.noEventsText.setVisibility(View.GONE);
            } else {
                this.noEventsText.setVisibility(View.VISIBLE);
                if (hasPastEvents) {
                    this.viewAllButton.setVisibility(View.VISIBLE);
                    this.viewAllButton.setText(this.fragment.getString(R.string.view_past));
                }
            }
            if (hasUpcomingEvents && hasPastEvents) {
                this.viewAllButton.setVisibility(View.VISIBLE);
                this.viewAllButton.setText(this.fragment.getString(R.string.view_all));
            }
            // Runs after the branches above and overrides them: with no past events and five or
            // fewer upcoming, the button is hidden.
            if (!hasPastEvents && size <= 5) {
                this.viewAllButton.setVisibility(View.GONE);
            }
            if (size > 5) {
                // Show at most five events here
                this.viewAllButton.setVisibility(View.VISIBLE);
                this.viewAllButton.setText(this.fragment.getString(R.string.view_all));
                // subList is a view of the original list; the adapter gets only its first five
                // entries.
                set.eventCellData = set.eventCellData.subList(0, 5);
            }
            // The listener is attached even when the button is hidden.
            this.viewAllButton.setOnClickListener(new TourViewAllClickListener(this.fragment, this.artistId));
            this.recyclerView.setHasFixedSize(false);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.fragment.getContext()));
            this.recyclerView.setNestedScrollingEnabled(false);
            new DividerItemDecoration(this.recyclerView.getContext(), DividerItemDecoration.VERTICAL)
                    .setDrawable(ContextCompat.getDrawable(this.fragment.getContext(), R.drawable.tour_divider));
            // addItemDecoration adds to the RecyclerView's existing decorations rather than
            // replacing them.
            this.recyclerView.addItemDecoration(new TourDividerItemDecoration(this.fragment, this.fragment.getContext(), DividerItemDecoration.VERTICAL));
            // Participants are looked up after the cut to five, so at most five lookups run.
            if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
                HashMap<Long, List<Artist>> map = new HashMap<>();
                for (EventCellData data : set.eventCellData) {
                    List<Artist> participants = Event.LOADER.getParticipants(this.database, data.getEventId());
                    map.put(data.getEventId(), participants);
                }
                set.participantsMap = map;
            }
            this.recyclerView.setAdapter(new TourEventsRecyclerAdapter(this.fragment.getContext(), set, new TourEventClickListener(this.fragment)));
        }
    }
}
