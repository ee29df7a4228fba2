/*
 * Shows one friend's shared schedule: a list header with the friend's profile picture, cover
 * picture and name, followed by the schedule's events grouped under day and time separators.
 * onCreate takes the schedule id from the OPEN_FRIEND_REQUEST intent extra. Every onResume looks
 * that id up among the shared schedules and closes the screen if none matches. Otherwise it
 * rebuilds the header, event list, adapter and separators. Any previous adapter is paused before a
 * new one replaces it, and each new adapter is resumed right after it is built.
 */
package com.bridania.master.lineup.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookObject;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.Utils;

import app.lineup.schedule.SharedScheduleItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {

    public static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();
    /**
     * Intent extra key whose value is the id of the shared schedule to open.
     */
    public static final String OPEN_FRIEND_REQUEST = "OPEN_FRIEND_BY_ID";

    public MyScheduleSharingAdapter adapter = null;
    public FacebookSchedule schedule;
    public String scheduleId;

    public LayoutInflater mInflater;

    public ListView mListView;


    /**
     * Builds the header from the friend behind the schedule and hides the friends button, which
     * the shared header layout contains. The header is attached only while the list has no header,
     * so repeated resumes do not stack headers.
     */
    public void bindHeaderImages(FacebookObject friendObject, ListView mListView) {
        LinearLayout header = (LinearLayout) mInflater.inflate(R.layout.my_schedule_share_me_header, null);
        LinearLayout friendsButton = (LinearLayout) header.findViewById(R.id.my_schedule_friends_btn_holder);
        friendsButton.setVisibility(View.GONE);

        FacebookFriend fbFriend = friendObject.getFacebookFriend();


        String profileUrl = fbFriend.getProfileImageUrl(172, 172);
        ImageView profileImg = (ImageView) header.findViewById(R.id.my_schedule_me_profile_img);

        ImageLoader.loadImage(profileImg.getContext(), profileUrl, profileImg);


        String coverUrl = fbFriend.cover;
        ImageView coverImg = (ImageView) header.findViewById(R.id.my_schedule_me_cover_img);
        ImageLoader.loadImage(coverImg.getContext(), coverUrl, coverImg);

        TextView nameTxt = (TextView) header.findViewById(R.id.my_schedule_me_name);
        nameTxt.setText(fbFriend.name);

        if (mListView.getHeaderViewsCount() == 0) {
            // The false flag adds the header as a non-selectable list entry.
            mListView.addHeaderView(header, null, false);
        }

    }

    /**
     * Wraps the event adapter in a SeparatorAdapter, with day separators listed first and time
     * separators second, and installs that wrapper as the list's adapter.
     */
    public void createSeparators(MyScheduleSharingAdapter listAdapter) {

        ArrayList headerFactories = new ArrayList<>();
        EventDaySeparatorFactory separatorFactory = new EventDaySeparatorFactory(this);
        EventTimeSeparatorFactory separatorFactory2 = new EventTimeSeparatorFactory(this);
        headerFactories.add(separatorFactory);
        headerFactories.add(separatorFactory2);


        SeparatorAdapter separatorAdapter = new SeparatorAdapter(listAdapter, headerFactories);
        mListView.setAdapter(separatorAdapter);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // The screen must be started with extras holding this key; without extras, getString is
        // called on null and throws.
        scheduleId = extras.getString(OPEN_FRIEND_REQUEST);

        setContentView(R.layout.my_schedule_share_friend_activity);
        setDrawerAllEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The inflater and list view are fetched on every resume, before processScheduleObject,
        // which needs both.
        mInflater = LayoutInflater.from(this);
        mListView = (ListView) findViewById(R.id.my_schedule_share_friend_events_list);
        processScheduleObject();
    }

    public void processScheduleObject() {
        // Find the shared schedule with the matching id
        List<FacebookSchedule> schedules = FacebookShareUtil.getSharedSchedules();
        for (FacebookSchedule aSchedule : schedules) {
            // The loop does not stop at the first hit, so if several schedules carry the same id
            // the last one is kept.
            if (this.scheduleId.equals(aSchedule.id)) {
                this.schedule = aSchedule;
            }
        }
        // A schedule that is no longer shared leaves nothing to show.
        if (this.schedule == null) {
            finish();
            return;
        }
        bindHeaderImages(this.schedule, mListView);

        FacebookSchedule schedule = this.schedule;
        // The schedule's event ids are turned into a string for the query that builds one display
        // cell per event.
        List<EventCellData> eventList = ModelQueries.createEventCellDataFromEventIds(DatabaseFactory.getAppDatabase(), Utils.convertLongArrayListToString(schedule.event_ids));

        if (this.adapter != null) {
            this.adapter.onPause();
        }

        // bindPics is false, so rows on this screen show friend counts but no friend avatars.
        this.adapter = new MyScheduleSharingAdapter(this, eventList, false);

        this.adapter.onResume();
        // The item click listener is set again on every resume, together with the new adapter.
        mListView.setOnItemClickListener(new SharedScheduleItemClickListener(this));

        createSeparators(this.adapter);
    }

}
