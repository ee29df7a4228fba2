/*
 * Shows events in a list split by day and time separators, with a day spinner in the options menu,
 * an optional sponsor banner header and a debounced title search. onResume asks ModelCore for a
 * data set, passing this fragment; load builds one from the database using the event type filter
 * and, in single-day mode, the selected day, and onReady consumes one. populateEvents wraps the
 * events in a SeparatorAdapter and records where each day starts in mDayIndexArray, which decides
 * whether the menu shows the spinner. The spinner and list scrolling are kept in step through
 * mDayIndexArray, and setSelectedDatePosition detaches the spinner listener so that scroll-driven
 * selections do not loop back into scrolling.
 */
package com.bridania.master.lineup.whenwhere;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;
import com.jakewharton.rxbinding3.appcompat.RxSearchView;

import app.lineup.search.WhenSearchConsumer;
import app.lineup.search.WhenTextMapper;
import app.broadcast.TextHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WhenFragment extends BaseWhenWhereFragment {

    public final static String TAG = WhenFragment.class.getSimpleName();

    /**
     * Stays null until onCreateOptionsMenu inflates the spinner, so callers check
     * isDateSpinnerInitialized first.
     */
    public Spinner dateSpinner;
    /**
     * Reloaded on every load so the spinner's days follow the current event type filter.
     */
    public List<ScheduleDay> mDays;
    public SeparatorAdapter<EventCellData> mSeparatorAdapter;
    public AdapterView.OnItemSelectedListener itemSelectedListener;

    public DaysAdapter mDaysAdapter;

    /**
     * Set by populateEvents to true when at least one day start was found, and read by
     * onCreateOptionsMenu to decide whether to inflate the spinner.
     */
    public boolean mShowDateSpinner = false;
    /**
     * When true, the list holds only the selected day's events and picking a day reloads them;
     * when false, all days are listed and picking a day scrolls to it.
     */
    public boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
    /**
     * ListView position where each day section starts, with index i matching spinner position i.
     */
    public List<Integer> mDayIndexArray = new ArrayList<>();

    public EventTypeFilteringManager mEventTypeFilterManager;
    /**
     * Saved in onDestroyOptionsMenu and restored into the next spinner so the chosen day survives
     * a menu rebuild.
     */
    public Parcelable spinnerState;

    /**
     * When set, the spinner jumps to the day containing the current date once it is attached.
     */
    public boolean showToday = PreferencesFactory.getActiveAppPreferences().getTimesShowToday();
    public RotatingSponsorView sponsorView;
    public View sponsorBannerView;
    /**
     * Tracked by setUserVisibleHint so onReady starts the banner rotation only while the page is
     * visible.
     */
    public boolean userVisible = false;
    public boolean headerAdded = false;
    public boolean hasSearched = false;
    public CompositeDisposable disposables;
    /**
     * The current search subscription, kept so the next onReady can remove it before subscribing
     * again.
     */
    private Disposable whenSearchDisposable;

    public static WhenFragment newInstance() {
        return new WhenFragment();
    }

    /**
     * The ids go into the arguments under "event_type_filter_ids"; without arguments, as from the
     * no-arg factory, onViewCreated reads an empty bundle.
     */
    public static WhenFragment newInstance(long[] eventTypeFilters) {
        WhenFragment whenFragment = new WhenFragment();

        Bundle bundle = new Bundle();
        bundle.putLongArray("event_type_filter_ids", eventTypeFilters);
        whenFragment.setArguments(bundle);

        return whenFragment;
    }

    /**
     * Does nothing if the view or the banner is missing, a header is already present, there are no
     * sponsors, or lineup sponsors are off, so repeat calls add at most one banner.
     */
    public void addHeader() {
        if (getView() == null) return;
        if (sponsorBannerView == null) return;
        if (getListView().getHeaderViewsCount() > 0) return;
        if (!SponsorsCache.hasSponsors()) return;
        if (!PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) return;

        // The adapter is detached before adding the header because ListView on older platform
        // levels rejects a header once an adapter is set; the same adapter is reattached
        // afterwards.
        ListAdapter oldAdapter = null;

        if (getListAdapter() != null) {
            oldAdapter = getListAdapter();
            setListAdapter(null);
        }

        // The banner is added as a non-selectable header with no data object.
        getListView().addHeaderView(sponsorBannerView, null, false);

        if (oldAdapter != null) {
            setListAdapter(oldAdapter);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static class LoadDataTask extends AsyncTask<Void, Void, EventsDataSet> {
        public interface Callback {
            void onComplete(EventsDataSet data);
        }

        public Callback callback;
        public String filterText;
        public List<EventCellData> events;

        public LoadDataTask(Callback callback, String filterText, List<EventCellData> events) {
            this.callback = callback;
            this.filterText = filterText;
            this.events = events;
        }

        @Override
        public EventsDataSet doInBackground(Void... voids) {
            List<EventCellData> eventsFiltered = new ArrayList<>();
            for (EventCellData e : events) {
                if (e.getEventTitle().toLowerCase().contains(filterText.toLowerCase())) {
                    eventsFiltered.add(e);
                }
            }

            EventsDataSet newDataSet = new EventsDataSet();
            newDataSet.eventCellData = eventsFiltered;

            return newDataSet;
        }

        @Override
        public void onPostExecute(EventsDataSet filtered) {
            // With no callback, the filtered result is dropped.
            if (callback != null) callback.onComplete(filtered);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, both the ids and the filter type reach EventTypeFilteringManager as
        // null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        long[] eventFilterIds = args.getLongArray("event_type_filter_ids");
        String eventFilterType = args.getString("event_filter_type");

        // Created here and disposed in onDestroy, which skips it when no view was ever created.
        disposables = new CompositeDisposable();

        mEventTypeFilterManager = new EventTypeFilteringManager(eventFilterIds, eventFilterType);
        setEventTypeFilterManager(mEventTypeFilterManager);

        // The progress bar shows only until the first onReady sets mHasShownProgressSpinner.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // The banner exists only if sponsors were cached at view creation; otherwise addHeader
        // returns early.
        if (SponsorsCache.hasSponsors()) {
            sponsorBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.rotating_sponsor_banner, null);
            sponsorView = sponsorBannerView.findViewById(R.id.sponsor_view);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // In all-days mode, finds the day section holding the first visible row and moves
                // the spinner there without triggering a reload or scroll. Example: mDayIndexArray
                // [0, 12, 30], firstVisibleItem 15: the range 0..11 fails, 12..29 matches, and
                // spinner position 1 is selected. The last day runs up to totalItemCount - 1.
                if (!onlyShowSelectedDayEvents && isDateSpinnerInitialized()) {
                    for (int i = 0; i < mDayIndexArray.size(); i++) {
                        int startIndex = mDayIndexArray.get(i);
                        int endIndex = totalItemCount - 1;
                        if (mDayIndexArray.size() > i + 1) {
                            endIndex = mDayIndexArray.get(i + 1);
                        }

                        if (firstVisibleItem >= startIndex && (firstVisibleItem < endIndex)) {
                            if (getSelectedDatePosition() != i) {
                                setSelectedDatePosition(i, false);

                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * In single-day mode, the selected day is marked and events are reloaded and rebuilt
     * synchronously; otherwise the list jumps to that day's start row. Positions beyond the
     * recorded day starts are ignored.
     */
    public void onSelectedDayChange(int position) {
        if (onlyShowSelectedDayEvents) {
            mDaysAdapter.onDaySelected(position);
            populateEvents(load());
        } else {
            if (position < mDayIndexArray.size()) {
                int index = mDayIndexArray.get(position);
                getListView().setSelection(index);
            }
        }
    }

    public int getSelectedDatePosition() {
        return dateSpinner.getSelectedItemPosition();
    }

    /**
     * Note the inverted flag: with skipListener false, the listener is removed around setSelection
     * and reattached on a later main-thread turn, so the change is meant not to reach
     * onSelectedDayChange. With true, the listener stays attached and the selection is handled
     * like a user choice.
     */
    public void setSelectedDatePosition(int position, boolean skipListener) {
        if (!skipListener) {
            dateSpinner.setOnItemSelectedListener(null);
        }

        dateSpinner.setSelection(position);

        if (!skipListener) {
            dateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(itemSelectedListener);
                }
            });
        }

        mDaysAdapter.onDaySelected(position);
    }

    /**
     * A distinct name per filter keeps filtered and unfiltered data sets apart, for example
     * "When_" followed by the filter's id list string.
     */
    @Override
    public String getDataSetName() {
        if (mEventTypeFilterManager.isFiltering()) {
            return TextHelper.newBuilder("When_").append(mEventTypeFilterManager.getIdListString()).toString();
        } else {
            return "When";
        }
    }

    @Override
    public DataSet load() {
        mDays = getScheduleDaysList();

        Database database = DatabaseFactory.getAppDatabase();
        EventsDataSet eventsDataSet = new EventsDataSet();
        List<EventCellData> timeSelectedEventData;
        List<ScheduleDay> desiredList = new ArrayList<>();

        // In single-day mode, the range is the spinner's selected day, or the first day with
        // events before the spinner exists; with no days, desiredList stays empty and every event
        // is queried.
        if (onlyShowSelectedDayEvents) {
            if (mDaysAdapter != null) {
                desiredList.add(mDaysAdapter.getSelectedDay());
                String name = mDaysAdapter.getSelectedDay().getName();

            } else if (mDays.size() > 0) {
                desiredList.add(mDays.get(0));
            }
        }

        // When a day was picked, the query spans from the first listed day's start to the last
        // one's end; here that is the bounds of one day. isIncluding chooses between keeping and
        // excluding the filtered event types.
        if (mEventTypeFilterManager.isFiltering()) {
            if (desiredList.size() > 0) {
                if (mEventTypeFilterManager.isIncluding()) {
                    timeSelectedEventData =
                            ModelQueries.getEventsByTimeWithEventFilterIds(database, desiredList.get(0).getStart(),
                                    desiredList.get(desiredList.size() - 1).getEnd(),
                                    mEventTypeFilterManager.getIdListString());

                } else {
                    timeSelectedEventData =
                            ModelQueries.getEventsByTimeNotWithEventFilterIds(database, desiredList.get(0).getStart(),
                                    desiredList.get(desiredList.size() - 1).getEnd(),
                                    mEventTypeFilterManager.getIdListString());
                }

            } else {
                if (mEventTypeFilterManager.isIncluding()) {
                    timeSelectedEventData = ModelQueries.getAllEventsWithEventTypes(database, mEventTypeFilterManager.getIdListString());
                } else {
                    timeSelectedEventData =
                            ModelQueries.getAllEventsNotWithEventTypes(database, mEventTypeFilterManager.getIdListString());
                }
            }

        } else {
            if (desiredList.size() > 0) {
                timeSelectedEventData =
                        ModelQueries.getEventDataByTime(database, desiredList.get(0).getStart(),
                                desiredList.get(desiredList.size() - 1).getEnd());

            } else {
                timeSelectedEventData = ModelQueries.getAllEventData(database);
            }
        }

        // Removals happen on this copy while iterating the query result, so the loop index never
        // shifts.
        List<EventCellData> events = new ArrayList<>(timeSelectedEventData);

        // With track scheduling on, only events whose id belongs to the user's selected categories
        // are kept.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String selectedCategories = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(
                    DatabaseFactory.getUserDatabase()));

            List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(database, selectedCategories);

            for (int i = 0; i < timeSelectedEventData.size(); i++) {
                if (!categorizedEvents.contains(timeSelectedEventData.get(i).getEventId())) {
                    events.remove(timeSelectedEventData.get(i));
                }
            }
        }

        eventsDataSet.eventCellData = events;
        return eventsDataSet;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes rows for changes made while the fragment was paused.
        if (mSeparatorAdapter != null) {
            mSeparatorAdapter.notifyDataSetChanged();
        }

        // The current time in milliseconds serves as the request id, so each resume issues a new
        // request.
        long id = System.currentTimeMillis();
        ModelCore.getCore().requestDataSet(String.valueOf(id), WhenFragment.this);
    }

    @Override
    public void onDestroy() {
        // disposables is null if onViewCreated never ran.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    /**
     * Opens either the artist detail or the tour event detail screen, depending on a preference,
     * and passes along the fragment's event type ids and filter type.
     */
    private EventsAdapter.OnEventClickListener eventClickListener = new EventsAdapter.OnEventClickListener() {
        @Override
        public void onEventItemClicked(long artistId, long eventId) {
            Intent intent;
            if (!PreferencesFactory.getActiveAppPreferences().getFestappShowsTourDetails()) {
                intent = ArtistDetailActivity.createEventIntent(getActivity(), eventId, artistId, mEventTypeFilterManager.getEventTypeIds(),
                        mEventTypeFilterManager.getEventFilterType());
                startActivity(intent);
            } else {
                intent = TourEventDetailActivity.createEventIntent(getActivity(), eventId, artistId, mEventTypeFilterManager.getEventTypeIds(),
                        mEventTypeFilterManager.getEventFilterType());
                startActivity(intent);
            }
        }
    };

    /**
     * Callers must pass an EventsDataSet, because of the cast below. The day separator factory is
     * listed before the time separator factory.
     */
    public final void populateEvents(DataSet dataSet) {
        if (getActivity() == null || dataSet == null) {
            return;
        }

        EventsAdapter eventsAdapter = new EventsAdapter((EventsDataSet) dataSet);
        eventsAdapter.setOnEventClickListener(eventClickListener);

        ArrayList list = new ArrayList<>();
        list.add(new EventDaySeparatorFactory(getActivity()));
        list.add(new EventTimeSeparatorFactory(getActivity()));

        mSeparatorAdapter = new SeparatorAdapter<>(eventsAdapter, list);

        // Day starts are rebuilt from scratch each time.
        mDayIndexArray.clear();

        int items = 0;
        int startIndex = 0;
        // With a sponsor header, the first day maps to the header and the leading two separator rows are skipped
        if (getHeaderCount() > 0) {
            mDayIndexArray.add(0);
            startIndex = 2;
            items++;
        }

        // A row whose own item and the next row's item are both null, such as two separator rows
        // in a row, is taken as a day start. Adding items shifts adapter positions by the header
        // row into ListView positions. Example: with a header and a second day separator at
        // adapter 14, the list gets 0 and 15.
        for (; startIndex < mSeparatorAdapter.getCount(); startIndex++) {
            if (mSeparatorAdapter.getItem(startIndex) == null && mSeparatorAdapter.getItem(
                    startIndex + 1) == null) {
                mDayIndexArray.add(startIndex + items);
            }
        }

        // With no day start found, the menu omits the spinner.
        mShowDateSpinner = !mDayIndexArray.isEmpty();

        setListAdapter(mSeparatorAdapter);
    }

    /**
     * Counts the banner from the sponsor cache and the preference rather than from the ListView,
     * so it returns 0 or 1 even before addHeader has run.
     */
    public int getHeaderCount() {
        int headers = 0;
        if (SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            headers++;
        }
        return headers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is only inflated after populateEvents has found day starts.
        if (mShowDateSpinner) {
            inflater.inflate(R.menu.when_menu, menu);

            MenuItem spinnerMenuItem;
            try {
                spinnerMenuItem = menu.findItem(R.id.when_spinner);
                spinnerMenuItem.setTitle(R.string.menu_date_spinner_title);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }

            dateSpinner = (Spinner) MenuItemCompat.getActionView(spinnerMenuItem);

            ViewUtils.setSpinnerColor(dateSpinner, getResources());

            // A new DaysAdapter is built on each menu creation from the days of the latest load.
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);
            dateSpinner.setAdapter(mDaysAdapter);

            // The listener is created once and reused across menu rebuilds.
            if (itemSelectedListener == null) {
                itemSelectedListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        onSelectedDayChange(position);
                        mDaysAdapter.onDaySelected(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                };
            }

            // The saved selection is restored before the listener is attached, which happens only
            // in the posted runnable below.
            if (spinnerState != null) {
                dateSpinner.onRestoreInstanceState(spinnerState);
            }

            dateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    dateSpinner.setOnItemSelectedListener(itemSelectedListener);

                    // Passing true keeps the listener attached, so selecting today also runs
                    // onSelectedDayChange, which scrolls or reloads.
                    if (showToday && isDateSpinnerInitialized()) {
                        int position = mDaysAdapter.getPositionOnDate(null, TimeUtils.getCurrentCalendar());
                        setSelectedDatePosition(position, true);
                    }
                }
            });
        }
    }

    public boolean isDateSpinnerInitialized() {
        return dateSpinner != null;
    }

    @Override
    public void onDestroyOptionsMenu() {
        // Saving here lets the next onCreateOptionsMenu restore the chosen day.
        if (dateSpinner != null) {
            spinnerState = dateSpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the banner rotation while paused; it restarts in onReady or setUserVisibleHint.
        if (sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }


    /**
     * Uses the same filter choice as load, so the spinner lists only days that contain events
     * shown by the list.
     */
    public List<ScheduleDay> getScheduleDaysList() {
        if (!mEventTypeFilterManager.isFiltering()) {
            return ScheduleDay.getDaysWithEvents();

        } else {
            if (mEventTypeFilterManager.isIncluding())
                return ScheduleDay.getDaysWithEventsWithEventTypes(mEventTypeFilterManager.getIdListString());

            return ScheduleDay.getDaysWithEventsNotWithEventTypes(mEventTypeFilterManager.getIdListString());
        }
    }

    /**
     * Runs each time a data set arrives. The search box and header appear only for non-empty data.
     * Each call replaces the previous search subscription; the last one is freed in onDestroy.
     */
    @Override
    public void onReady(DataSet dataSet) {
        EventsDataSet data = (EventsDataSet) dataSet;

        {
            try {
                if (getActivity() == null) return;

                // The menu is requested only once data exists, since the spinner depends on
                // populateEvents.
                setHasOptionsMenu(true);

                mProgressBar.setVisibility(View.GONE);
                mHasShownProgressSpinner = true;
                List<EventCellData> events = data.eventCellData;
                // Empty data shows the empty layout and skips the search box, the header and the
                // subscription.
                if (events.size() == 0) {
                    mEmptyLayout.setVisibility(View.VISIBLE);

                } else {

                    SearchView searchView = getSearchView();
                    searchView.setVisibility(View.VISIBLE);
                    addHeader();

                    // CompositeDisposable.remove also disposes the old subscription, so only one
                    // search stream stays live.
                    if (whenSearchDisposable != null) disposables.remove(whenSearchDisposable);
                    // Text changes are debounced by 300 ms, mapped, moved to the main thread, and
                    // given to WhenSearchConsumer along with this load's full event list.
                    Disposable whenSearchObserver = RxSearchView.queryTextChanges(searchView)
                                                                .debounce(300,
                                                                        TimeUnit.MILLISECONDS)
                                                                .map(WhenTextMapper.instance)
                                                                .observeOn(AndroidSchedulers.mainThread())
                                                                .subscribe(new WhenSearchConsumer(WhenFragment.this, events));
                    disposables.add(whenSearchObserver);
                    whenSearchDisposable = whenSearchObserver;

                    if(userVisible) {
                        if (sponsorView != null && sponsorBannerView != null) sponsorView.startTimer();
                    }
                }

                // Once an adapter is in place, later data only triggers a refresh; the first time,
                // the adapter is built and the menu rebuilt. When a spinner already exists and
                // showToday is set, the rebuild is posted so that today's day is selected against
                // the new day starts.
                if (mSeparatorAdapter != null && getListAdapter() != null) {
                    mSeparatorAdapter.notifyDataSetChanged();
                } else {
                    populateEvents(data);

                    if (!mShowDateSpinner) {
                        getActivity().supportInvalidateOptionsMenu();
                    } else if ((showToday && isDateSpinnerInitialized())) {
                        getListView().post(new Runnable() {
                            @Override
                            public void run() {
                                getActivity().invalidateOptionsMenu();
                            }
                        });
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the banner rotation only while the page is visible; starting it needs both the banner
     * and its sponsor view.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;

        if (isVisibleToUser && sponsorBannerView != null && sponsorView != null) {
            sponsorView.startTimer();

        } else if (!isVisibleToUser && sponsorView != null) {
            sponsorView.stopTimer();
        }
    }
}
