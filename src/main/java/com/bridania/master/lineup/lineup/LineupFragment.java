/*
 * Shows the festival lineup as an alphabetical artist list that can be narrowed by event type,
 * searched as the user types, and topped by a rotating sponsor banner. The fragment is its own
 * DataSet loader: onResume requests the set tagged TAG from ModelCore, load() builds the filtered
 * and sorted artists, reload() reuses a cached set while its filter map still matches, and
 * onReady() binds the artists to a LineupAdapter wrapped in a SeparatorAdapter. A nested
 * FilterDataSetLoader separately loads the event types for an action-bar spinner and rebuilds the
 * options menu when they arrive; checking a spinner item requests the lineup again.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FilterableType;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static final String TAG = LineupFragment.class.getSimpleName();

    /**
     * Created by the first onReady delivery; later deliveries and search queries only swap its
     * data through setData.
     */
    public LineupAdapter mLineupAdapter;

    public LinearLayout emptyLayout;

    public ProgressBar lineupProgressBar;
    public SearchView searchView;
    /**
     * Holds the set most recently built by load().
     */
    public ArtistDataSet lineupCache;

    public EventTypeFilteringManager eventTypeFilteringManager;
    public RotatingSponsorView rotatingSponsorView;
    public View sponsorBannerView;
    /**
     * Filled by FilterDataSetLoader.onReady; while null, onCreateOptionsMenu shows no spinner and
     * onActivityCreated asks for it.
     */
    public EventTypeDataSetLoader.EventTypeDataSet mEventTypeDataSet;
    /**
     * Event type id to whether that type's filter is on; replaced at the start of every load() and
     * read by shouldShowArtist.
     */
    public Map<Long, Boolean> filterSettings = new HashMap<>();
    public static String mUrl;
    /**
     * Last visibility hint; onReady starts the sponsor timer only while it is true.
     */
    public boolean userVisible = false;
    /**
     * Once the first data set has arrived, a recreated view no longer shows the progress bar.
     */
    public boolean dataLoaded = false;
    public boolean mHideFilterSpinner;
    public FilterDataSetLoader filterLoader;

    /**
     * Keeps the filter map the artists were chosen with, so reload() can tell whether the settings
     * changed since then.
     */
    public static class ArtistDataSet implements DataSet {
        public final List<Artist> artistList = new ArrayList<>();
        public final Map<Long, Boolean> filterMap = new HashMap<>();
    }

    /**
     * One entry per event type in the app database. With a fixed filter from the arguments, the
     * value says whether the manager includes the type; otherwise it is the saved event
     * preference. For example types 1 and 2 with only 2 switched on in preferences give {1=false,
     * 2=true}. It needs eventTypeFilteringManager, so it must not run before onCreate.
     */
    public Map<Long, Boolean> getFilterSettings() {
        Map<Long, Boolean> eventTypeFilterMap = new HashMap<>();
        List<Long> eventTypeIds = ModelQueries.getEventTypes(DatabaseFactory.getAppDatabase());

        for (long eventTypeId : eventTypeIds) {
            if (!eventTypeFilteringManager.isFiltering()) {
                boolean isFilterOn = PreferencesFactory.getEventPreferences().isFilterOn(eventTypeId);
                eventTypeFilterMap.put(eventTypeId, isFilterOn);
            } else {
                boolean isEventTypeIncluded = eventTypeFilteringManager.isEventTypeIncluded(eventTypeId);
                eventTypeFilterMap.put(eventTypeId, isEventTypeIncluded);
            }
        }
        return eventTypeFilterMap;
    }

    /**
     * The no-argument loader keeps every event type that has artists, and its unset categoryKey
     * makes the request tag "EventTypes" followed by "null".
     */
    public FilterDataSetLoader createFilterLoader() {
        return new FilterDataSetLoader();
    }

    public String getDataTag() {
        return TAG;
    }

    public static LineupFragment newInstance() {
        return new LineupFragment();
    }

    /**
     * The "event_filter_type" argument that onCreate also reads is not set here, so it comes out
     * null.
     */
    public static LineupFragment newInstance(boolean hideFilterSpinner, long[] eventTypeFilterIDs) {
        Bundle args = new Bundle();
        args.putBoolean("hide_filter_spinner", hideFilterSpinner);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIDs);
        LineupFragment newFragment = new LineupFragment();
        newFragment.setArguments(args);
        return newFragment;
    }


    public class FilterDataSetLoader extends EventTypeDataSetLoader {

        public List<Long> eventTypeIds;
        public boolean exclude = false;
        public String categoryKey;


        /**
         * A null list keeps all types; otherwise exclude true keeps the types missing from the
         * list and false keeps only the listed ones.
         */
        public FilterDataSetLoader(List<Long> eventTypeIds, boolean exclude, String categoryKey) {
            this.eventTypeIds = eventTypeIds;
            this.exclude = exclude;
            this.categoryKey = categoryKey;
        }

        public FilterDataSetLoader() {
            eventTypeIds = null;
            exclude = false;
        }

        @Override
        public DataSet load() {
            EventTypeDataSet dataSet = new EventTypeDataSet();
            Database database = DatabaseFactory.getAppDatabase();
            ModelCore modelCore = ModelCore.getCore();

            List<Long> eventTypeIdsList = ModelQueries.getEventTypes(database);
            for (long id : eventTypeIdsList) {
                EventType eventType = null;
                try {
                    // A type whose model cannot be loaded is skipped rather than failing the whole
                    // set.
                    eventType = (EventType) modelCore.requestModel(Model.ModelType.EVENT_TYPE, id);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                // Types without any artist are left out, so the spinner offers nothing that would
                // empty the list.
                if (ModelQueries.getArtistsFromEventType(database, id).size() > 0) {
                    if (eventTypeIds != null) {
                        if (exclude) {
                            if (!eventTypeIds.contains(eventType.getId())) {
                                dataSet.eventTypes.add(eventType);
                            }
                        } else {
                            if (eventTypeIds.contains(eventType.getId())) {
                                dataSet.eventTypes.add(eventType);
                            }
                        }
                    } else {
                        dataSet.eventTypes.add(eventType);
                    }
                }
            }
            // Ordered by name lowercased with Locale.US, so ordering does not depend on the device
            // language.
            Collections.sort(dataSet.eventTypes, new Comparator<FilterableType>() {
                @Override
                public int compare(FilterableType lhs, FilterableType rhs) {
                    return lhs.getName().toLowerCase(Locale.US).compareTo(rhs.getName().toLowerCase(Locale.US));
                }
            });
            mFilterDataSet = dataSet;
            return dataSet;
        }

        @Override
        public void onReady(DataSet ds) {

            // The result may arrive after the fragment has been detached; it is then dropped.
            if (getActivity() == null) {
                return;
            }
            EventTypeDataSet dataSet = (EventTypeDataSet) ds;
            mEventTypeDataSet = dataSet;

            // Rebuilding the menu makes onCreateOptionsMenu run again, now with the event types
            // available for the spinner.
            getActivity().supportInvalidateOptionsMenu();
        }

        public void requestDataSet() {
            ModelCore.getCore().requestDataSet(new StringBuilder("EventTypes").append(categoryKey).toString(), this);
        }
    }


    /**
     * With track scheduling on, only artists from the categories selected in the user database are
     * taken; otherwise every lineup artist. Each artist is kept if shouldShowArtist accepts it,
     * and one that fails to load is skipped.
     */
    @Override
    public DataSet load() {
        ArtistDataSet lineupResults = new ArtistDataSet();
        Database database = DatabaseFactory.getAppDatabase();
        ModelCore modelCore = ModelCore.getCore();

        // Must come before the artist loop, because shouldShowArtist reads this field.
        filterSettings = getFilterSettings();

        List<Long> artistIds;

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {

            List<Long> categoryIds = ModelQueries
                    .getSelectedCategories(DatabaseFactory
                            .getUserDatabase());

            artistIds = ModelQueries.getLineupCategorizedArtists(database, Utils.convertLongArrayListToString(categoryIds));

        } else {
            artistIds = ModelQueries.getLineupArtists(database);
        }
        for (long artistId : artistIds) {
            Artist artist = null;
            try {
                artist = (Artist) modelCore.requestModel(Model.ModelType.ARTIST, artistId);
                if (shouldShowArtist(artist)) {
                    lineupResults.artistList.add(artist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Copying the settings into the result lets reload() compare them with later settings.
        lineupResults.filterMap.putAll(filterSettings);
        sortLoadedData(lineupResults.artistList);
        lineupCache = lineupResults;

        return lineupResults;
    }

    public void sortLoadedData(List<Artist> artistList) {
        // Sorts by name ignoring case and a leading "the "; null names go last
        Collections.sort(artistList, new Comparator<Artist>() {
            @Override
            public int compare(Artist lhs, Artist rhs) {
                String lhsStr = lhs.getName();
                String rhsStr = rhs.getName();

                int retVal = 0;

                if (lhsStr == null && rhsStr == null) {
                    retVal = 0;
                } else if (lhsStr == null) {
                    retVal = 1;
                } else if (rhsStr == null) {
                    retVal = -1;
                } else {
                    // The prefix test is case-insensitive and four characters are cut, so "The
                    // Cure" sorts as "cure" and comes after "Blur".
                    if (lhsStr.toLowerCase().startsWith("the ")) {
                        lhsStr = lhsStr.substring(4);
                    }
                    if (rhsStr.toLowerCase().startsWith("the ")) {
                        rhsStr = rhsStr.substring(4);
                    }
                    retVal = lhsStr.toLowerCase().compareTo(rhsStr.toLowerCase());
                }
                return retVal;
            }
        });
    }

    /**
     * Event types are requested only once per fragment instance, reusing the loader if one already
     * exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mEventTypeDataSet == null) {
            if (filterLoader == null) {
                filterLoader = createFilterLoader();
            }
            filterLoader.requestDataSet();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Without arguments, as from the no-argument newInstance(), an empty bundle is used.
        long[] filterIds = args.getLongArray("event_type_filter_ids");
        String eventFilterType = args.getString("event_filter_type");
        eventTypeFilteringManager = new EventTypeFilteringManager(filterIds, eventFilterType);
        // With a fixed filter given in the arguments the fragment adds no menu, so no spinner can
        // change it.
        setHasOptionsMenu(!eventTypeFilteringManager.isFiltering());
        mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", false, args);
    }

    /**
     * Uses ArtistNameSeparatorFactory as the only separator factory around the given adapter.
     */
    public SeparatorAdapter<Artist> getLineupSeparatorAdapter(LineupAdapter lineupAdapter) {
        List separatorFactories = new ArrayList<>();
        separatorFactories.add(new ArtistNameSeparatorFactory(getActivity()));
        SeparatorAdapter<Artist> mSeparatorAdapter = new SeparatorAdapter<>(lineupAdapter, separatorFactories);
        return mSeparatorAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, parent, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The spinner needs all four: loaded event types, more than one event type, no hide flag
        // from the arguments and no preference disabling it.
        if (mEventTypeDataSet != null && lineupHasFilters() && !mHideFilterSpinner && !PreferencesFactory.getActiveAppPreferences().isSpinnerDisabledInLineup()) {
            inflater.inflate(R.menu.spinner_menu, menu);
            Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
            ViewUtils.setSpinnerColor(spinner, getResources());
            EventTypeSpinnerAdapter spinnerAdapter = new EventTypeSpinnerAdapter(getActivity(), mEventTypeDataSet);

            if (spinner != null) {
                spinner.setAdapter(spinnerAdapter);
            }

            spinnerAdapter.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
                @Override
                public void onChecked(int index, boolean isChecked) {
                    // Posting to the main looper runs the new request and the query reset on the
                    // main thread after the check callback has returned.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            ModelCore.getCore().requestDataSet(getDataTag(), LineupFragment.this);
                            if (searchView != null) {
                                // The old query would otherwise keep filtering the newly loaded
                                // list.
                                searchView.setQuery("", false);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Counts every event type in the database, including ones without artists that
     * FilterDataSetLoader leaves out.
     */
    public boolean lineupHasFilters() {
        return ModelQueries.getEventTypes(DatabaseFactory.getAppDatabase()).size() > 1;
    }

    /**
     * When every filter is off, or the map is empty, all artists are shown. Otherwise an artist is
     * shown only if one of its events has a type whose filter is on; types missing from the map
     * count as off. With {1=false, 2=true}, an artist playing only type 1 events is hidden, one
     * with events of types 1 and 2 is shown, and one with no events is hidden.
     */
    public boolean shouldShowArtist(Artist artist) {
        boolean filtersOff = true;
        for (boolean isOn : filterSettings.values()) {
            filtersOff = filtersOff && !isOn;
        }

        if (!filtersOff) {
            List<Long> eventIDs = ModelQueries.getArtistEvents(DatabaseFactory.getAppDatabase(),
                    artist.getId());

            if (eventIDs.isEmpty()) {
                return false;
            }

            for (long eventId : eventIDs) {
                Event event = null;
                try {
                    event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An event that cannot be loaded neither shows nor hides the artist; the
                    // remaining events decide.
                    continue;
                }
                long curEventTypeId = event.getEventTypeId();

                if (filterSettings.get(curEventTypeId) != null && filterSettings.get(curEventTypeId)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // An id of -1 opens nothing; any other id is taken as an artist id.
        if (id == -1) {
            return;
        }
        // The fragment's fixed event-type filter is passed on so the detail screen applies the
        // same restriction.
        startActivity(ArtistDetailActivity.createArtistIntent(getActivity(), id, eventTypeFilteringManager.getEventTypeIds(), eventTypeFilteringManager.getEventFilterType()));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mLineupAdapter != null) {
            mLineupAdapter.onPause();
        }
        // The view is checked as well as sponsor presence. If sponsors appear after onViewCreated
        // ran, rotatingSponsorView is still null.
        if (SponsorsCache.hasSponsors() && rotatingSponsorView != null) {
            rotatingSponsorView.stopTimer();
        }
    }

    @Override
    public void onReady(DataSet ds) {

        // A delivery after detachment or without a set leaves the views untouched.
        if (getActivity() == null || ds == null) {
            return;
        }

        lineupProgressBar.setVisibility(View.GONE);
        dataLoaded = true;
        final ArtistDataSet dataSet = (ArtistDataSet) ds;
        // The search box stays hidden while the lineup is empty.
        if (dataSet.artistList.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            addHeader();
        }

        // artistList is final and never null, so the first delivery always creates the adapter and
        // later ones replace its data.
        if (mLineupAdapter == null && dataSet.artistList != null) {
            mLineupAdapter = new LineupAdapter(getActivity(), dataSet.artistList);
            mLineupAdapter.onResume();
            setListAdapter(getLineupSeparatorAdapter(mLineupAdapter));

        } else if (dataSet.artistList != null) {
            mLineupAdapter.setData(dataSet.artistList);
        }

        mLineupAdapter.notifyDataSetChanged();


        // rotatingSponsorView is inflated together with sponsorBannerView, so it is present
        // whenever the banner is.
        if (userVisible && sponsorBannerView != null) {
            rotatingSponsorView.startTimer();
        }


        // The listeners are set again on every delivery, so the query listener always searches the
        // most recently delivered list.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The sponsor header is hidden while a search query is entered
                if (sponsorBannerView != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                    rotatingSponsorView.stopTimer();
                    getListView().removeHeaderView(sponsorBannerView);
                }

                // Clearing the query restores the banner and restarts its rotation.
                if (sponsorBannerView != null && getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
                    rotatingSponsorView.startTimer();
                    addHeader();
                }

                List<Artist> foundEntries = new ArrayList<>();

                // The search always runs against the full loaded list, so deleting characters
                // brings entries back. An artist with a null name never matches.
                for (Artist findArtist : dataSet.artistList) {
                    if (findArtist.getName() != null && findArtist.getName().toLowerCase().contains(newText.toLowerCase())) {
                        foundEntries.add(findArtist);
                    }
                }

                if (mLineupAdapter == null) {
                    mLineupAdapter = new LineupAdapter(getActivity(), foundEntries);
                    mLineupAdapter.onResume();
                    List separatorFactories = new ArrayList<>();
                    separatorFactories.add(new ArtistNameSeparatorFactory(getActivity()));
                    SeparatorAdapter<Artist> mSeparatorAdapter = new SeparatorAdapter<>(mLineupAdapter, separatorFactories);
                    setListAdapter(mSeparatorAdapter);

                } else {
                    mLineupAdapter.setData(foundEntries);
                }

                mLineupAdapter.notifyDataSetChanged();

                // The empty view is hidden during a search even when nothing matches.
                emptyLayout.setVisibility(View.GONE);

                // Returning false leaves the default SearchView handling in place.
                return false;
            }
        });
    }

    /**
     * Adds the banner at most once, and only when a view exists, the banner was inflated, sponsors
     * exist and the lineup sponsor preference is on. It is added as a non-selectable header with
     * no data.
     */
    public final void addHeader() {
        if (getView() != null && sponsorBannerView != null && getListView().getHeaderViewsCount() <= 0 && SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            // The adapter is detached while the header view is added
            ListAdapter listAdapter = null;

            // ListView before API level 19 accepts header views only while no adapter is set, so
            // the current adapter is put back afterwards.
            if (getListAdapter() != null) {
                listAdapter = getListAdapter();
                setListAdapter(null);
            }

            getListView().addHeaderView(sponsorBannerView, null, false);

            if (listAdapter != null) {
                setListAdapter(listAdapter);
            }
        }
    }

    /**
     * The lineup is requested on every resume, so changed preferences or filters are picked up
     * when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        ModelCore.getCore().requestDataSet(getDataTag(), this);
        if (searchView != null) {
            // Clearing the query makes the list show all artists again rather than a stale search.
            searchView.setQuery("", false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        lineupProgressBar = (ProgressBar) view.findViewById(R.id.lineup_bar);
        searchView = (SearchView) view.findViewById(R.id.search_view);

        // The progress bar shows only until the first data set arrives; onReady hides it.
        if (!dataLoaded) {
            lineupProgressBar.setVisibility(View.VISIBLE);
        }

        // The banner is inflated only if sponsors exist when the view is created; otherwise both
        // sponsor fields stay null and every timer call is skipped.
        if (SponsorsCache.hasSponsors()) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            sponsorBannerView = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            rotatingSponsorView = (RotatingSponsorView) sponsorBannerView.findViewById(R.id.sponsor_view);
        }

        // Lets the list take part in nested scrolling inside a scrolling parent.
        getListView().setNestedScrollingEnabled(true);
    }

    /**
     * The cached set is reused unless it is missing or its filter map differs from
     * getFilterSettings(). For example a set built with {1=true, 2=false} is rebuilt by load()
     * once type 2 is switched on.
     */
    @Override
    public DataSet reload(DataSet ds) {
        ArtistDataSet artistSet = (ArtistDataSet) ds;
        if (artistSet == null || artistSet.artistList == null || artistSet.filterMap == null || !artistSet.filterMap.equals(getFilterSettings())) {
            return load();
        }
        return ds;
    }

    @Override
    public void process(DataSet ds, Object object) {

    }

    /**
     * Can be called before onViewCreated, when the sponsor fields are still null and no timer is
     * touched.
     */
    @Override
    public void setUserVisibleHint(boolean isUserVisibleHint) {
        super.setUserVisibleHint(isUserVisibleHint);
        userVisible = isUserVisibleHint;

        // The timer starts only while visible and stops whenever the fragment is hidden.
        if (isUserVisibleHint && sponsorBannerView != null) {
            rotatingSponsorView.startTimer();
        } else if (!isUserVisibleHint) {
            if (rotatingSponsorView != null) {
                rotatingSponsorView.stopTimer();
            }
        }
    }

}
