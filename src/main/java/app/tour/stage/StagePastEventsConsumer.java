/*
 * Takes the loaded upcoming-event data and sets up the stage's event list on screen. It loads past
 * event ids and applies the same category filter as the loader when schedule tracking is on. It
 * then decides whether the description and view-all button are shown and with which label, and
 * caps the list at five rows. Finally it configures the RecyclerView and its divider, optionally
 * attaches participants per event, and installs the adapter. Nothing happens if the fragment has
 * no activity.
 */
package app.tour.stage;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventsRecyclerAdapter;
import com.bridania.master.lineup.stage.TourStageDetailFragment;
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

public final class StagePastEventsConsumer implements Consumer {
    public final TourStageDetailFragment stageDetailFragment;
    public final Database database;
    public final long stageId;
    public final TextView descriptionView;
    public final FestButton viewAllButton;
    public final RecyclerView recyclerView;

    public StagePastEventsConsumer(TourStageDetailFragment stageDetailFragment, Database database,
                            long stageId, TextView descriptionView, FestButton viewAllButton, RecyclerView recyclerView) {
        this.stageDetailFragment = stageDetailFragment;
        this.database = database;
        this.stageId = stageId;
        this.descriptionView = descriptionView;
        this.viewAllButton = viewAllButton;
        this.recyclerView = recyclerView;
    }

    @Override
    public final void accept(Object obj) {
        TourStageDetailFragment fragment = this.stageDetailFragment;
        Database db = this.database;
        long stageId = this.stageId;
        TextView descriptionView = this.descriptionView;
        Button viewAllButton = this.viewAllButton;
        RecyclerView recyclerView = this.recyclerView;
        EventsDataSet dataSet = (EventsDataSet) obj;
        // Skipped when the fragment is detached, because getString and getContext below need an
        // attached fragment.
        if (fragment.getActivity() != null) {
            byte maxShown = 5;
            List pastEvents = ModelQueries.getStagesPastEvents(db, stageId);
            // Keep only past events that belong to the user's selected categories
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                List tempList = new ArrayList(pastEvents);
                List categorizedEventIds = ModelQueries.getAllCategorizedEvents(db,
                        Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));

                for (int i = 0; i < pastEvents.size(); ++i) {
                    if (!categorizedEventIds.contains(pastEvents.get(i))) {
                        tempList.remove(pastEvents.get(i));
                    }
                }

                pastEvents = tempList;
            }

            boolean pastEventsExist = pastEvents.size() > 0;
            // eventCellData must be non-null here, because size() is called on it directly.
            boolean eventsExist = dataSet.eventCellData.size() > 0;
            int eventCellDataSize = dataSet.eventCellData.size();
            // Button rules apply in this order. No upcoming but some past shows "view past", and
            // both together show "view all". No past with at most five upcoming hides the button,
            // and more than five upcoming always shows "view all". For example, 7 upcoming and 0
            // past skips the hide rule and ends on "view all".
            if (eventsExist) {
                descriptionView.setVisibility(View.GONE);
            } else {
                descriptionView.setVisibility(View.VISIBLE);
                if (pastEventsExist) {
                    viewAllButton.setVisibility(View.VISIBLE);
                    viewAllButton.setText(fragment.getString(R.string.view_past));
                }
            }

            if (eventsExist && pastEventsExist) {
                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setText(fragment.getString(R.string.view_all));
            }

            if (!pastEventsExist && eventCellDataSize <= maxShown) {
                viewAllButton.setVisibility(View.GONE);
            }

            if (eventCellDataSize > maxShown) {
                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setText(fragment.getString(R.string.view_all));
                // subList is a view over the first five cells, so 7 cells become indices 0 to 4.
                List visibleEventCellData = dataSet.eventCellData.subList(0, maxShown);
                dataSet.eventCellData = visibleEventCellData;
            }

            viewAllButton.setOnClickListener(new StageViewAllClickListener(fragment, stageId));
            // Nested scrolling is off, so the list moves with its scrolling parent instead of
            // scrolling on its own.
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            recyclerView.setNestedScrollingEnabled(false);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), 1);
            Drawable mDivider = ContextCompat.getDrawable(fragment.getContext(), R.drawable.tour_divider);
            dividerItemDecoration.setDrawable(mDivider);
            int vertical = 1;
            // Orientation 1 equals DividerItemDecoration.VERTICAL, matching the default vertical
            // LinearLayoutManager.
            recyclerView.addItemDecoration(new StageEventItemDecoration(fragment, fragment.getContext(), vertical));

            // Participants are fetched for each shown event, at most five after the cap, and keyed
            // by event id for the adapter.
            if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
                HashMap<Long, List<Artist>> artistsByEventMap = new HashMap<>();

                for (EventCellData data : dataSet.eventCellData) {
                    List<Artist> participants = Event.LOADER.getParticipants(db, data.getEventId());
                    artistsByEventMap.put(data.getEventId(), participants);
                }

                dataSet.participantsMap = artistsByEventMap;
            }

            // Tapping a row opens the event detail screen through StageEventClickListener.
            TourEventsRecyclerAdapter listAdapter = new TourEventsRecyclerAdapter(fragment.getContext(), dataSet, new StageEventClickListener(fragment));
            recyclerView.setAdapter(listAdapter);
        }
    }
}
