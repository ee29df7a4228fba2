/*
 * Shows the user's saved schedule as a list broken up by day and time separators, and drives
 * syncing of that schedule with a remote account. Loading uses ModelCore's data-set mechanism:
 * loadMyScheduleData requests the "MySchedule" set, the core calls load/reload to build
 * EventCellData rows from the user and app databases, and onReady wraps them in a SeparatorAdapter
 * and scrolls to today's day. Sync behaviour is chosen from preference flags read at each call.
 * Login dialogs report back through onActivityResult by request code, which then starts a sync or
 * another login step. reload sets isScheduleEmpty and scheduleDays, which onReady,
 * updateRefreshState and the scroll listener read later, and both Rx subscriptions go into
 * disposables, which onDestroy disposes.
 */
package com.bridania.master.lineup.schedule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.ProgressSpinnerDialog;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.DoStuffLoginDialogFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;
import com.bridania.master.sync.UserPassDialogFragment;
import com.bridania.master.user.UserDataUtils;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;

import app.lineup.schedule.FacebookSyncCallback;
import app.lineup.schedule.ScheduleCompleteAction;
import app.lineup.schedule.ScheduleErrorConsumer;
import app.lineup.schedule.ScheduleSyncConsumer;
import app.lineup.schedule.ScheduleSyncReceiver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Fragment that loads and displays events list
 */
