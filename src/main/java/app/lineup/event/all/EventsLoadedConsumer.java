/*
 * Receives the loaded events data set and fills the fragment's recycler view with it, doing
 * nothing if the fragment has no activity. A non-empty set gets a vertical linear layout, a
 * divider decoration, optionally a map of each event's participants, and an adapter whose clicks
 * go to TourEventClickListener.
 */
package app.lineup.event.all;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventViewAllFragment;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

public final class EventsLoadedConsumer implements Consumer {
    public final TourEventViewAllFragment fragment;
    public final LinearLayout emptyView;
    public final RecyclerView recyclerView;
    public final Database database;

    public EventsLoadedConsumer(final TourEventViewAllFragment fragment, final LinearLayout emptyView,
                                final RecyclerView recyclerView, final Database database) {
        this.fragment = fragment;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.database = database;
    }

    @Override
    public final void accept(Object o) {
        final EventsDataSet set = (EventsDataSet) o;
        // getActivity() is null once the fragment is detached, and the result is then dropped
        // without touching any view.
        if (fragment.getActivity() != null) {
            if (set.eventCellData.size() == 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                // setHasFixedSize(false) tells RecyclerView that item changes may change its size,
                // and turning off nested scrolling lets an outer scrolling parent drive the
                // scroll.
                recyclerView.setHasFixedSize(false);
                recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                recyclerView.setNestedScrollingEnabled(false);
                new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL)
                        .setDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.tour_divider));
                recyclerView.addItemDecoration(new TourEventDividerDecoration(fragment, fragment.getContext(), DividerItemDecoration.VERTICAL));
                // When associated performers are shown, participants are looked up once per event
                // id, on whatever thread this consumer runs on. They are stored on the set before
                // the adapter is built, so the adapter receives them with the set.
                if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
                    final HashMap<Long, List<Artist>> participantsMap = new HashMap<>();
                    for (EventCellData data : set.eventCellData) {
                        final List<Artist> participants = Event.LOADER.getParticipants(database, data.getEventId());
                        participantsMap.put(data.getEventId(), participants);
                    }
                    set.participantsMap = participantsMap;
                }
                recyclerView.setAdapter(new TourEventsRecyclerAdapter(fragment.getContext(), set, new TourEventClickListener(fragment)));
            }
        }
    }
}
