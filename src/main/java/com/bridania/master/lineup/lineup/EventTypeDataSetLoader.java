/*
 * Builds the data set of event types used for filtering: load reads every event type id from the
 * app database, fetches each model through ModelCore, sorts them by name and caches the result in
 * mFilterDataSet. reload hands out a fresh list filled from that cache, and requestDataSet
 * registers this loader with ModelCore under the "EventTypes" key.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class EventTypeDataSetLoader implements DataSet.DataSetLoader {

    /**
     * Set by load and read by reload; null until load has run.
     */
    public EventTypeDataSet mFilterDataSet;

    @Override
    public void process(DataSet ds, Object object) {
    }

    @Override
    public DataSet load() {

        EventTypeDataSet dataSet = new EventTypeDataSet();

        Database db = DatabaseFactory.getAppDatabase();
        ModelCore core = ModelCore.getCore();

        List<Long> ids = ModelQueries.getEventTypes(db);
        for (long id : ids) {
            try {
                EventType eventType = (EventType) core.requestModel(Model.ModelType.EVENT_TYPE, id);
                dataSet.eventTypes.add(eventType);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Sorts by lowercased name, so "jazz" comes before "Rock".
        Collections.sort(dataSet.eventTypes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {

                FilterableType lhsDate = (FilterableType) lhs;
                FilterableType rhsDate = (FilterableType) rhs;

                return (lhsDate.getName().toLowerCase(Locale.US).
                        compareTo(rhsDate.getName().toLowerCase(Locale.US)));
            }
        });

        mFilterDataSet = dataSet;
        return dataSet;
    }

    @Override
    public DataSet reload(DataSet prevDataSet) {

        EventTypeDataSet dataSet = new EventTypeDataSet();

        // If reload runs before any load, load fills the cache first.
        if (mFilterDataSet == null) {
            load();
        }

        // Copies references into a new list, so changes to the returned list leave the cache
        // untouched; prevDataSet is not used.
        for (FilterableType type : mFilterDataSet.eventTypes) {
            dataSet.eventTypes.add(type);
        }

        return dataSet;
    }

    public void requestDataSet() {
        ModelCore.getCore().requestDataSet("EventTypes", this);
    }

    public static class EventTypeDataSet implements DataSet {

        public final List<FilterableType> eventTypes = new ArrayList<>();

        public List<FilterableType> getEventTypeList() {
            return eventTypes;
        }
    }
}
