/*
 * Shows one friend's shared schedule: a header with the friend's profile photo, cover image and
 * name, above that friend's events grouped by day and time. onCreate reads the Schedule, the
 * FacebookAccount and the event-type filter from the intent extras. onResume looks up the inflater
 * and the ListView, then calls processScheduleObject, which needs both. bindListData drops events
 * excluded by the type filter, builds their cell data, and creates the adapter only after a
 * RetrieveScheduleListTask finishes and calls back from onPostExecute. Tapping an event opens
 * ArtistDetailActivity and passes the same filter along.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    // =================================================================================================================
    // Constants
    // =================================================================================================================
    public static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();
    /**
     * Extra keys for the Parcelable Schedule and FacebookAccount. onCreate reads both, and the
     * header and list code dereference them, so launching intents must carry both.
     */
    public static final String ARG_SCHEDULE = "Schedule";
    public static final String ARG_FACEBOOK_ACCOUNT = "FacebookAccount";


    public Schedule schedule;
    public FacebookAccount facebookAccount;
	/**
	 * Built in onCreate from the "event_type_filter_ids" and "event_filter_type" extras. It
	 * filters this schedule and is also passed on to the event detail screen.
	 */
	public EventTypeFilteringManager filteringManager;

    // =================================================================================================================
    // Members
    // =================================================================================================================
	public EventsAdapter mMyScheduleAdapter = null;
    /**
     * Refers to the profile image in the header inflated by the latest bindHeaderImages call.
     */
    public ImageView meProfileImage;
    public ListView mListView;

    public LayoutInflater mInflater;


    // =================================================================================================================
    // Overriden methods
    // =================================================================================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        this.schedule = extras.getParcelable(ARG_SCHEDULE);
        this.facebookAccount = extras.getParcelable(ARG_FACEBOOK_ACCOUNT);
		long[] eventTypeIds = extras.getLongArray("event_type_filter_ids");
		String type = extras.getString("event_filter_type");
		filteringManager = new EventTypeFilteringManager(eventTypeIds, type);


        setContentView(R.layout.my_schedule_share_friend_activity);
        setDrawerAllEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Both are fetched here, before processScheduleObject, because bindHeaderImages inflates
        // with mInflater and createSeparators sets the adapter on mListView.
        mInflater = LayoutInflater.from(this);
        mListView = (ListView) findViewById(R.id.my_schedule_share_friend_events_list);


        processScheduleObject();

        AnalyticsManagerVersion4.trackScreenView(this, this.getClass());
    }



    // =================================================================================================================
    // Event handlers
    // =================================================================================================================

    public void processScheduleObject() {
        // Binds the header before the list data; each resume runs both again.
        bindHeaderImages(facebookAccount, mListView);
        bindListData(schedule);
    }

    public void bindHeaderImages(FacebookAccount facebookAccount, ListView listView) {
        // Inflates a fresh header on every call from the shared schedule header layout and hides
        // its friends button holder.
        LinearLayout header = (LinearLayout) mInflater.inflate(R.layout.my_schedule_share_me_header, null, false);
        LinearLayout headerBtn = (LinearLayout) header.findViewById(R.id.my_schedule_friends_btn_holder);
        headerBtn.setVisibility(View.GONE);


        meProfileImage = (ImageView) header.findViewById(R.id.my_schedule_me_profile_img);
        // Requests the profile image at 172 by 172.
        ImageLoader.loadImage(this, facebookAccount.getProfileImageUrl(172,172), meProfileImage);


        // The cover URL arrives through a callback, and only then is the image loaded into the
        // header's cover view; on error the cover stays as inflated.
        FacebookUtil.retrieveCoverImageUrl(facebookAccount.id, new FacebookUtil.RetrieveCoverImageUrlCallback() {
            @Override
            public void onComplete(String imageUrl) {
                ImageView cover = (ImageView) header.findViewById(R.id.my_schedule_me_cover_img);
                ImageLoader.loadImage(MyScheduleSharingFriendActivity.this, imageUrl, cover);
            }

            @Override
            public void onError(Exception e) {
            }
        });
        TextView name = (TextView) header.findViewById(R.id.my_schedule_me_name);
        name.setText(facebookAccount.name);

        // Adds the header only when the list has none, so later resumes do not stack a second
        // header.
        if (listView.getHeaderViewsCount() == 0) listView.addHeaderView(header, null, false);

    }

    /**
     * Keeps the friend's event ids that pass the type filter, in their original order, and turns
     * them into cell data for the list.
     */
    public void bindListData(Schedule schedule) {
        Database adb = DatabaseFactory.getAppDatabase();

        ArrayList<Long> event_ids = new ArrayList<Long>(schedule.event_ids.size());
        ModelCore core = ModelCore.getCore();
        for (long event_id: schedule.event_ids) {
            boolean filteredOut = false;
            // Without filtering every id is kept. With filtering, each event is fetched from
            // ModelCore and its type is checked, and any failure, such as a model that cannot be
            // loaded or cast to Event, drops the event. Example: for ids 5, 7 and 9, where event
            // 7's type is excluded and loading event 9 throws, only 5 is kept.
            if (filteringManager.isFiltering()) {
                try {
                    Event event = (Event) core.requestModel(Model.ModelType.EVENT, event_id);
                    if (!filteringManager.isEventTypeIncluded(event.getEventTypeId())) filteredOut = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    filteredOut = true;
                }
            }
            if (!filteredOut) event_ids.add(event_id);
        }
        // Queries the cell data synchronously, before the task starts; the callback then captures
        // the result.
        final List<EventCellData> eventCellData =  ModelQueries.createEventCellDataFromEventIds(adb, Utils.convertLongArrayListToString(event_ids));

        // Pauses the previous adapter now; its replacement is created and resumed only when the
        // task's callback runs.
        if (mMyScheduleAdapter != null) mMyScheduleAdapter.onPause();

        // Builds the adapter in the callback, which onPostExecute calls on the main thread after
        // doInBackground has fetched the friends' schedules.
        Utils.executeSafely(new RetrieveScheduleListTask(new RetrieveScheduleListCallback() {
            @Override
            public void onSchedulesRetrieved(List<Schedule> schedules) {
                // Create data set
                EventsDataSet eventsDataSet = new EventsDataSet();
                eventsDataSet.eventCellData = eventCellData;

                mMyScheduleAdapter = new EventsAdapter(eventsDataSet);
                mMyScheduleAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
                    @Override
                    public void onEventItemClicked(long date, long id) {
                        // Opens the event detail with the clicked event's id and date plus this
                        // screen's type filter.
                        Intent intent = ArtistDetailActivity.createEventIntent(getApplicationContext(), id, date, filteringManager.getEventTypeIds(), filteringManager.getEventFilterType());
                        startActivity(intent);
                    }
                });
                mMyScheduleAdapter.onResume();
                createSeparators(mMyScheduleAdapter);
            }
        }));

    }

    /**
     * Wraps the given adapter with day separators first, then time separators. Setting it replaces
     * any adapter already on mListView, while header views added earlier stay.
     */
    public void createSeparators(EventsAdapter adapter) {
        List factories = new ArrayList();
        EventDaySeparatorFactory df = new EventDaySeparatorFactory(this);
        EventTimeSeparatorFactory tf = new EventTimeSeparatorFactory(this);
        factories.add(df);
        factories.add(tf);

        mListView.setAdapter(new SeparatorAdapter(adapter, factories));
    }

    // =================================================================================================================
    // Sharing schedule specific classes
    // =================================================================================================================
    public interface RetrieveScheduleListCallback {
        void onSchedulesRetrieved(List<Schedule> schedules);
    }
    /**
     * Fetches all friends' schedules in doInBackground, off the main thread, and hands the result
     * to the callback in onPostExecute on the main thread. An AsyncTask instance can run only
     * once, so each bind creates a new one.
     */
    public class RetrieveScheduleListTask extends AsyncTask<Object, Object, List<Schedule>> {
        public RetrieveScheduleListCallback callback;

        public RetrieveScheduleListTask(RetrieveScheduleListCallback callback) {
            this.callback = callback;
        }

        @Override
        public List<Schedule> doInBackground(Object... params) {
            return ScheduleShareManager.retrieveAllFriendsSchedules();
        }

        @Override
        public void onPostExecute(List<Schedule> schedules) {
            super.onPostExecute(schedules);
            callback.onSchedulesRetrieved(schedules);
        }
    }
}
