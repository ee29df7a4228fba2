/*
 * Draws one day's schedule grid. Mode, day and event-type filter come from fragment arguments.
 * onCreateView either inflates the grid and binds it, or, for an empty personal schedule, inflates
 * a nothing-here layout. Binding chooses event ids by mode, optionally narrows them to the user's
 * selected categories, sorts the resulting cells, and feeds them to a GridAdapter. It then links
 * the scroll views so the stage column and time header follow the grid. Event taps go to the host
 * activity through Callback.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewFragment extends BaseFragment {

    public static final String TAG = GridViewFragment.class.getSimpleName();

    /**
     * Argument keys and mode values mirror GridViewActivity's extras and constants, which pass
     * through unchanged.
     */
    public static final String ARG_GRID_MODE = "grid_mode";
    public static final String ARG_DAY = "day";
    public static final int MODE_DEFAULT = -1;
    public static final int MODE_MY_SCHEDULE = 10;
    public static final int MODE_WHEN_WHERE = 20;
    public static final int MODE_NOW_NEXT = 30;

    public EventTypeFilteringManager mEventTypeFilteringManager;
    public int mMode;
    public ScheduleDay mDay;

    public GridViewFragment.Callback mCallback;

    /**
     * The day travels as a Parcelable argument, so it is available again when the framework
     * recreates the fragment.
     */
    public static GridViewFragment newInstance(int mode, ScheduleDay scheduleDay) {
        GridViewFragment fragment = new GridViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_GRID_MODE, mode);
        args.putParcelable(ARG_DAY, scheduleDay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the filter under the same keys the activity intent uses. onCreate reads them back, and
     * absent keys read as null.
     */
    public static GridViewFragment newInstance(int mode, ScheduleDay scheduleDay, long[] typeIds, String includeExclude) {
        GridViewFragment fragment = newInstance(mode, scheduleDay);
        fragment.getArguments().putLongArray("event_type_filter_ids", typeIds);
        fragment.getArguments().putString("event_filter_type", includeExclude);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity serves as Callback; event taps in the grid are routed through it.
        mCallback = castActivity(GridViewFragment.Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing mode falls back to MODE_DEFAULT, while the day is read with getExtraOrThrow.
        mMode = BundleChecker.getExtra("grid_mode", MODE_DEFAULT, this.getArguments());
        mDay = BundleChecker.getExtraOrThrow("day", ScheduleDay.class, this.getArguments());

        // Bundle.getLongArray and getString return null when the two-argument newInstance was
        // used.
        long[] typeIds = getArguments().getLongArray("event_type_filter_ids");
        String type = getArguments().getString("event_filter_type");
        mEventTypeFilteringManager = new EventTypeFilteringManager(typeIds, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content;
        Database appDatabase = DatabaseFactory.getAppDatabase();

        // This scheduled-events query runs in every mode, but it only decides the layout in
        // MODE_MY_SCHEDULE; every other mode always gets the grid.
        List<?> eventList = ScheduledEvent.getScheduledEventsByTimeWithEndTimes(DatabaseFactory.getUserDatabase(), appDatabase, mDay.getStart(), mDay.getEnd());
        if (eventList.size() > 0 || mMode != MODE_MY_SCHEDULE) {
            content = inflater.inflate(R.layout.grid_view_activity, container, false);
            // bindGridData reads the day back from this tag, so the tag must be set before
            // binding.
            content.setTag(mDay);
            bindGridData(content);
        } else {
            content = inflater.inflate(R.layout.lineup_nothing_here, container, false);
            content.setTag(mDay);
        }
        return content;
    }

    /**
     * Rebuilds the grid for the day stored in root's tag. All adapter setup happens only when at
     * least one event id remains after the mode query and the optional category narrowing.
     */
    public void bindGridData(View root) {
        Database appDatabase = DatabaseFactory.getAppDatabase();
        Database userDatabase = DatabaseFactory.getUserDatabase();
        ScheduleDay day = (ScheduleDay) root.getTag();

        long start = day.getStart();
        long end = day.getEnd();

        // A raw list holding Long ids from the queries. A mode outside the four cases leaves it
        // empty, and nothing is bound.
        List eventIds = new ArrayList<>();

        switch (mMode) {
            // The when-where and default modes share the day's lineup query and honour include or
            // exclude filtering.
            case MODE_WHEN_WHERE:
            case MODE_DEFAULT:
                if (mEventTypeFilteringManager.isFiltering()) {
                    if (mEventTypeFilteringManager.isIncluding())
                        eventIds = ModelQueries.getEventsByTimeWithEventFilterIdsWithEndTimes(appDatabase, start, end, mEventTypeFilteringManager.getIdListString());
                    else
                        eventIds = ModelQueries.getEventsByTimeNotWithEventFilterIdsWithEndTimes(appDatabase, start, end, mEventTypeFilteringManager.getIdListString());
                } else
                    eventIds = ModelQueries.getEventsByTimeWithEndTimes(appDatabase, start, end);
                break;
            case MODE_MY_SCHEDULE:
                eventIds = ScheduledEvent.getScheduledEventsByTimeWithEndTimes(userDatabase, appDatabase, start, end);
                break;
            // Now-next takes its events from NowAndNextListAdapter, without using this day's start
            // and end or the type filter.
            case MODE_NOW_NEXT:
                NowAndNextListAdapter nanAdapter = new NowAndNextListAdapter();
                nanAdapter.loadOnlyEventsWithEndTimes();
                eventIds = nanAdapter.getEvents();
                break;
        }

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> selectedCategoryIds = ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase());
            String selectedCategoryString = Utils.convertLongArrayListToString(selectedCategoryIds);

            List<Long> categorizedEventIds = ModelQueries.getAllCategorizedEvents(DatabaseFactory.getAppDatabase(), selectedCategoryString);
            // Removals go to a copy while the loop walks the original, so indexes stay valid.
            // eventIds.get returns Object, which selects remove by value rather than by index.
            // Example: ids [5, 7, 9] with categorized [7] become [7].
            ArrayList<Long> returnList = new ArrayList<>(eventIds);

            for (int i = 0; i < eventIds.size(); i++) {
                if (!categorizedEventIds.contains(eventIds.get(i))) {
                    returnList.remove(eventIds.get(i));
                }
            }

            eventIds = returnList;
        }


        String eventString = Utils.convertLongArrayListToString(eventIds);

        List<EventCellData> eventCellDataList = ModelQueries.createEventCellDataFromEventIds(appDatabase, eventString);

        // With no ids left, the inflated grid layout stays unbound.
        if (eventIds.size() > 0) {
            // MODE_MY_SCHEDULE keeps its query order; the other modes sort by stage order, then by
            // start time.
            if (mMode == MODE_WHEN_WHERE || mMode == MODE_DEFAULT || mMode == MODE_NOW_NEXT) {
                Collections.sort(eventCellDataList, new Comparator<Object>() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        EventCellData event1 = (EventCellData) o1;
                        EventCellData event2 = (EventCellData) o2;
                        int result;
                        try {
                            Stage stage1 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event1.getStageId());
                            Stage stage2 = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event2.getStageId());
                            // For example, stage orders 1 and 3 give -2, placing the first event
                            // earlier; equal orders fall through to start times.
                            result = (int) (stage1.getOrder() - stage2.getOrder());
                            if (result != 0) return result;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result = (int) (event1.getStartTime() - event2.getStartTime());
                        return result;
                    }
                });
            }

            EventsDataSet eventsDataSet = new EventsDataSet();
            eventsDataSet.eventCellData = eventCellDataList;

            // A tapped event has its artist looked up before the host is told. A tapped stage
            // opens StageActivity with the current filter.
            GridAdapter thisAdapter = new GridAdapter(getActivity(), eventsDataSet, start, end, mMode, new GridAdapter.OnItemClickListener() {

                @Override
                public void onEventClick(long eventId) {
                    try {
                        // If the event cannot be loaded, the exception is logged and no screen
                        // opens.
                        Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
                        long artistId = event.getArtistId();
                        mCallback.onClickEvent(eventId, artistId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStageClick(long stageId) {
                    Intent goStage = new Intent(getActivity(), StageActivity.class);
                    goStage.putExtra("StageId", stageId);
                    goStage.putExtra("event_type_filter_ids", mEventTypeFilteringManager.getEventTypeIds());
                    goStage.putExtra("event_filter_type", mEventTypeFilteringManager.getEventFilterType());
                    startActivity(goStage);
                }
            });
            thisAdapter.onResume();

            RelativeLayout sideLayout = (RelativeLayout) root.findViewById(R.id.sideLayout);
            thisAdapter.setStages(sideLayout);

            LinearLayout linearLayout2 = (LinearLayout) root.findViewById(R.id.linearLayout2);

            RelativeLayout gridLayout = (RelativeLayout) root.findViewById(R.id.relativeLayoutGrid);
            RelativeLayout timeLayout = (RelativeLayout) root.findViewById(R.id.relativeLayoutTime);
            thisAdapter.setEvents(gridLayout);

            ArrayList<TextView> timeTextViews = new ArrayList<>();
            // Each child of the time column is expected to be a RelativeLayout whose second child
            // is a TextView; any other structure fails the casts.
            for (int i = 0; i < timeLayout.getChildCount(); i++) {
                RelativeLayout holder = (RelativeLayout) timeLayout.getChildAt(i);
                TextView text = (TextView) holder.getChildAt(1);
                timeTextViews.add(text);
            }
            thisAdapter.setTimes(timeTextViews);
            thisAdapter.setDividers(gridLayout);

            final VertExtScrollView rightVertSV = (VertExtScrollView) root.findViewById(R.id.vertRightSv);
            final HorizExtScrollView rightHorizSV = (HorizExtScrollView) root.findViewById(R.id.horizRightSv);
            final VertExtScrollView leftSV = (VertExtScrollView) root.findViewById(R.id.leftScrollView);
            final HorizontalScrollView topSV = (HorizontalScrollView) root.findViewById(R.id.topScrollView);

            // One listener mirrors positions: the grid and the stage column copy each other's
            // vertical scroll, and horizontal grid scrolling moves the time header. Mirroring
            // stops because scrolling a view to the position it already has reports no change.
            ScrollViewListener scrollListener = new ScrollViewListener() {

                @Override
                public void onScrollChanged(VertExtScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    if (scrollView == rightVertSV) {
                        leftSV.scrollTo(x, y);
                    } else if (scrollView == leftSV) {
                        rightVertSV.scrollTo(x, y);
                    }
                }

                @Override
                public void onScrollChanged(HorizExtScrollView scrollView,
                                            int x, int y, int oldx, int oldy) {
                    if (scrollView == rightHorizSV) {
                        topSV.scrollTo(x, y);
                    } else if (scrollView == topSV) {
                        rightHorizSV.scrollTo(x, y);
                    }
                }
            };

            // The top header gets no listener, so it moves only when the grid moves it.
            rightVertSV.setScrollViewListener(scrollListener);
            rightHorizSV.setScrollViewListener(scrollListener);
            leftSV.setScrollViewListener(scrollListener);

            // Consuming every touch keeps the header from being dragged on its own, so it cannot
            // drift from the grid.
            topSV.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            String tag = day.getName();
            tag += sideLayout.getChildCount();

            thisAdapter.setCurrentLine(gridLayout, linearLayout2);
            // scrollToCurrent is given the horizontal grid view, and any scroll it makes there
            // reaches the header through the listener.
            thisAdapter.scrollToCurrent(rightHorizSV);

        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    /**
     * Implemented by GridViewActivity, which receives the event id together with that event's
     * artist id.
     */
    public interface Callback {
        void onClickEvent(long eventId, long artistId);
    }
}
