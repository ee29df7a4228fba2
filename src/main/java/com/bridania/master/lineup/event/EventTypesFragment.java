/*
 * Lists the event types that have at least one event, narrowed by an include or exclude filter,
 * and opens EventTypeListActivity for the tapped type. onViewCreated builds the filter manager
 * from the fragment arguments, then asks ModelCore for a data set with this fragment as the
 * loader. load queries the database into the eventTypes field, and onReady wraps that field in an
 * EventTypesAdapter. The filter manager must therefore be set before load runs.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.EventType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This is the fragment that displays the list of event types for filtering.
 */

public class EventTypesFragment extends BaseListFragment implements DataSet.DataSetLoader {

    /**
     * Written by load and read by onReady and reload; null until the first load.
     */
    public ArrayList<EventType> eventTypes;
    /**
     * Set in onViewCreated; load dereferences it without a null check.
     */
    public EventTypeFilteringManager mEventTypeFilterManager;

    /**
     * Creates an instance of the EventTypesFragment
     * @return EventTypesFragment - A new instance of this fragment.
     */
    public static EventTypesFragment newInstance() {
        return new EventTypesFragment();
    }

    public void setEventTypeFilterManager(EventTypeFilteringManager manager) {
        mEventTypeFilterManager = manager;
    }

    @Override
    public DataSet load() {
        Database db = DatabaseFactory.getAppDatabase();

        List<Long> eventTypeIds;

        // Three query paths: with no filter every type is taken, when including only the manager's
        // ids are taken, and otherwise every type except those ids.
        if (!mEventTypeFilterManager.isFiltering()) {
            eventTypeIds = ModelQueries.getAllEventTypes(db);
        } else if (mEventTypeFilterManager.isIncluding()) {
            eventTypeIds = ModelQueries.getAllEventTypesWithEventTypes(db, mEventTypeFilterManager.getIdListString());
        } else {
            eventTypeIds = ModelQueries.getAllEventTypesNotWithEventTypes(db, mEventTypeFilterManager.getIdListString());
        }

        ArrayList<EventType> eventTypes = new ArrayList<>();

        ModelCore core = ModelCore.getCore();

        List<Long> lineupEvents;

        for (long id: eventTypeIds) {

            lineupEvents = ModelQueries.getAllEventsWithEventType(db, id);

            // Types with no events are dropped, so a type whose event query comes back empty never
            // appears in the list.
            if (lineupEvents.size() > 0) {
                try {
                    EventType eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, id);
                    eventTypes.add(eventType);
                } catch (Exception e) {
                    // A failed model request is printed and only that type is skipped, so the
                    // remaining types still load.
                    e.printStackTrace();
                }
            }

        }

        // The field holds the same list object that is sorted below, so the sorted order is what
        // onReady shows.
        this.eventTypes = eventTypes;
        // Sort the list by name using caseless comparison.
        Collections.sort(eventTypes, new Comparator() {

            @Override
            public int compare(Object object1, Object object2) {
                String type1 = ((EventType) object1).getName();
                String type2 = ((EventType) object2).getName();
                // Lower-casing with Locale.US makes the order independent of device locale and
                // case, e.g. "bowling" sorts before "Cricket".
                return type1.toLowerCase(Locale.US).compareTo(type2.toLowerCase(Locale.US));
            }

        });
        // Results travel through the eventTypes field rather than the returned DataSet.
        return null;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    /**
     * Inflates the layout.
     */
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup container, Bundle savedInstance) {
        return layoutInflater.inflate(R.layout.event_types_fragment, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id) {
        super.onListItemClick(l, view, position, id);

        // The id passed here comes from the adapter's getItemId, which is the event type's id.
        Intent intent = EventTypeListActivity.createIntent(getActivity(), id);

        startActivity(intent);
    }

    @Override
    public void process(DataSet dataSet, Object object) {

    }

    @Override
    public void onReady(DataSet dataSet) {

        try {
            EventTypesAdapter adapter = new EventTypesAdapter(eventTypes);
            // An IllegalStateException here is printed and the list is left without an adapter.
            getListView().setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }
    
    /**
     * Only "event_type_filter_ids" is stored, so onViewCreated reads a null "event_filter_type"
     * for fragments made here.
     */
    public static EventTypesFragment newInstance(long[] eventTypeIds) {
        EventTypesFragment eventsFragment = new EventTypesFragment();

        Bundle args = new Bundle();

        args.putLongArray("event_type_filter_ids", eventTypeIds);
        eventsFragment.setArguments(args);

        return eventsFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        Bundle args = getArguments();
        if (args == null) {
            // An empty bundle lets the lookups below return null instead of failing on missing
            // arguments.
            args = new Bundle();
        }

        long[] eventTypeIds = args.getLongArray("event_type_filter_ids");
        String eventFilterType = args.getString("event_filter_type");

        EventTypeFilteringManager eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        setEventTypeFilterManager(eventTypeFilteringManager);
        // Registers this fragment as the data set's loader, keyed by its simple class name.
        ModelCore.getCore().requestDataSet(EventTypesFragment.class.getSimpleName(), this);
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // Loads only when nothing has been loaded yet; an existing list is kept unchanged.
        if (eventTypes == null) {
            load();
        }
        return null;
    }
}
