/*
 * Plain holder for the event rows that EventsAdapter shows and its filter methods replace, plus a
 * map of artist lists keyed by long.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.model.Artist;
import com.bridania.master.model.EventCellData;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;
import java.util.Map;

public class EventsDataSet implements DataSet {

    public List<EventCellData> eventCellData;
    public Map<Long, List<Artist>> participantsMap;
}
