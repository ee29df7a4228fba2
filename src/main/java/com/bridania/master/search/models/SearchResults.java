package com.bridania.master.search.models;

import com.bridania.master.search.SearchResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The hits of one search, split into artists, events and POIs.
 */
public class SearchResults {

    private List<SearchResultItem> artistResults = new ArrayList<>();
    private List<SearchResultItem> eventResults = new ArrayList<>();
    private List<SearchResultItem> poiResults = new ArrayList<>();

    public List<SearchResultItem> getArtistResults() {
        return artistResults;
    }

    public void setArtistResults(List<SearchResultItem> artistResults) {
        this.artistResults = artistResults;
    }

    public List<SearchResultItem> getEventResults() {
        return eventResults;
    }

    public void setEventResults(List<SearchResultItem> eventResults) {
        this.eventResults = eventResults;
    }

    public List<SearchResultItem> getPoiResults() {
        return poiResults;
    }

    public void setPoiResults(List<SearchResultItem> poiResults) {
        this.poiResults = poiResults;
    }
}
