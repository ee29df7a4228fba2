/*
 * Shows the user's own scheduled events, optionally narrowed by event type, together with friends'
 * schedules when schedule sharing is on. onViewCreated builds filteringManager from the fragment
 * arguments, and onResume then asks ModelCore for the "MySchedule" data set with this fragment as
 * its DataSetLoader. load() delegates to reload(), which queries the user and app databases into
 * an EventsDataSet and also stores the friends' schedules in mFriendScheduleList. onReady() pairs
 * that data set with whatever mFriendScheduleList the last reload() left, inside a
 * MyScheduleSharingAdapter wrapped by day and time separators.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleSharingFragment extends MyScheduleFragment implements DataSet.DataSetLoader {

    // =================================================================================================================
    // Members
    // =================================================================================================================
    public MyScheduleSharingAdapter mScheduleAdapter;
    /**
     * Filled by reload() only while schedule sharing is enabled; otherwise reload() sets it to
     * null, and it is passed to the adapter as it is.
     */
    public List<Schedule> mFriendScheduleList;


    /**
     * Built in onViewCreated from the argument Bundle; reload() reads it without a null check, so
     * the view must exist before the data set is loaded.
     */
    public EventTypeFilteringManager filteringManager;

    public String id;
    /**
     * Attaches no arguments, yet onViewCreated reads the filter keys from getArguments(), so
     * callers must set a Bundle on the returned fragment before it is shown.
     */
    public static MyScheduleSharingFragment newInstance() {
        return new MyScheduleSharingFragment();
    }

    public MyScheduleSharingFragment() {
        super();
    }

    // =================================================================================================================
    // DataSetLoader - Interface for Model Core loading
    // =================================================================================================================
    @Override
    public DataSet load() {
        // Load and save this data
        return reload(null);
    }

    /**
     * Pauses any previous adapter before replacing it, and returns whenever the fragment has no
     * activity, because the adapter and both separator factories take the activity as their
     * context.
     */
    @Override
    public void onReady(final DataSet dataSet) {
        // Make sure the activity is not null onReady
        final Activity activity = this.getActivity();
        if(activity == null) return;

        // Got back our DataSet
        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;

        // Clean up adapters
        if (mScheduleAdapter != null) mScheduleAdapter.onPause();

        if (this.getActivity() == null) {
            return;
        }
        // mFriendScheduleList holds what the last reload() stored: the friends' schedules when
        // sharing was enabled, otherwise null.
        mScheduleAdapter = new MyScheduleSharingAdapter(this.getActivity(), eventsDataSet, mFriendScheduleList);
        mScheduleAdapter.onResume();
        List factories = new ArrayList<>();

        EventDaySeparatorFactory df = new EventDaySeparatorFactory(this.getActivity());
        EventTimeSeparatorFactory tf = new EventTimeSeparatorFactory(this.getActivity());

        // Day separators are added before time separators, and SeparatorAdapter receives them in
        // that order.
        factories.add(df);
        factories.add(tf);

        // Make sure the activity is not null
        if (this.getActivity() == null) {
            return;
        }
        setListAdapter(new SeparatorAdapter(mScheduleAdapter, factories));
    }

    /**
     * When the social login is gone, sharing is switched off before the data set is requested; the
     * request passes this fragment as the loader whose load() and onReady() build and show the
     * list.
     */
    @Override
    public void onResume() {
        super.onResume();

        //If user is no longer logged in to social, automatically turn sharing off
        if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            ScheduleShareManager.setSharingSchedule(false);
        }

        ModelCore.getCore().requestDataSet("MySchedule", this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bundle.getLongArray and getString return null for absent keys, so a missing filter
        // reaches EventTypeFilteringManager as nulls.
        long[] eventTypeIds = this.getArguments().getLongArray("event_type_filter_ids");
        String type = this.getArguments().getString("event_filter_type");
        filteringManager = new EventTypeFilteringManager(eventTypeIds, type);
    }

    // =================================================================================================================
    // Reload - Called by load() to build the scheduled events data set
    // =================================================================================================================
    @Override
    public DataSet reload(DataSet dataSet) {
        // Load and save this data
        Database adb = DatabaseFactory.getAppDatabase();
        // The dataSet argument is ignored; each call builds a fresh EventsDataSet from the current
        // user schedule.
        Database udb = DatabaseFactory.getUserDatabase();

        // Ids of the events the user scheduled come from the user database and are joined into one
        // string for the app database queries.
        ArrayList<Long> scheduled_event_ids = ScheduledEvent.getScheduledEvents(udb);
        List<EventCellData> eventCellData;
        String event_id_string = Utils.convertLongArrayListToString(scheduled_event_ids);
        String eventTypeIdString = filteringManager.getIdListString();

        // With no type filter every scheduled event is loaded; otherwise the manager's mode picks
        // the include or the exclude query, and both get the same type id string.
        if (filteringManager.isFiltering()) {
            if (filteringManager.isIncluding()) {
                eventCellData = ModelQueries.createIncludedFilteredEventCellDataFromEventIds(adb, event_id_string, eventTypeIdString);
            } else {
                eventCellData = ModelQueries.createExcludedFilteredEventCellDataFromEventIds(adb, event_id_string, eventTypeIdString);
            }
        } else {
            eventCellData = ModelQueries.createEventCellDataFromEventIds(adb, event_id_string);
        }

        EventsDataSet eventsDataSet = new EventsDataSet();
        eventsDataSet.eventCellData = eventCellData;

        // The menu refresh goes through runOnUiThread so it runs on the UI thread whichever thread
        // calls reload(). The activity is checked again inside the Runnable because the fragment
        // can detach before the Runnable runs.
        if (this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Make sure the activity is not null
                    if (MyScheduleSharingFragment.this.getActivity() != null) {
                        MyScheduleSharingFragment.this.getActivity().supportInvalidateOptionsMenu();
                    }
                }
            });
        }

        // Friends' schedules are fetched together with the event query, so onReady() can pass them
        // straight to the adapter; with sharing disabled the list is set to null.
        if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
            mFriendScheduleList = ScheduleShareManager.retrieveAllFriendsSchedules();
        } else {
            mFriendScheduleList = null;
        }

        return eventsDataSet;
    }


}
