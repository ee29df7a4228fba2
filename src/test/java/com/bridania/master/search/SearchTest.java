package com.bridania.master.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends AppTestCase {
    /**
     * Set before any test starts the app, so every search, history and trending request goes to
     * the test API.
     */
    @BeforeClass
    public static void pointSearchAtTheApi() {
        System.setProperty("fest.search.url", api.getBaseUrl() + "search/");
    }

    @Test
    public void searchShowsArtistEventAndPlaceTabsThenTheTermAsHistoryAndTrending() throws Exception {
        startAtLanding();
        act("drawer");
        SearchActivity search = (SearchActivity) act("tapText:Search");
        SearchHistoryFragment history = (SearchHistoryFragment) search.getSupportFragmentManager().findFragmentByTag("history");
        // With no search made yet, neither recent nor trending searches show.
        assertEquals(View.GONE, history.recentLayout.getVisibility());
        assertEquals(View.GONE, history.trendingLayout.getVisibility());

        // True submits the query, as pressing search on the keyboard would.
        search.searchView.setQuery("l", true);
        app.settle("search");

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < search.tabLayout.getTabCount(); i++) tabs.add(String.valueOf(search.tabLayout.getTabAt(i).getText()));
        assertEquals(List.of("Artists", "Events", "Places"), tabs);
        // Results replace the history panel while they show.
        assertEquals(View.GONE, search.historyContainer.getVisibility());
        List<String> results = rows(search.viewPager);
        assertTrue(results.toString(), results.contains("The Lanterns") && results.contains("Lemon Grove Bar"));

        // A fresh search screen shows the term just searched, both as recent and as trending.
        act("back");
        act("drawer");
        search = (SearchActivity) act("tapText:Search");
        history = (SearchHistoryFragment) search.getSupportFragmentManager().findFragmentByTag("history");
        assertEquals(View.VISIBLE, history.recentLayout.getVisibility());
        assertEquals(List.of("l"), rows(history.recentLayout));
        assertEquals(View.VISIBLE, history.trendingLayout.getVisibility());
        assertEquals(List.of("l"), rows(history.trendingRecyclerView));
    }

    @Test
    public void aSearchWithNoHitsShowsTheNoResultsViewAndAnUnreachableTrendingServiceHidesTrending() throws Exception {
        // Nothing listens on port 1 of the loopback address, so every search request fails.
        System.setProperty("fest.search.url", "http://127.0.0.1:1/search/");
        try {
            startApp();
            SearchActivity search = (SearchActivity) open(SearchActivity.class, null);
            search.searchView.setQuery("zzz", true);
            app.settle("search");
            assertEquals(View.VISIBLE, search.noResultsLayout.getVisibility());
            // No hits means no result tabs at all, only the no-results view.
            assertEquals(0, search.tabLayout.getTabCount());

            search = (SearchActivity) open(SearchActivity.class, null);
            SearchHistoryFragment history = (SearchHistoryFragment) search.getSupportFragmentManager().findFragmentByTag("history");
            // The term is kept as history even though the search failed.
            assertEquals(List.of("zzz"), rows(history.recentLayout));
            assertEquals(View.GONE, history.trendingLayout.getVisibility());
        } finally {
            // The property is process-wide, so the later tests would keep the dead address without
            // this.
            System.setProperty("fest.search.url", api.getBaseUrl() + "search/");
        }
    }

    /** The texts of the result or history rows shown below a view. */
    static List<String> rows(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    static void collect(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only result and history entries count; headers and other texts under the same root are
        // skipped.
        if (v instanceof TextView && (v.getId() == R.id.result || v.getId() == R.id.entry)) texts.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
        }
    }
}
