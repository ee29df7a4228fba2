/*
 * Shows lineup artists in a two-column grid with a search box and a category filter, with the data
 * supplied by TourLineupViewModel. onViewCreated binds the views and shows the progress bar.
 * onActivityCreated then prepares the view model and asks it for artists and filters, and it
 * builds the adapter, grid and filter view when each result arrives on the main thread. Category
 * results and search text both narrow the view model's list and push it into the adapter.
 * updateSponsorHeader turns the sponsor header on or off and swaps the spacing decoration, while
 * lifecycle and visibility callbacks start or stop the rotating sponsor timer.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.artist.TourPerformerAdapter;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;
import com.bridania.master.view.CategoryFilterView;

import app.lineup.lineup.LineupFilterClickListener;
import app.lineup.lineup.LineupPerformerClickListener;
import app.lineup.lineup.LineupSpanSizeLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourLineupFragment extends BaseFragment {
    /**
     * Position where the spacing decoration is inserted and later looked up, so
     * updateSponsorHeader replaces the same decoration that the lineup callback added.
     */
    public static final int DEFAULT_INDEX = 0;

    public TourLineupViewModel viewModel;
    public RecyclerView participantsRecycler;
    public TourPerformerAdapter performerAdapter;
    public SearchView searchView;
    public CategoryFilterView categoryFilterView;
    public LinearLayout emptyLayout;
    public ProgressBar lineupProgressBar;
    /**
     * Set once the lineup callback has run, so a recreated view does not show the progress bar
     * again.
     */
    public boolean lineupLoaded = false;

    public static LineupFragment newInstance() {
        return new LineupFragment();
    }

    /**
     * Puts both values into the argument bundle; onActivityCreated reads the id array back under
     * the same key.
     */
    public static LineupFragment newInstance(boolean hideFilterSpinner, long[] eventTypeFilterIds) {
        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        LineupFragment lineupFragment = new LineupFragment();
        lineupFragment.setArguments(args);

        return lineupFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(TourLineupViewModel.class);
        // initialize creates the disposable container that getLineup and getLineupFilters add to,
        // so it has to run before either request.
        viewModel.initialize();

        // Arguments are read without a null check, so the fragment must be created with a bundle.
        Bundle args = getArguments();

        long[] eventTypeFilterIds = args.getLongArray("event_type_filter_ids");
        String eventTypeFilteringType = args.getString("event_filter_type");

        // The filtering manager must exist before the loads below, because both background loaders
        // consult it.
        viewModel.createEventTypeFilteringManager(eventTypeFilterIds, eventTypeFilteringType);

        // The callback runs on the main thread after the background load; the getActivity check
        // skips all view work once the fragment is detached.
        viewModel.getLineup(artistDataSet -> {
            if (getActivity() != null) {
                lineupProgressBar.setVisibility(View.GONE);
                lineupLoaded = true;

                // An empty lineup shows the empty layout and leaves the search box hidden; a
                // non-empty one reveals search.
                if (artistDataSet.artistList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                }

                boolean enableSponsors = viewModel.hasSponsors();

                if (artistDataSet.artistList.size() > 0) {
                    LineupPerformerClickListener lineupPerformerClickListener = new LineupPerformerClickListener(TourLineupFragment.this);
                    performerAdapter = new TourPerformerAdapter(getContext(), artistDataSet.artistList, enableSponsors);
                    performerAdapter.setOnClickPerformerListener(lineupPerformerClickListener);

                    // The decoration is added only here and only for a non-empty lineup, which is
                    // what later lets updateSponsorHeader find one to replace.
                    participantsRecycler.setHasFixedSize(true);
                    participantsRecycler.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(Utils.getPixelsForDp(getResources(), 8), enableSponsors), DEFAULT_INDEX);

                    // Two spans per row, with per-item span sizes taken from LineupSpanSizeLookup.
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new LineupSpanSizeLookup(TourLineupFragment.this));
                    participantsRecycler.setLayoutManager(gridLayoutManager);

                    participantsRecycler.setAdapter(performerAdapter);
                }
            }
        });

        // The filter view stays hidden unless at least one event type comes back.
        viewModel.getLineupFilters(eventTypeDataSet -> {
            if (getActivity() != null) {
                if (eventTypeDataSet.eventTypes.size() > 0) {
                    categoryFilterView.setVisibility(View.VISIBLE);

                    ArrayList<CategoryFilter> categoriesList = categoryFilterView.createCategoryFilterList(eventTypeDataSet.eventTypes);
                    categoryFilterView.setOnClickListener(new LineupFilterClickListener(this, categoriesList));
                } else {
                    categoryFilterView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 123 is handled. The filter view reads its new selection from the
        // returned intent first, so the selected id checked below is already current.
        if (requestCode == 123) {
            categoryFilterView.onActivityResult(data);

            List<Artist> filteredArtists = new ArrayList<>();

            // With no category selected, the full loaded list is used.
            if (categoryFilterView.getSelectedCategoryId() != CategoryFilterView.NO_CATEGORY) {
                // Artists are kept when their event type ids contain the selected id: with 7
                // selected, ids [3, 7] keep the artist and [3] drops it. Every listed artist has a
                // map entry, because getLineupData stores the entry before adding the artist.
                for (Artist artist : viewModel.getArtistDataSet().artistList) {
                    long artistId = artist.getId();

                    if (viewModel.getArtistDataSet().eventTypeIdsMap.get(artistId).contains(categoryFilterView.getSelectedCategoryId())) {
                        filteredArtists.add(artist);
                    }
                }
            } else {
                filteredArtists = viewModel.getArtistDataSet().artistList;
            }

            // Stored so that later search text only searches within this category result.
            viewModel.setFilteredArtistList(filteredArtists);

            // If the lineup callback never built an adapter, one is created here without sponsors.
            if (performerAdapter == null) {
                performerAdapter = new TourPerformerAdapter(getActivity(), filteredArtists, false);
            } else {
                performerAdapter.setData(filteredArtists);
            }

            // Sponsors are shown only when no category is selected.
            boolean enableSponsors = viewModel.hasSponsors() && categoryFilterView.getSelectedCategoryId() == CategoryFilterView.NO_CATEGORY;

            if (enableSponsors) { updateSponsorHeader(true); } else { updateSponsorHeader(false); }

            // The timer is restarted only when sponsors are shown again and the adapter exposes a
            // sponsor view.
            if (performerAdapter.getSponsorRotatingSponsorView() != null && enableSponsors) {
                performerAdapter.getSponsorRotatingSponsorView().startTimer();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops sponsor rotation while paused; onResume restarts it under the same conditions plus
        // no selected category.
        if (performerAdapter != null && performerAdapter.getSponsorRotatingSponsorView() != null && viewModel.hasSponsors()) {
            performerAdapter.getSponsorRotatingSponsorView().stopTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The category check keeps sponsors stopped when a filter hid the sponsor header.
        if (performerAdapter != null && performerAdapter.getSponsorRotatingSponsorView() != null
                && viewModel.hasSponsors() && categoryFilterView.getSelectedCategoryId() == CategoryFilterView.NO_CATEGORY) {
            performerAdapter.getSponsorRotatingSponsorView().startTimer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        lineupProgressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        searchView = (SearchView)view.findViewById(R.id.search_view);
        participantsRecycler = (RecyclerView) view.findViewById(R.id.participants_recycler);

        categoryFilterView = (CategoryFilterView) view.findViewById(R.id.filter_layout);
        // Hidden until the filter callback confirms there are event types.
        categoryFilterView.setVisibility(View.GONE);

        // Shows the progress bar only if the lineup has not loaded yet.
        if (!lineupLoaded) {
            lineupProgressBar.setVisibility(View.VISIBLE);
        }

        // Tapping anywhere on the search box expands it, not only the icon.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String staticSearchQuery) {
                // Searches the view model's current list, which may already be narrowed by
                // category; an empty query returns every named artist in that list.
                ArrayList<Artist> filteredList = viewModel.getSearchedLineup(staticSearchQuery);

                // Creates an adapter here if the lineup callback never built one, so the sponsor
                // header call below has an adapter to work on.
                if (performerAdapter == null) {
                    performerAdapter = new TourPerformerAdapter(getActivity(), filteredList, false);
                } else {
                    performerAdapter.setData(filteredList);
                }

                // Sponsors are shown only with an empty query and no selected category; typing "a"
                // turns them off, and clearing the text turns them back on.
                boolean enableSponsors = viewModel.hasSponsors() && staticSearchQuery.isEmpty() &&
                        categoryFilterView.getSelectedCategoryId() == CategoryFilterView.NO_CATEGORY;

                if (enableSponsors) { updateSponsorHeader(true); } else { updateSponsorHeader(false); }

                // Any text change hides the empty layout, even if the search result is empty.
                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * Starts or stops the sponsor timer as the fragment becomes visible or hidden, whenever the
     * adapter already exposes a sponsor view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        RotatingSponsorView sponsorView = null;

        if (performerAdapter != null) {
            sponsorView = performerAdapter.getSponsorRotatingSponsorView();
        }

        if (!isVisibleToUser && sponsorView != null) {
            sponsorView.stopTimer();
        } else if (isVisibleToUser && sponsorView != null) {
            sponsorView.startTimer();
        }
    }

    /**
     * Requires a non-null adapter. The decoration is swapped only when one exists, so before a
     * non-empty lineup has loaded, only the adapter's header flag changes. notifyDataSetChanged
     * then redraws the grid with the new spacing.
     */
    public final void updateSponsorHeader(boolean showRotatingSponsors) {
        performerAdapter.enableSponsorHeader(showRotatingSponsors);

        if (participantsRecycler.getItemDecorationCount() > 0) {
            RecyclerView.ItemDecoration currentDecoration = participantsRecycler.getItemDecorationAt(DEFAULT_INDEX);
            participantsRecycler.removeItemDecoration(currentDecoration);
            participantsRecycler.addItemDecoration(new TourPerformerAdapter.GridSpacingItemDecoration(Utils.getPixelsForDp(getResources(), 8), showRotatingSponsors), DEFAULT_INDEX);
            performerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Result of the lineup load: the artists that pass event type filtering, plus an event type
     * map that also covers artists left out of the list.
     */
    public static class ArtistDataSet implements DataSet {
        public final List<Artist> artistList = new ArrayList<>();
        public Map<Long, List<Long>> eventTypeIdsMap = new HashMap<>(); // <Artist ID, List of Artist's Event Type IDs>
    }
}
