package com.bridania.master.search.models;

/**
 * One entry of the universal search API's "popular" list (read with Gson).
 */
public class TrendingSearchTerm {

    private String searchText;

    public String getSearchText() {
        return searchText;
    }
}
