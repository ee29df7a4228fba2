/*
 * Builds, as a Callable, the list of event cells for a performer or a stage, either past or
 * upcoming. It picks the event ids from one of four queries and, when schedule tracking is on,
 * narrows them to the user's selected categories. It then drops events whose type the fragment's
 * filter excludes and turns the remaining ids into cell data. Any exception is printed and the
 * data set is returned as it stands, so its cell data is not assigned if the failure comes before
 * the last step.
 */
package app.lineup.event.all;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventViewAllFragment;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// ==============================================
// ==== TOUR EVENTS LOADER
// ==============================================

public final class EventsDataLoader implements Callable {
    public final TourEventViewAllFragment fragment;
    public final boolean artistMode;
    public final boolean futureOnly;
    public final Database database;
    /**
     * Used only when artistMode is true; stageId is used only when it is false.
     */
    public final long artistId;
    public final long stageId;

    public EventsDataLoader(final TourEventViewAllFragment fragment, final boolean artistMode, final boolean futureOnly, final Database database, final long artistId, final long stageId) {
        this.fragment = fragment;
        this.artistMode = artistMode;
        this.futureOnly = futureOnly;
        this.database = database;
        this.artistId = artistId;
        this.stageId = stageId;
    }

    @Override
    public final Object call() {
        final EventsDataSet set = new EventsDataSet();
        try {
            final ArrayList<Long> filteredEventIds = new ArrayList<>();
            List eventIds;
            // artistMode chooses between artist and stage queries, and futureOnly between upcoming
            // and past; for example, artistMode false with futureOnly true reads
            // getStagesFutureEvents for stageId.
            if (artistMode) {
                if (futureOnly) {
                    eventIds = ModelQueries.getArtistFutureEvents(database, artistId);
                } else {
                    eventIds = ModelQueries.getArtistPastEvents(database, artistId);
                }
            } else if (futureOnly) {
                eventIds = ModelQueries.getStagesFutureEvents(database, stageId);
            } else {
                eventIds = ModelQueries.getStagesPastEvents(database, stageId);
            }
            // Keep only events in the user's selected categories
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                // The copy is pruned while the original list drives the loop, so removals never
                // shift the indices being walked; remove(Object) drops only the first match of
                // each id.
                final ArrayList categoryFilteredIds = new ArrayList<>(eventIds);
                final List categorizedEventIds = ModelQueries.getAllCategorizedEvents(database,
                        Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
                for (int i = 0; i < eventIds.size(); i++) {
                    if (!categorizedEventIds.contains(eventIds.get(i))) {
                        categoryFilteredIds.remove(eventIds.get(i));
                    }
                }
                eventIds = categoryFilteredIds;
            }
            // Each id is loaded as a full Event model only to read its type id for the type
            // filter.
            for (Long id : (List<Long>) eventIds) {
                final long eventId = id;
                final Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                // Skip events whose type is filtered out
                if (fragment.filteringManager.isFiltering() && !fragment.filteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                    continue;
                }
                filteredEventIds.add(Long.valueOf(eventId));
            }
            set.eventCellData = ModelQueries.createEventCellDataFromEventIds(database,
                    Utils.convertLongArrayListToString(filteredEventIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }
}
