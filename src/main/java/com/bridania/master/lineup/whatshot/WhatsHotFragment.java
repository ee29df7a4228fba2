package com.bridania.master.lineup.whatshot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lineup.sort.EventScheduleComparator;

/**
 * Lineup tab of the most scheduled events, highest first, numbered, within the tab's event type
 * filter.
 */
public class WhatsHotFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public EventsAdapter mAdapter;

    /**
     * Chooses the query from the tab's filter arguments. With no arguments the filter is built
     * from nulls, and every event is listed.
     */
    @Override
    public DataSet load() {
        Database database = DatabaseFactory.getAppDatabase();
        Bundle args = getArguments();
        EventTypeFilteringManager filter = new EventTypeFilteringManager(
                args == null ? null : args.getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS),
                args == null ? null : args.getString(EventTypeFilteringManager.EVENT_FILTER_TYPE));

        List<EventCellData> cells;
        // Excluding is tested first, because an excluding filter also reports that it is
        // filtering.
        if (filter.isFiltering() && filter.isExcluding()) {
            cells = ModelQueries.getAllEventsNotWithEventTypes(database, filter.getIdListString());
        } else if (filter.isFiltering()) {
            cells = ModelQueries.getAllEventsWithEventTypes(database, filter.getIdListString());
        } else {
            cells = ModelQueries.getAllEventData(database);
        }

        // Cells are keyed by event id so the sorted events can be matched back to their rows. If
        // an id appears twice, the last cell wins.
        Map<Long, EventCellData> cellsById = new HashMap<>();
        List<Event> events = new ArrayList<>();
        for (EventCellData cell : cells) {
            cellsById.put(cell.getEventId(), cell);
            try {
                events.add((Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, cell.getEventId()));
            } catch (Exception e) {
                // An event that fails to load is logged and left out; the rest still rank.
                e.printStackTrace();
            }
        }
        // The rank order is whatever EventScheduleComparator defines. The cell list itself is not
        // sorted.
        Collections.sort(events, new EventScheduleComparator());

        EventsDataSet dataSet = new EventsDataSet();
        dataSet.eventCellData = new ArrayList<>();
        // Only events that loaded get a row, so a failed load also drops its cell.
        for (Event event : events) {
            dataSet.eventCellData.add(cellsById.get(event.getId()));
        }
        return dataSet;
    }

    @Override
    public DataSet reload(DataSet tokens) {
        // Nothing is kept between loads, so a reload is a full rebuild from the database.
        return load();
    }

    @Override
    public void process(DataSet tokens, Object data) {

    }

    @Override
    public void onReady(DataSet data) {
        // The previous adapter is paused before it is replaced, so its onResume and onPause calls
        // stay paired.
        if (mAdapter != null) {
            mAdapter.onPause();
        }

        // Numbered rows with the schedule counts always shown: the count is what ranks them.
        mAdapter = new EventsAdapter((EventsDataSet) data, true, false);
        mAdapter.onResume();

        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.when_where_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registers this fragment as the loader for the "WhatsHot" data set.
        ModelCore.getCore().requestDataSet("WhatsHot", this);
    }
}
