/*
 * Groups an artist with a list of events, a Long-keyed event map and a Long-keyed stage map as one
 * DataSet; the public fields are set directly.
 */
package com.bridania.master.lineup.artist;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;
import java.util.Map;

public class ArtistDetailDataSet implements DataSet {
	
	public Artist artist;
	public List<Event> eventList;
	public Map<Long, Stage> stageMap;
	
	public Map<Long, Event> eventMap;
	
}