public class MyScheduleFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static final String TAG = MyScheduleFragment.class.getSimpleName();

    /**
     * Zone used to turn each ScheduleDay start into a day of year in getPositionOnDate, so day
     * matching does not follow the device's own zone.
     */
    public static final TimeZone chicagoTimeZone = TimeZone.getTimeZone("America/Chicago");
    /**
     * Host activity, stored in onAttach; onClick forwards lineup-button taps to it, so the host
     * has to implement ScheduleCallback.
     */
    public ScheduleCallback callback;

    public ListView scheduleList;

    /**
     * Starts true, then is set from the user database in onViewCreated and again on every reload;
     * while true, pull-to-refresh stays off and onReady stops before its sponsor step.
     */
    public boolean isScheduleEmpty = true;

    /**
     * Separator-adapter positions i where getItem(i) and getItem(i + 1) are both null; onReady
     * looks an entry up by the scheduleDays index from getPositionOnDate to find where that day
     * starts in the list.
     */
    public List<Integer> mScheduleDayArrayIndex = new ArrayList<>();

    /**
     * Distinct days holding at least one listed event, filled by reload and sorted by start time.
     */
    public List<ScheduleDay> scheduleDays = new ArrayList<>();
    /**
     * Every day with events as returned by ScheduleDay.getDaysWithEvents, replaced on each reload
     * and used to place each event in a day.
     */
    public List<ScheduleDay> daysWithEvents = new ArrayList<>();

    public EventsAdapter eventsAdapter;
    /**
     * Built in onReady only to scan for day start positions; the list itself shows a second
     * adapter built from the same parts.
     */
    public SeparatorAdapter<EventCellData> mSeparatorAdapter;

    /**
     * Child 0 is the schedule content and child 1 the login-required view; updateLoginFlipper
     * picks between them.
     */
    public ViewFlipper loginFlipper;
    public FestButton syncWebsiteButton;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Inflated in onViewCreated only in the banner sync modes; updateRefreshState removes it as a
     * list header once the user is logged in and has a schedule.
     */
    public View syncBannerView;

    public FacebookFragment facebookFragment;
    public BroadcastReceiver userDataReceiver;
    public CompositeDisposable disposables;

    /**
     * The spinner is shown only for a forced sync but is passed to the receiver and the login
     * callback either way, so they can close it. Without a Facebook login or a user token the user
     * is sent through login first; otherwise the receiver is registered and the user data download
     * starts, with its result arriving later as local broadcasts.
     */
    public static void syncUserData(final MyScheduleFragment myScheduleFragment, boolean forceSync) {
        final ProgressSpinnerDialog progressSpinnerDialog = new ProgressSpinnerDialog();
        if(forceSync) {
            progressSpinnerDialog.show(myScheduleFragment.getFragmentManager(), "ProgressSpinnerDialog");
        }

        // register() reads this field, so it is set before either branch runs.
        myScheduleFragment.userDataReceiver = new ScheduleSyncReceiver(myScheduleFragment, forceSync, progressSpinnerDialog);

        // A missing login flag or a missing token each lead to the login path.
        if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() || CitizenManager.getUserToken() == null) {
            FacebookFragment.FacebookCallbackListener callbackListener = new FacebookSyncCallback(myScheduleFragment, progressSpinnerDialog);
            myScheduleFragment.facebookFragment.loginWithCallback(callbackListener);
        } else {
            myScheduleFragment.register();
            Disposable disposable = UserDataUtils.downloadUserData(myScheduleFragment.getContext(), CitizenManager.getUserToken(), PreferencesFactory.getGlobalPreferences().getActiveAppId(), false, null);
            // Kept so onDestroy can cancel a download still running.
            myScheduleFragment.disposables.add(disposable);
        }
    }

    public static MyScheduleFragment newInstance() {
        return new MyScheduleFragment();
    }

    /**
     * Shows the login-required child only when a sync mode is set, the schedule requires login and
     * the user is not logged in; for example SyncMode NONE always gives child 0 whatever the login
     * flags say.
     */
    public final void updateLoginFlipper() {
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() != GlobalPreferences.SyncMode.NONE && PreferencesFactory.getGlobalPreferences().requiresLoginForSchedule() && !PreferencesFactory.getGlobalPreferences().isSchedLoggedIn()) {
            loginFlipper.setDisplayedChild(1);
        } else {
            loginFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Picks the login route by sync mode: DO_STUFF shows an account chooser whose answer returns
     * through onActivityResult, WEB_EMBED goes straight to a forced sync, and every other mode,
     * NONE included, falls to the user/pass dialog.
     */
    public final void startSyncLogin() {
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.DO_STUFF) {
            DoStuffLoginDialogFragment doStuffLoginDialogFragment = new DoStuffLoginDialogFragment();
            doStuffLoginDialogFragment.setTargetFragment(this, DoStuffLoginDialogFragment.REQUEST_CODE);
            doStuffLoginDialogFragment.show(getFragmentManager(), "DoStuffLoginDialogFragment");
        } else if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED) {
            syncScheduleData(true);
        } else {
            showUserPassDialog();
        }
    }

    public final void showUserPassDialog() {
        // Already logged in means no dialog; otherwise the dialog's result returns with its
        // REQUEST_CODE and onActivityResult starts a forced sync.
        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            return;
        }

        UserPassDialogFragment dialogFragment = new UserPassDialogFragment();
        dialogFragment.setTargetFragment(this, UserPassDialogFragment.REQUEST_CODE);
        dialogFragment.show(getFragmentManager(), "UserPassDialogFragment");
    }

    /**
     * Returns the index of the first entry in scheduleDays whose start, as a day of year in the
     * Chicago zone, is on or after today's day of year; 0 when none match or the list is empty.
     * Example: today is day 200 and the days start on days 198, 199 and 201, so index 2 is
     * returned. The year takes no part in the comparison.
     */
    public int getPositionOnDate(Calendar today) {
        int dayOfYear = today.get(Calendar.DAY_OF_YEAR);

        for (int i = 0; i < scheduleDays.size(); i++) {
            ScheduleDay currentEvent = scheduleDays.get(i);
            Calendar currentEventCal = Calendar.getInstance(chicagoTimeZone);
            // Start values are seconds; the long literal keeps the multiply in long arithmetic.
            currentEventCal.setTimeInMillis(currentEvent.getStart() * 1000L);
            if (dayOfYear <= currentEventCal.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }

        return 0;
    }

    public final void updateRefreshState() {
        // WEB_EMBED turns pull-to-refresh off entirely; other modes enable it only when logged in
        // with a non-empty schedule.
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);

            // Puts the trigger distance beyond any reachable drag, so a pull cannot start a
            // refresh even if the layout is enabled again elsewhere, such as by the scroll
            // listener.
            swipeRefreshLayout.setDistanceToTriggerSync(999999);
            return;
        }

        if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() && !isScheduleEmpty) {
            swipeRefreshLayout.setEnabled(true);

            scheduleList.removeHeaderView(syncBannerView);
        } else {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }

    /**
     * The failure kind is handed to the retry dialog, which returns the user's chosen ACTION
     * through onActivityResult.
     */
    public final void showSyncRetryDialog(int i) {
        SyncRetryDialogFragment dialogFragment = SyncRetryDialogFragment.newInstance(i);
        dialogFragment.setTargetFragment(this, SyncRetryDialogFragment.REQUEST_CODE);
        dialogFragment.show(getFragmentManager(), "SyncRetryDialogFragment");
    }

    /**
     * Runs postSyncData on a new thread and delivers results on the main thread;
     * ScheduleCompleteAction runs in doFinally after success or error and receives forceSync and
     * the spinner so it can close it, while results go to ScheduleSyncConsumer and errors to
     * ScheduleErrorConsumer.
     */
    public final void syncScheduleData(boolean forceSync) {
        final ProgressSpinnerDialog progressSpinnerDialog = new ProgressSpinnerDialog();
        if (forceSync) {
            progressSpinnerDialog.show(getFragmentManager(), "ProgressSpinnerDialog");
        }

        Disposable disposable = ScheduleUtils.postSyncData()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(new ScheduleCompleteAction(this, forceSync, progressSpinnerDialog))
                .subscribe(new ScheduleSyncConsumer(this),
                        new ScheduleErrorConsumer(this));
        disposables.add(disposable);
    }

    @Override
    public DataSet load() {
        return reload(null);
    }

    /**
     * Redraws any current adapter, then asks the core for the "MySchedule" set with this fragment
     * as loader; the built set comes back in onReady. onResume runs this every time.
     */
    public void loadMyScheduleData() {
        if (eventsAdapter != null) {
            eventsAdapter.notifyDataSetChanged();
        }

        ModelCore.getCore().requestDataSet("MySchedule", this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on request code from the three dialogs; resultCode is not read, so any return
        // from the user/pass dialog starts a forced sync.
        int accountType;
        switch (requestCode) {
            case UserPassDialogFragment.REQUEST_CODE: {
                syncScheduleData(true);
                break;
            }
            case DoStuffLoginDialogFragment.REQUEST_CODE: {
                accountType = data.getIntExtra("ACCOUNT_TYPE", 0);

                switch (accountType) {
                    case DoStuffLoginDialogFragment.FACEBOOK_ACCOUNT: {
                        // Login failure opens the retry dialog with AUTHENTICATION_FAILED, whose
                        // answer returns here and restarts the login choice; success runs a forced
                        // sync; cancel only looks up a string.
                        FacebookFragment.FacebookCallbackListener callbackListener = new FacebookFragment.FacebookCallbackListener() {
                            public void onCanceled() {
                                getString(R.string.facebook_login_cancelled);
                            }

                            public void onError() {
                                getString(R.string.facebook_login_failed);
                                showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
                            }

                            public void onFinished() {
                                syncScheduleData(true);
                            }
                        };
                        facebookFragment.loginWithCallback(callbackListener);
                        break;
                    }
                    case DoStuffLoginDialogFragment.DOSTUFF_ACCOUNT: {
                        showUserPassDialog();
                        break;
                    }
                }
                break;
            }
            case SyncRetryDialogFragment.REQUEST_CODE: {
                // AUTHENTICATION_FAILED reruns the login choice, GENERAL_FAILED retries the sync,
                // and any other value does nothing.
                accountType = data.getIntExtra("ACTION", 0);
                switch (accountType) {
                    case SyncRetryDialogFragment.AUTHENTICATION_FAILED: {
                        startSyncLogin();
                        break;
                    }
                    case SyncRetryDialogFragment.GENERAL_FAILED: {
                        syncScheduleData(true);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = castActivity(ScheduleCallback.class);
    }

    @Override
    public void onClick(View view) {
        // The sync button and sponsor banner both sync at once when logged in; otherwise a login
        // analytics event tagged with the schedule-sync category is sent before the login starts.
        // Unmatched ids go to the base class.
        int viewId = view.getId();
        if (viewId == R.id.lineup_button) {
            callback.onClickLineup();
        } else if (viewId == R.id.my_schedule_empty_sync_button || viewId == R.id.empty_sponsor_banner) {
            if (PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                syncScheduleData(true);
            } else {
                final Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_schedule_sync));
                AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_login), bundle);
                startSyncLogin();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Fetched here so the sync handlers set up in onViewCreated already have a login fragment
        // to call.
        this.facebookFragment = FacebookFragment.getInstance(getFragmentManager());

        // Created before the view exists so sync calls from view handlers can add to it; onDestroy
        // disposes it.
        disposables = new CompositeDisposable();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // The grid option appears only when enabled; onOptionsItemSelected handles its tap.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled()) {
            menuInflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // The container attaches the view itself, hence attachToRoot false.
        View view = layoutInflater.inflate(R.layout.my_schedule_activity, parent, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels pending syncs and downloads so their callbacks no longer reach this fragment.
        disposables.dispose();

        super.onDestroy();
    }

    /**
     * Rows with id -1 are ignored. Otherwise the Event model is loaded by row id, and FEST_TOUR
     * mode opens the tour event screen while other modes open the artist screen, both given the
     * artist and event ids. Any exception, including a failed cast or lookup, is printed and the
     * tap does nothing.
     */
    public void onListItemClick(ListView lv, View v, int position, long id) {
        if (id == -1) {
            return;
        }

        try {
            Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
            long artistId = event.getArtistId();

            if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                Intent eventIntent = TourEventDetailActivity.createEventIntent(getActivity(), artistId, id);
                startActivity(eventIntent);
            } else {
                Intent artistIntent = ArtistDetailActivity.createEventIntent(getActivity(), artistId, id);
                startActivity(artistIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_gridview) {
            // Opens the grid screen in its my-schedule mode.
            startActivity(GridViewActivity.createIntent(getActivity(), GridViewActivity.MODE_MY_SCHEDULE));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the adapter along with the fragment; onReady resumes a fresh one.
        if (eventsAdapter != null) {
            eventsAdapter.onPause();
        }
    }

    @Override
    public void onReady(DataSet dataSet) {
        // avoids a crash when the data set finishes loading
        // after the activity is gone
        if (getActivity() == null) {
            return;
        }

        // The core hands back what reload built, which is always an EventsDataSet.
        EventsDataSet eventsDataSet = (EventsDataSet) dataSet;
        // The old adapter is paused before it is replaced, so only the new one stays active.
        if (eventsAdapter != null) {
            eventsAdapter.onPause();
        }
        eventsAdapter = new EventsAdapter(eventsDataSet);
        eventsAdapter.onResume();

        // Day separators are added before time separators; both separator adapters share this
        // list.
        List factories = new ArrayList();
        EventDaySeparatorFactory daySeparatorFactory = new EventDaySeparatorFactory(getActivity());
        EventTimeSeparatorFactory timeSeparatorFactory = new EventTimeSeparatorFactory(getActivity());
        factories.add(daySeparatorFactory);
        factories.add(timeSeparatorFactory);
        mSeparatorAdapter = new SeparatorAdapter<>(eventsAdapter, factories);

        // Positions are computed on mSeparatorAdapter, but the list shows separatorAdapter; both
        // wrap the same adapter and factories.
        for (int i = 0; i < mSeparatorAdapter.getCount(); i++) {
            if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                mScheduleDayArrayIndex.add(i);
            }
        }
        SeparatorAdapter<EventCellData> separatorAdapter = new SeparatorAdapter<>(eventsAdapter, factories);
        setListAdapter(separatorAdapter);

        // Scrolls only for a non-zero day, adding one row when lineup sponsors are on to account
        // for a header. Example: position 2, index list [0, 7, 15], sponsors on, selection 16.
        int position = getPositionOnDate(TimeUtils.getCurrentCalendar());
        if (position != 0) {
            int headerCounts = PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled() ? 1 : 0;
            getListView().setSelection(mScheduleDayArrayIndex.get(position) + headerCounts);
        }

        updateLoginFlipper();
        updateRefreshState();

        // Stops when the schedule is empty or the view is gone.
        if (isScheduleEmpty || getView() == null) {
            return;
        }

        // Goes on only when the list has no header yet, sponsors are cached and the sponsor
        // feature is on.
        if (getListView().getHeaderViewsCount() > 0 || !SponsorsCache.hasSponsors() || !PreferencesFactory.getActiveAppPreferences().isLineupSponsorsEnabled()) {
            return;
        }

        // Clears the list adapter and sets the same one again; with no adapter set, nothing
        // changes.
        ListAdapter tempAdapter = null;
        if (getListAdapter() != null) {
            tempAdapter = getListAdapter();
            setListAdapter(null);
        }

        if (tempAdapter != null) {
            setListAdapter(tempAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume and reapplies the refresh state, since login or mode may have
        // changed while away.
        loadMyScheduleData();

        updateRefreshState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read straight from the user database so updateRefreshState below has a value before the
        // first load finishes.
        isScheduleEmpty = ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase()).isEmpty();

        scheduleList = getListView();

        loginFlipper = (ViewFlipper) view.findViewById(R.id.login_required_flipper);
        updateLoginFlipper();

        syncWebsiteButton = (FestButton) view.findViewById(R.id.sync_with_website_button);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sync_swipe_layout);

        // Banner case: DO_STUFF with a sync banner, or NOVA while not logged in, since && binds
        // tighter than ||. The empty-state banner is shown and its sponsor banner and sync button
        // clicks are routed to onClick.
        if(PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.DO_STUFF && PreferencesFactory.getGlobalPreferences().hasSyncBanner() ||
                PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA && !PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {

            setListAdapter(null);
            syncBannerView = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_sync_banner, null);
            if (PreferencesFactory.getGlobalPreferences().getSyncMode() != GlobalPreferences.SyncMode.WEB_EMBED) {
                view.findViewById(R.id.my_schedule_empty_sync_banner).setVisibility(View.VISIBLE);
                registerForClickListener(new int[]{R.id.empty_sponsor_banner});
                registerForClickListener(new int[]{R.id.my_schedule_empty_sync_button});
            }
        }

        // The website sync button shows only in WEB_EMBED before login; tapping it runs a forced
        // syncUserData with a spinner.
        if(PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED && !PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
            syncWebsiteButton.setVisibility(View.VISIBLE);
        } else {
            syncWebsiteButton.setVisibility(View.GONE);
        }

        syncWebsiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncUserData(MyScheduleFragment.this, true);
            }
        });

        updateRefreshState();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A pull shows the swipe indicator and syncs without a forced flag, so no spinner
            // dialog appears: logged-in WEB_EMBED downloads user data, every other case posts
            // schedule data.
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                    syncUserData(MyScheduleFragment.this, false);
                } else {
                    syncScheduleData(false);
                }
            }
        });

        // Routes lineup and empty-banner taps to onClick.
        registerForClickListener(new int[]{R.id.lineup_button, R.id.my_schedule_empty_sync_banner});

        // Turns pull-to-refresh off when schedule syncing is off; updateRefreshState and the
        // scroll listener set it again later.
        if (!PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled()) {
            swipeRefreshLayout.setEnabled(false);
            swipeRefreshLayout.setRefreshing(false);
        }

        scheduleList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // no-op
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh should work only with the list at its very top: first item 0 and
                // its top edge not above the list. Example: first child top at -12 gives false, so
                // a downward drag scrolls the list instead. State changes only when logged in and
                // different, and a list without an adapter is always disabled.
                boolean enabled = swipeRefreshLayout.isEnabled();

                int firstVisibleTop = 0;
                if(null != scheduleList && scheduleList.getChildCount() != 0) {
                    firstVisibleTop = scheduleList.getChildAt(0).getTop();
                }

                boolean shouldEnable = (firstVisibleItem == 0 && firstVisibleTop >= 0);

                if(null != swipeRefreshLayout && enabled != shouldEnable && PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn()) {
                    swipeRefreshLayout.setEnabled(shouldEnable);
                }

                if(scheduleList.getAdapter() == null) {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Registers one receiver for four download and upload actions; unRegisterReceiver removes it
     * from all four at once.
     */
    public void register() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((userDataReceiver),
                new IntentFilter("user_data_download_complete"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((userDataReceiver),
                new IntentFilter("user_data_download_failed"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((userDataReceiver),
                new IntentFilter("user_schedule_data_upload_complete"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver((userDataReceiver),
                new IntentFilter("user_schedule_data_upload_failed"));
    }

    /**
     * Builds the rows from the scheduled event ids in the user database, filters them by tracked
     * categories when that feature is on, then files the days they fall on into scheduleDays.
     */
    public DataSet reload(DataSet dataSet) {
        Database appDatabase = DatabaseFactory.getAppDatabase();
        Database userDatabase = DatabaseFactory.getUserDatabase();

        List<Long> scheduledEventIds = ScheduledEvent.getScheduledEvents(userDatabase);
        if (scheduledEventIds.isEmpty()) {
            isScheduleEmpty = true;
        } else {
            isScheduleEmpty = false;
        }

        // Ids are joined into string form for the query helper.
        String eventIds = Utils.convertLongArrayListToString(scheduledEventIds);
        List<EventCellData> eventCellDataList = ModelQueries.createEventCellDataFromEventIds(appDatabase, eventIds);

        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            List<Long> selectedCategories = ModelQueries.getSelectedCategories(userDatabase);
            String categories = Utils.convertLongArrayListToString(selectedCategories);

            List<Long> eventCategories = ModelQueries.getAllCategorizedEvents(appDatabase, categories);

            // A null category list leaves the rows unfiltered. Removal works on a copy so the
            // index loop over the original list is unaffected; example: rows for events 4, 9 and
            // 12 with categorized ids [9, 12] keep rows 9 and 12.
            if (eventCategories != null) {
                List<EventCellData> trackedEvents = new ArrayList<>(eventCellDataList);
                for (int i = 0; i < eventCellDataList.size(); i++) {
                    if (!eventCategories.contains(eventCellDataList.get(i).getEventId())) {
                        trackedEvents.remove(eventCellDataList.get(i));
                    }
                }
                eventCellDataList = trackedEvents;
            }
        }

        daysWithEvents = ScheduleDay.getDaysWithEvents();

        EventCellData firstEventOfDay;
        ScheduleDay eventToAdd;
        // Each event goes to the first day whose inclusive start-to-end range covers its start
        // time, else to the first day in the list; an empty day list throws, is printed, and
        // leaves that event out of scheduleDays while keeping its row. Duplicates are skipped
        // using equals.
        for (EventCellData event : eventCellDataList) {
            eventToAdd = null;
            try {
                firstEventOfDay = event;
                long eventStartTime = firstEventOfDay.getStartTime();

                for (ScheduleDay day : daysWithEvents) {
                    if (day.getStart() <= eventStartTime && (eventStartTime <= day.getEnd())) {
                        eventToAdd = day;
                        break;
                    }
                }

                if (eventToAdd == null) {
                    eventToAdd = daysWithEvents.get(0);
                }

                if (!scheduleDays.contains(eventToAdd)) {
                    scheduleDays.add(eventToAdd);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ascending start order, so getPositionOnDate walks days in the same order the list shows
        // them.
        Collections.sort(scheduleDays, new Comparator<ScheduleDay>() {
            @Override
            public int compare(ScheduleDay scheduleDay, ScheduleDay t1) {
                return Long.compare(scheduleDay.getStart(), t1.getStart());
            }
        });

        EventsDataSet eventsDataSet = new EventsDataSet();
        // The set carries only the rows; the day list stays on the fragment.
        eventsDataSet.eventCellData = eventCellDataList;
        return eventsDataSet;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    public void unRegisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userDataReceiver);
    }

    @Override
    public void process(DataSet dataSet, Object o) {
    }
}
