/*
 * Runs the search screen: a SearchView on a toolbar, a history list shown while the query is
 * empty, and a tabbed pager of artist, event and point-of-interest results. Submitting a query
 * records it in SearchDatabaseHelper's history table and hands it to the activity-scoped
 * SearchViewModel. The combined results come back through a LiveData observer, which rebuilds the
 * tabs and passes each non-empty list back to the model, where each SearchFragment page picks it
 * up. Tapping a history row goes through onItemSelected into the same submit path. A dark overlay
 * covers the content while the search field has focus.
 */
package com.bridania.master.search;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.models.SearchResults;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnSearchItemSelectedListener {

    public static final String TAG = SearchActivity.class.getSimpleName();

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public FrameLayout historyContainer;
    public SearchView searchView;
    public LinearLayout noResultsLayout;
    public FrameLayout darkOverlay;

    /**
     * Created in onCreate and used here to record submitted queries; the view model also receives
     * it to load and run searches.
     */
    public SearchDatabaseHelper searchDatabase;
    /**
     * Scoped to this activity, so every SearchFragment that asks ViewModelProviders for the
     * activity's model gets this same instance.
     */
    public SearchViewModel viewModel;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit with a slide out to the bottom; 0 means the screen underneath
        // gets no enter animation.
        overridePendingTransition(0, R.anim.out_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the window's own background so only the layout paints the screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.search_activity);

        searchDatabase = new SearchDatabaseHelper(this);

        viewModel = ViewModelProviders.of(this).get(SearchViewModel.class);
        int activeAppId = PreferencesFactory.getActiveAppPreferences().getAppId();
        viewModel.initialize();
        viewModel.updateSearchDatabase(searchDatabase, activeAppId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        historyContainer = findViewById(R.id.history);
        searchView = findViewById(R.id.search_view);
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        noResultsLayout = findViewById(R.id.no_results);
        darkOverlay = findViewById(R.id.dark_overlay);
        // Both start hidden: the overlay appears on focus or typing, and the no-results panel only
        // after an empty submit or an empty result set.
        darkOverlay.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.GONE);

        TextView textView = searchView.findViewById(R.id.search_src_text);
        // Sets the SearchView's inner text field, reached through its appcompat id, to 16sp.
        textView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 16);

        final Drawable upArrow = getResources().getDrawable(R.drawable.ic_close_black_36dp);
        // mutate() returns this same drawable with its own state, so the tint lands on upArrow
        // without changing other users of the resource.
        Drawable wrapped = upArrow.mutate();
        DrawableCompat.setTint(wrapped, getResources().getColor(R.color.nav_bar_text_color));
        toolbar.setNavigationIcon(upArrow);
        // The close icon leaves with the same slide-out as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
            }
        });

        // Both outcomes are ignored, so the search screen works whether or not the login succeeds.
        CitizenManager.loginIfNeeded(new CitizenManager.OnCompleteListener() {
            @Override
            public void onComplete() {}

            @Override
            public void onError() {}
        });

        // Tapping the overlay drops focus, and the focus listener below then hides the overlay.
        darkOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.clearFocus();
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    darkOverlay.setVisibility(View.VISIBLE);
                } else {
                    darkOverlay.setVisibility(View.GONE);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit shows the no-results panel; it is set after updateHistory
                // because updateHistory hides that panel.
                if(query.length() == 0) {
                    updateHistory();
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                } else {
                    // One analytics event is logged for each non-empty submitted query.
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_universal_search));
                    String eventTitle = getString(R.string.analytics_event_query);
                    AnalyticsManagerVersion4.trackEvent(getApplicationContext(), eventTitle, bundle);
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    historyContainer.setVisibility(View.GONE);
                    int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
                    // History keeps the query as typed, while the search gets it in lower case:
                    // "Rock" is stored as "Rock" and searched as "rock".
                    searchDatabase.addHistoryEntry(query, activeAppId);
                    viewModel.postSearchQuery(query);
                    viewModel.beginSearch(searchDatabase, query.toLowerCase());
                }

                // Dropping focus also hides the overlay through the focus listener.
                searchView.clearFocus();

                // Returning false leaves the query to SearchView's default handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Any edit shows the overlay, even when the focus listener has not.
                if (darkOverlay.getVisibility() != View.VISIBLE) {
                    darkOverlay.setVisibility(View.VISIBLE);
                }
                // Clearing the field brings back the history; updateHistory also hides the pager
                // and the no-results panel.
                if(query.length() == 0) {
                    updateHistory();
                    tabLayout.setVisibility(View.GONE);
                    historyContainer.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        // At most three result pages are ever added, so a limit of 4 keeps all of them alive while
        // switching tabs.
        viewPager.setOffscreenPageLimit(4);
        // Tabs stay hidden until the first non-empty submit.
        tabLayout.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // updateHistory finds this fragment by the "history" tag.
        fragmentTransaction.replace(R.id.history, new SearchHistoryFragment(), "history");
        // Commits even if the activity state has already been saved; the change may then be lost
        // on restore.
        fragmentTransaction.commitAllowingStateLoss();

        final Observer<SearchResults> updatedResultsObserver = new Observer<SearchResults>() {
            @Override
            public void onChanged(@Nullable final SearchResults updated) {
                List<SearchResultItem> artists = updated.getArtistResults();
                List<SearchResultItem> events = updated.getEventResults();
                List<SearchResultItem> pois = updated.getPoiResults();

                // Tabs are rebuilt only when at least one list has items; otherwise the no-results
                // panel replaces tabs and pager.
                if(artists.size() > 0 || events.size() > 0 || pois.size() > 0) {
                    noResultsLayout.setVisibility(View.GONE);
                    // LinkedHashMap keeps insertion order, so tabs run artists, events, points of
                    // interest, keyed by their titles, with empty types left out.
                    LinkedHashMap<String, SearchFragment> fragmentMap = new LinkedHashMap<>();
                    SearchFragment artistFragment = SearchFragment.newInstance(SearchDatabaseHelper.ARTIST_TYPE);
                    SearchFragment eventFragment = SearchFragment.newInstance(SearchDatabaseHelper.EVENT_TYPE);
                    SearchFragment poiFragment = SearchFragment.newInstance(SearchDatabaseHelper.POI_TYPE);
                    if(artists.size() > 0) {
                        fragmentMap.put(getString(R.string.search_artist_tab), artistFragment);
                    }
                    if(events.size() > 0) {
                        fragmentMap.put(getString(R.string.search_event_tab), eventFragment);
                    }
                    if(pois.size() > 0) {
                        fragmentMap.put(getString(R.string.search_poi_tab), poiFragment);
                    }
                    // A new adapter is made for each emission, so pages from an earlier search are
                    // replaced.
                    SearchTabAdapter searchAdapter = new SearchTabAdapter(getSupportFragmentManager());
                    searchAdapter.setFragmentMap(fragmentMap);
                    viewPager.setAdapter(searchAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    // Lists are pushed after the adapter is set; each page picks up its list from
                    // the model.
                    if(artists.size() > 0) {
                        viewModel.updateArtistsFragment(artists);
                    }
                    if(events.size() > 0) {
                        viewModel.updateEventsFragment(events);
                    }
                    if(pois.size() > 0) {
                        viewModel.updatePoisFragment(pois);
                    }
                } else {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    noResultsLayout.setVisibility(View.VISIBLE);
                }
                // Hidden after every emission, whether or not anything was found.
                darkOverlay.setVisibility(View.GONE);
            }
        };
        // Owned by the activity, so updates stop when it is destroyed.
        viewModel.getUpdatedSearchResults().observe(SearchActivity.this, updatedResultsObserver);
    }

    @Override
    public void onItemSelected(String query) {
        // Shows the results area first, then setQuery(query, true) submits the text, which runs
        // onQueryTextSubmit: the entry is added to history again and a search starts.
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        historyContainer.setVisibility(View.GONE);

        // Expands the SearchView in case it is iconified, so the query is visible.
        searchView.onActionViewExpanded();
        searchView.setQuery(query, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, SearchActivity.class);
    }

    /**
     * Hides pager and no-results, then asks the fragment added under "history" in onCreate to
     * reload; callers that want no-results visible must set it afterwards.
     */
    public void updateHistory() {
        viewPager.setVisibility(View.GONE);
        noResultsLayout.setVisibility(View.GONE);
        SearchHistoryFragment fragment = (SearchHistoryFragment) getSupportFragmentManager().findFragmentByTag("history");
        fragment.updateHistory();
    }
}
