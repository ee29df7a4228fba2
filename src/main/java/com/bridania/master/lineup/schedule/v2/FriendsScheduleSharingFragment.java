/*
 * Lists the schedules that the user's friends share, once the user is logged in to Facebook and
 * shares their own schedule. onResume sets the login and empty views from the social preferences
 * and, when logged in, requests the FriendSchedule data set from ModelCore with this fragment as
 * loader. load and reload gather the friends and their schedules. onReady builds the list adapter
 * from all events that pass the event type filter. Tapping the share toggle flips sharing, pushes
 * the change and requests the data again; tapping a row opens the schedule screen.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class FriendsScheduleSharingFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public MyScheduleSharingMyFriendsAdapter mFriendsAdapter;
    public List<FacebookFriend> facebookFriends;

    public View loginView;
    public View shareFriendsToggleLayout;
    public View emptyView;
    public TextView emptyTitleText;
    public TextView emptyText;
    public FestToggle shareToggle;
    public EventTypeFilteringManager eventTypeFilteringManager;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid view menu is offered only when the app preferences enable the grid view.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_gridview){
            // Opens the grid view in its my-schedule mode.
            Intent intent = GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_MY_SCHEDULE);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.my_schedule_fb_button:
                // The Facebook button opens settings set up to log in to Facebook automatically.
                Intent intent = SettingsActivity.createIntentForAutoLoginFacebook(getActivity());
                startActivity(intent);
                break;
            case R.id.share_schedule_toggle:
                // When logged in, the toggle flips the sharing flag, pushes the change, refreshes
                // the toggle and empty texts, and reloads the friends' schedules so onReady can
                // show or clear the list; when logged out, it sends the user to log in instead.
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
                    ScheduleShareManager.triggerSchedulePush();
                    updateSharingViews();
                    ModelCore.getCore().requestDataSet("FriendSchedule", this);
                }
                else{
                    Intent i = SettingsActivity.createIntentForAutoLoginFacebook(getActivity());
                    startActivity(i);
                }
                break;
            default:
                super.onClick(v);
        }
    }

    // Updates the toggle switch and empty-state text from the sharing setting
    public final void updateSharingViews() {
        shareToggle.setChecked(ScheduleShareManager.isSharingSchedule());
        // With sharing on, the empty title says there are no friend schedules and the explanatory
        // text shows; with sharing off, the title asks the user to turn sharing on and that text
        // is hidden.
        emptyTitleText.setText(ScheduleShareManager.isSharingSchedule() ? R.string.schedule_friends_empty_title : R.string.schedule_friends_turn_on);
        emptyText.setVisibility(ScheduleShareManager.isSharingSchedule() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_friend_schedule_sharing_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.loginView = view.findViewById(R.id.my_friend_schedule_sharing_me_login_new);
        this.emptyView = view.findViewById(R.id.my_friend_schedule_sharing_me_empty_new);
        this.emptyTitleText = (TextView) emptyView.findViewById(R.id.my_schedule_friends_text);
        this.emptyText = (TextView) emptyView.findViewById(R.id.my_schedule_friends_empty_text);
        // The fragment must be created with arguments; the event type ids and filter type they
        // carry decide which events onReady keeps.
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventsFilterType = getArguments().getString("event_filter_type");
        this.eventTypeFilteringManager = new EventTypeFilteringManager(eventTypeFilterIds, eventsFilterType);
        shareToggle = (FestToggle)view.findViewById(R.id.share_schedule_toggle);

        shareFriendsToggleLayout = (LinearLayout) view.findViewById(R.id.schedule_share_friends_share_toggle);
        // Clicks on both views are routed to onClick, whose switch handles these two ids.
        this.registerForClickListener(new int[]{R.id.my_schedule_fb_button, R.id.share_schedule_toggle});

        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();

        boolean loggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

        // A logged-out user sees only the login view; a logged-in user sees the empty view and the
        // share toggle instead.
        loginView.setVisibility(!loggedIn ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);

        shareFriendsToggleLayout.setVisibility(loggedIn ? View.VISIBLE: View.GONE);
        updateSharingViews();

        // Data is requested only when logged in; a logged-out user sees only the login view.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            ModelCore.getCore().requestDataSet("FriendSchedule", this);
        }

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_my_friends_schedule));

    }

    /////////////////////// DataSet ///////////////////////////
    public static class SchedulesDataSet implements DataSet {
        /**
         * Result of a load: the friend list and the schedules found for those friends, both
         * starting as empty lists in reload.
         */
        public List<FacebookFriend> facebookFriends;
        public List<Schedule> schedules;
    }

    @Override
    public DataSet load() {
        // A first load is a reload with no old data set; reload never reads that argument.
        return reload(null);
    }

    @Override
    public DataSet reload(DataSet oldDataSet) {

        // The friend list is fetched once per fragment instance and reused on later reloads; if
        // the fetch returns null, it is tried again on the next reload.
        if (this.facebookFriends == null) {
            this.facebookFriends = FacebookShareUtil.retrieveFacebookFriends();
        }

        SchedulesDataSet toReturn = new SchedulesDataSet();
        toReturn.facebookFriends = new ArrayList<>();
        toReturn.schedules = new ArrayList<>();

        // With no friends, whether the list is null or empty, both lists stay empty and no
        // schedule lookup is made.
        if(this.facebookFriends != null && this.facebookFriends.size() > 0){
            toReturn.facebookFriends = this.facebookFriends;
            toReturn.schedules = ScheduleShareManager.retrieveFriendsSchedulesByFriends(toReturn.facebookFriends);
        }


        return toReturn;
    }

    /**
     * Nothing is done per item here; all of the work happens in onReady.
     */
    @Override
    public void process(DataSet dataSet, Object o) {

    }

    @Override
    public void onReady(DataSet dataSet) {
        SchedulesDataSet schedulesDataSet = (SchedulesDataSet) dataSet;

        // Starts from every event in the app database; when a filter is active, only the events
        // whose type is included are kept.
        List<Long> eventIds = ModelQueries.getAllEvents(DatabaseFactory.getAppDatabase());
        List<Long> newEventIds = new ArrayList<>();

        if (eventTypeFilteringManager.isFiltering()) {
            ModelCore core = ModelCore.getCore();
            for (Long eventId : eventIds) {
                // An event whose lookup or type check throws is left out of the filtered list.
                try {
                    Event event = (Event) core.requestModel(Model.ModelType.EVENT, eventId.longValue());
                    if (eventTypeFilteringManager.isEventTypeIncluded(event.getEventTypeId())) {
                        newEventIds.add(eventId);
                    }
                }
                catch (Exception e) {
                    //TODO deal with this?
                }
            }
            eventIds = newEventIds;
        }

        // The adapter is built even if the fragment has lost its activity; it is attached to the
        // list below only when an activity is present.
        mFriendsAdapter = getAdapter(schedulesDataSet, eventIds);

        // onReady can arrive after the fragment has left its activity; without one, touching the
        // list view would fail, so the method stops here.
        if (getActivity()==null) return;

        try{
            getListView().setOnItemClickListener(getOnItemClickListener());
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // Friends' schedules are listed only while the user shares their own; otherwise the list
        // adapter is removed.
        if(ScheduleShareManager.isSharingSchedule()){
            setListAdapter(mFriendsAdapter);
        }
        else{
            setListAdapter(null);

        }
    }

    /**
     * Builds the friends adapter from the loaded data set and the event ids, which are already
     * filtered when a filter is active.
     */
    public MyScheduleSharingMyFriendsAdapter getAdapter(SchedulesDataSet schedulesDataSet, List<Long> eventCellData) {
        MyScheduleSharingMyFriendsAdapter adapter = new MyScheduleSharingMyFriendsAdapter(schedulesDataSet, eventCellData);
        return adapter;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click passes the current filter, the tapped schedule and the matching
                // Facebook friend as extras, then starts the screen with request code 0.
                Intent intent = new Intent(getActivity(), MyScheduleSharingFriendActivity.class);
                intent.putExtra("event_type_filter_ids", eventTypeFilteringManager.getEventTypeIds());
                intent.putExtra("event_filter_type", eventTypeFilteringManager.getEventFilterType());
                intent.putExtra("Schedule", mFriendsAdapter.getItem(position));
                intent.putExtra("FacebookAccount", mFriendsAdapter.findFacebookFriend(mFriendsAdapter.getItem(position).facebook_id));

                startActivityForResult(intent, 0);
            }
        };
    }
}
