/*
 * Builds the upcoming-event data set for one artist, as a Callable. It takes the artist's future
 * event ids and drops those whose event type the fragment's filter excludes. When track schedules
 * are enabled, it also keeps only events in the categories selected in the user database. The
 * remaining ids become event cell data. Any exception is printed, and the set is returned with
 * whatever eventCellData it had reached.
 */
package app.lineup.artist;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.TourPerformerDetailFragment;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class TourEventLoadCallable implements Callable {
    public final TourPerformerDetailFragment fragment;
    public final Database database;
    public final long artistId;

    public TourEventLoadCallable(TourPerformerDetailFragment tourPerformerDetailFragment, Database database, long artistId) {
        this.fragment = tourPerformerDetailFragment;
        this.database = database;
        this.artistId = artistId;
    }

    @Override
    public final Object call() {
        EventsDataSet set = new EventsDataSet();
        try {
            List<Long> artistFutureEvents = ModelQueries.getArtistFutureEvents(this.database, this.artistId);
            ArrayList<Long> eventIds = new ArrayList<>();
            for (Long id : artistFutureEvents) {
                long eventId = id;
                // Each event model is fetched one at a time through ModelCore; when filtering is
                // on, a null model throws here and ends the whole load in the catch.
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                // Skip events whose type is filtered out
                if (this.fragment.eventFilteringManager.isFiltering()
                        && !this.fragment.eventFilteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                    continue;
                }
                eventIds.add(Long.valueOf(eventId));
            }
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                // Keep only events in the selected categories
                ArrayList<Long> filtered = new ArrayList<>(eventIds);
                // Selected category ids come from the user database and categorized events from
                // this database, with ids passed as a string made by convertLongArrayListToString.
                List allCategorizedEvents = ModelQueries.getAllCategorizedEvents(this.database,
                        Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
                for (int i = 0; i < eventIds.size(); i++) {
                    if (!allCategorizedEvents.contains(eventIds.get(i))) {
                        filtered.remove(eventIds.get(i));
                    }
                }
                eventIds = filtered;
            }
            // Example: future ids 1, 2 and 3, with the type of 2 excluded and 3 in no selected
            // category, give cell data for event 1 only.
            set.eventCellData = ModelQueries.createEventCellDataFromEventIds(this.database,
                    Utils.convertLongArrayListToString(eventIds));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return set;
    }
}
