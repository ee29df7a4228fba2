/*
 * A Callable that builds cell data for a stage's upcoming events on whatever thread runs it. It
 * queries future event ids and drops any whose type the fragment's event-type filter excludes.
 * When schedule tracking is enabled, it keeps only ids that fall in the user's selected
 * categories. It then turns the remaining ids into cell data with one query. Any exception is
 * printed, and an EventsDataSet is still returned.
 */
package app.tour.stage;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.stage.TourStageDetailFragment;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

public final class StageFutureEventsLoader implements Callable {
    public final TourStageDetailFragment stageDetailFragment;
    public final Database database;
    public final long stageId;

    public StageFutureEventsLoader(TourStageDetailFragment stageDetailFragment, Database database, long stageId) {
        this.stageDetailFragment = stageDetailFragment;
        this.database = database;
        this.stageId = stageId;
    }

    @Override
    public final Object call() {
        TourStageDetailFragment fragment = this.stageDetailFragment;
        Database db = this.database;
        long stageId = this.stageId;
        // This throws NullPointerException at once if the fragment is null, since its filter
        // manager is read in the loop.
        Objects.requireNonNull(fragment);
        EventsDataSet dataSet = new EventsDataSet();

        try {
            List<Long> futureEventIds = ModelQueries.getStagesFutureEvents(db, stageId);
            List<Long> eventIds = new ArrayList();

            for (long id : futureEventIds) {
                // Each event is loaded on its own to read its type id. The type check applies only
                // while filtering is on.
                Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
                if (fragment.eventTypeFilteringManager.isFiltering()
                        && !fragment.eventTypeFilteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                    continue;
                }

                eventIds.add(id);
            }

            // Keep only events that belong to the user's selected categories
            if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
                // Removals go to a copy, so the list being indexed never shifts. Because ids are
                // Long objects, remove(Object) drops the first equal id.
                List tempList = new ArrayList(eventIds);
                List categorizedEventIds = ModelQueries.getAllCategorizedEvents(db,
                        Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));

                for (int i = 0; i < eventIds.size(); ++i) {
                    if (!categorizedEventIds.contains(eventIds.get(i))) {
                        tempList.remove(eventIds.get(i));
                    }
                }

                eventIds = tempList;
            }

            // The ids are joined into a string for the query. If an exception is thrown above,
            // eventCellData is left unassigned.
            dataSet.eventCellData = ModelQueries.createEventCellDataFromEventIds(db, Utils.convertLongArrayListToString(eventIds));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataSet;
    }
}
