/*
 * Tour schedule list that loads events, optionally narrowed by event type and by the selected day,
 * and shows them in a list that can be searched. onViewCreated reads the filter arguments, builds
 * the EventTypeFilteringManager and the day list, and creates the disposables. onResume asks
 * ModelCore for the data set under TOUR_TAG, with this fragment acting as the loader through
 * load(). onReady then hides the spinner, installs the adapter once and scrolls it to today, and
 * connects a debounced search stream. The sponsor banner timer follows both user visibility and
 * pause. LoadDataTask is a separate title filter that runs off the main thread.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventsAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.jakewharton.rxbinding3.appcompat.RxSearchView;

import app.broadcast.TextHelper;
import app.lineup.search.TourWhenSearchConsumer;
import app.lineup.search.TourWhenTextMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TourWhenFragment extends BaseWhenWhereFragment {
    public static final String TOUR_TAG = TourWhenFragment.class.getSimpleName();

    /**
     * Filled in onViewCreated; load() takes the first day from it when there is no days adapter.
     */
    public List<ScheduleDay> mDays;
    public DaysAdapter mDaysAdapter;
    public RotatingSponsorView sponsorView;
    public View sponsorBannerView;
    /**
     * The same instance is handed to the base class, so the grid menu and the event detail screen
     * receive identical filter settings.
     */
    public EventTypeFilteringManager mEventTypeFilterManager;
    public CompositeDisposable disposables;

    /**
     * Read once when the fragment is constructed; a later change to the preference is not seen by
     * this instance.
     */
    public boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
    /**
     * Mirrors setUserVisibleHint so onReady starts the sponsor timer only when the page is
     * visible.
     */
    public boolean userVisible = false;

    public static TourWhenFragment newInstance() {
        // No arguments are set, so onViewCreated falls back to an empty bundle and the filter
        // manager receives null ids and a null type.
        return new TourWhenFragment();
    }

    /**
     * The id is stored as a one-element long array, matching how onViewCreated reads it back.
     */
    public static TourWhenFragment newInstance(long eventTypeId) {
        final TourWhenFragment fragment = new TourWhenFragment();
        final Bundle bundle = new Bundle();

        // Only the ids are stored; "event_filter_type" stays unset and reads back as null.
        bundle.putLongArray("event_type_filter_ids", new long[]{eventTypeId});
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A null set is ignored. When associated performers are enabled, participants are looked up
     * one query per event on the calling thread, so 40 events mean 40 lookups, keyed by event id.
     */
    public final void showEvents(DataSet dataSet) {
        if (dataSet == null) {
            return;
        }

        EventsDataSet mDataSet = (EventsDataSet) dataSet;
        if (PreferencesFactory.getActiveAppPreferences().getShowAssociatedPerformers()) {
            HashMap<Long, List<Artist>> participantsMap = new HashMap<>();
            for (EventCellData data : mDataSet.eventCellData) {
                List<Artist> artistList = Event.LOADER.getParticipants(DatabaseFactory.getAppDatabase(), data.getEventId());
                participantsMap.put(data.getEventId(), artistList);
            }
            mDataSet.participantsMap = participantsMap;
        }

        TourEventsAdapter mAdapter = new TourEventsAdapter(mDataSet, new TourEventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long artistId, long eventId) {
                // Passes the current filter ids and type so the detail screen keeps this list's
                // filtering.
                Intent intent = TourEventDetailActivity.createEventIntent(getActivity(), eventId, artistId,
                        mEventTypeFilterManager.getEventTypeIds(), mEventTypeFilterManager.getEventFilterType());
                startActivity(intent);
            }
        });

        setListAdapter(mAdapter);

        // Scroll to the first event on or after the current day
        final int position = getPositionOnCurrentDate(mDataSet.eventCellData);
        // Moves the list so the event at the computed index is at the top.
        getListView().setSelection(position);
    }

    public final void startSponsorTimer() {
        // Both banner references must exist, which happens only when sponsors were cached at view
        // creation.
        if (this.sponsorView != null && this.sponsorBannerView != null) {
            this.sponsorView.startTimer();
        }
    }

    @Override
    public String getDataSetName() {
        // Gives unfiltered and filtered screens separate data-set keys: "TourWhen", or "TourWhen_"
        // followed by the filter's id list string.
        return mEventTypeFilterManager.isFiltering() ?
                TextHelper.newBuilder("TourWhen_").append(mEventTypeFilterManager.getIdListString()).toString()
                : "TourWhen";
    }

    /**
     * Returns the index of the first event whose Chicago day-of-year is at or after today's; only
     * the day of year is compared, not the year. Example: today is day 150 and events fall on days
     * 148, 149 and 151, so the result is 2. It returns 0 when none match.
     */
    public int getPositionOnCurrentDate(List<EventCellData> events) {
        int startDay = TimeUtils.getCurrentCalendar().get(Calendar.DAY_OF_YEAR);

        int position = 0;
        for (int i2 = 0; i2 < events.size(); i2++) {
            EventCellData event = events.get(i2);
            Calendar dayCal = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
            dayCal.setTimeInMillis(event.getStartTime() * 1000L);

            int dayDay = dayCal.get(Calendar.DAY_OF_YEAR);

            if (startDay <= dayDay) {
                position = i2;
                break;
            }
        }

        return position;
    }

    public List<ScheduleDay> getScheduleDaysList() {
        // With no filter, every day that has events is returned; otherwise the id list either
        // includes or excludes those event types.
        if (!mEventTypeFilterManager.isFiltering()) {
            return ScheduleDay.getDaysWithEvents();
        }
        final String eventTypeList = mEventTypeFilterManager.getIdListString();
        if (mEventTypeFilterManager.isIncluding()) {
            return ScheduleDay.getDaysWithEventsWithEventTypes(eventTypeList);
        } else {
            return ScheduleDay.getDaysWithEventsNotWithEventTypes(eventTypeList);
        }

    }

    @Override
    public DataSet load() {
        EventsDataSet dataSet;
        Database appDatabase = DatabaseFactory.getAppDatabase();
        List<EventCellData> events;
        List<ScheduleDay> currentDay = new ArrayList<>();
        // When limited to one day, the day is the adapter's selection, or the first of mDays if no
        // adapter exists. An empty mDays leaves currentDay empty, which falls through to the
        // whole-schedule queries below.
        if (onlyShowSelectedDayEvents) {
            if (mDaysAdapter != null) {
                currentDay.add(mDaysAdapter.getSelectedDay());

                String dayName = mDaysAdapter.getSelectedDay().getName();


            } else {
                if (mDays.size() > 0) {
                    currentDay.add(mDays.get(0));
                }
            }

        }
        // Four query paths: include or exclude filter types, each either bounded by the chosen day
        // or across all events. The bounds run from the first entry's start to the last entry's
        // end, which is the same day when there is one entry.
        if (mEventTypeFilterManager.isFiltering()) {
            if (currentDay.size() > 0) {
                if (mEventTypeFilterManager.isIncluding()) {
                    events = ModelQueries.getEventsByTimeWithEventFilterIds(appDatabase, currentDay.get(0).getStart(),
                            currentDay.get(currentDay.size() - 1).getEnd(),
                            mEventTypeFilterManager.getIdListString());
                } else {
                    events = ModelQueries.getEventsByTimeNotWithEventFilterIds(appDatabase, currentDay.get(0).getStart(),
                            currentDay.get(currentDay.size() - 1).getEnd(),
                            mEventTypeFilterManager.getIdListString());
                }
            } else {
                if (mEventTypeFilterManager.isIncluding()) {
                    events = ModelQueries.getAllEventsWithEventTypes(appDatabase, mEventTypeFilterManager.getIdListString());
                } else {
                    events = ModelQueries.getAllEventsNotWithEventTypes(appDatabase, mEventTypeFilterManager.getIdListString());
                }
            }
        } else {

            if (currentDay.size() > 0) {
                events = ModelQueries.getEventDataByTime(appDatabase, currentDay.get(0).getStart(),
                        currentDay.get(currentDay.size() - 1).getEnd());
            } else {
                events = ModelQueries.getAllEventData(appDatabase);
            }
        }

        // The copy is pruned while the loop still reads the original list, so indexes into events
        // stay valid.
        ArrayList<EventCellData> cleanArray = new ArrayList<>(events);

        // This should only be done if schedule track is enabled
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            String stringCategories = Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase()));
            List<Long> categorizedEvents = ModelQueries.getAllCategorizedEvents(appDatabase, stringCategories);

            // Keeps only events whose ids appear in the categorized list for the user's selected
            // categories. Both contains and remove scan linearly, and remove drops the first
            // element equal to the event.
            for (int i = 0; i < events.size(); i++) {
                if (!categorizedEvents.contains(events.get(i).getEventId())) {
                    cleanArray.remove(events.get(i));
                }
            }
        }


        dataSet = new EventsDataSet();
        dataSet.eventCellData = cleanArray;
        return dataSet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses its own layout, which must still provide empty_layout, lineup_bar and search_view
        // for the base class's lookups.
        return inflater.inflate(R.layout.tour_schedule_list_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // disposables is assigned when the view is created, so a fragment that never got a view
        // has nothing to dispose.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops rotation while paused; setUserVisibleHint or the next onReady restarts it.
        if (sponsorView != null && SponsorsCache.hasSponsors()) {
            sponsorView.stopTimer();
        }
    }


    @Override
    public void onReady(DataSet dataSet) {
        // Returns early if the fragment is detached; IllegalStateException from view or fragment
        // state is caught and printed rather than thrown.
        try {
            if (getActivity() == null) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            mHasShownProgressSpinner = true;

            // The adapter and scroll position are set only the first time; later deliveries keep
            // the existing adapter.
            if (getListAdapter() == null) {
                showEvents(dataSet);
                getActivity().supportInvalidateOptionsMenu();
            }

            final EventsDataSet mDataSet = (EventsDataSet) dataSet;
            List<EventCellData> events = mDataSet.eventCellData;

            SearchView searchView = getSearchView();
            // With no events the empty view is shown and the search view is not made visible here.
            if (events.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                searchView.setVisibility(View.VISIBLE);

                // Debouncing by 300 ms turns a burst of keystrokes into one query. Results are
                // delivered on the main thread to a consumer that holds the full event list. Each
                // non-empty onReady adds another subscription, and all of them are disposed in
                // onDestroy.
                Disposable disposable = RxSearchView.queryTextChanges(searchView)
                        .debounce(300, TimeUnit.MILLISECONDS)
                        .map(TourWhenTextMapper.instance)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new TourWhenSearchConsumer(this, events));
                disposables.add(disposable);


                if (userVisible) {
                    startSponsorTimer();
                }

            }


        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume; the result comes back through onReady.
        ModelCore.getCore().requestDataSet(TOUR_TAG, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Missing arguments become an empty bundle, so the ids and the filter type both read as
        // null.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        long[] eventTypeIds = arguments.getLongArray("event_type_filter_ids");
        String eventTypeFilterType = arguments.getString("event_filter_type");
        // Must exist before onReady runs, because onReady adds subscriptions to it without a null
        // check.
        disposables = new CompositeDisposable();
        mEventTypeFilterManager = new EventTypeFilteringManager(eventTypeIds, eventTypeFilterType);
        // Needs the filter manager just built, since getScheduleDaysList reads it; the days are
        // queried on the main thread here.
        mDays = getScheduleDaysList();
        setEventTypeFilterManager(mEventTypeFilterManager);
        super.onViewCreated(view, savedInstanceState);

        // The spinner is shown only until the first data set arrives; a recreated view does not
        // show it again.
        if (!mHasShownProgressSpinner) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // This class keeps its own banner in sponsorBannerView and sponsorView, and those are the
        // fields the timer methods use.
        if (SponsorsCache.hasSponsors()) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            this.sponsorBannerView = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            this.sponsorView = (RotatingSponsorView) sponsorBannerView.findViewById(R.id.sponsor_view);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        this.userVisible = isVisibleToUser;

        // On becoming visible the timer starts if a banner exists; on becoming hidden it stops if
        // the sponsor view exists.
        if (isVisibleToUser) {
            if (this.sponsorBannerView != null) {
                startSponsorTimer();
            }
        } else {
            if (sponsorView != null) {
                sponsorView.stopTimer();
            }
        }
    }

    /**
     * Filters a given event list by a case-insensitive substring match on the title in
     * doInBackground, then hands a new EventsDataSet to the callback in onPostExecute, which is
     * skipped when no callback is set.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, Object> {
        public String query;
        public LoadDataTask.Callback callback;
        public List<EventCellData> list;

        public LoadDataTask(LoadDataTask.Callback callback, String query, List<EventCellData> list) {
            this.callback = callback;
            this.query = query;
            this.list = list;
        }

        @Override
        public Object doInBackground(Void[] params) {
            List<EventCellData> results = new ArrayList<>();
            for (EventCellData e : this.list) {
                // Both sides are lower-cased with the default locale; for example, the query
                // "Jazz" matches the title "Late jazz night".
                if (e.getEventTitle().toLowerCase().contains(query.toLowerCase())) {
                    results.add(e);
                }
            }

            EventsDataSet dataSet = new EventsDataSet();
            dataSet.eventCellData = results;
            return dataSet;
        }

        @Override
        public void onPostExecute(Object o) {
            EventsDataSet dataSet = (EventsDataSet) o;
            if (callback != null) {
                callback.onComplete(dataSet);
            }
        }

        /**
         * Receives the filtered set on the thread that runs onPostExecute.
         */
        public interface Callback {
            void onComplete(EventsDataSet dataSet);
        }
    }
}
