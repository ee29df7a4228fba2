/*
 * Hosts the lineup screen as a set of swipeable tabs. onCreate reads the title, the event type
 * filter ids and two visibility flags from the launching intent. buildAdapter then decides which
 * tab fragments exist from app preferences, app mode and partner data, and orders them by each
 * tab's configured sort value. Tabs are found afterwards by their tag string, the LineupTab name,
 * through the adapter's getPosition; createIntentForTab, showRequestedTab, onClickLineup, the
 * search path in onNewIntent and the static goToLineupTab all rely on that lookup. The pager is
 * kept in a static field so goToLineupTab can switch tabs without a reference to the activity.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.ScheduleCallback;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.SwipeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LineupTabActivity extends PagerActivity implements ScheduleCallback {

    public static final String TAG = LineupTabActivity.class.getSimpleName();
    public static final String LINEUP_TITLE = "lineup_title";
    public static final String EXTRA_HIDE_FILTER_SPINNER = "hide_filter_spinner";
    public static final String EXTRA_EXCLUDE_MY_SCHEDULE = "exclude_my_schedule";
    public static final String EXTRA_SHOW_SLIDE_MENU = "show_slide_menu";
    public static final String OPEN_TAB_INTENT_STRING = "LineupOpenTabRequest";
    /**
     * Read once when the activity is constructed and used by getTabTitle and getSortOrder, while
     * the show checks and buildAdapter fetch the active preferences again from PreferencesFactory
     * on each call.
     */
    public AppPreferences preferences = PreferencesFactory.getActiveAppPreferences();
    public boolean mHideFilterSpinner;
    public boolean mExcludeMySchedule;
    public SimpleFragmentPagerAdapter mPagerAdapter;
    /**
     * Static so goToLineupTab can reach it; each onCreate overwrites it, so it refers to the pager
     * of the last created instance and is null until the first onCreate runs.
     */
    public static SwipeViewPager mPager;

    /**
     * With no filter ids in the intent, getFilterIds later returns null from Bundle.getLongArray,
     * and every tab is built without an event type filter.
     */
    public static Intent createIntent(Context context, String title) {
        Intent i = new Intent(context, LaunchManager.getLineupTabActivity(context));
        i.putExtra(LINEUP_TITLE, title);
        return i;
    }

    /**
     * Stores the ids under the key that buildAdapter forwards to the tabs; an empty array is
     * treated there the same as no ids at all.
     */
    public static Intent createIntent(Context context, long[] eventTypeIds, String title) {
        Intent i = new Intent(context, LaunchManager.getLineupTabActivity(context));
        i.putExtra("event_type_filter_ids", eventTypeIds);
        i.putExtra(LINEUP_TITLE, title);
        return i;
    }

    /**
     * Convenience method for creating an intent to launch this activity and open up directly to
     * the specified lineup tab
     */
    public static Intent createIntentForTab(Context context, AppPreferences.LineupTab lineupTab) {
        Intent i = new Intent(context, LaunchManager.getLineupTabActivity(context));
        // The tab travels as its enum name, which onCreate hands to showRequestedTab once the
        // adapter exists.
        i.putExtra(OPEN_TAB_INTENT_STRING, lineupTab.name());
        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getPassedTitle falls back to the lineup_title string resource when the intent carries no
        // title.
        final String title = getPassedTitle();
        setTitle(title);
        String message = "LineupTabActivity - onCreate - event type: " + getFilterIds();

        // Both flags must be read before buildAdapter, which uses mExcludeMySchedule through
        // showMyScheduleTab and copies mHideFilterSpinner into the shared tab arguments.
        mExcludeMySchedule = BundleChecker.getExtra(EXTRA_EXCLUDE_MY_SCHEDULE, false, getIntent().getExtras());
        mHideFilterSpinner = BundleChecker.getExtra(EXTRA_HIDE_FILTER_SPINNER, false, getIntent().getExtras());

        mPagerAdapter = buildAdapter();
        setPagerAdapter(mPagerAdapter);

        // Assigned after the adapter is set, so from here on the static field points at this
        // instance's pager.
        mPager = (SwipeViewPager)findViewById(R.id.pager);
        setOffscreenPageLimit(1);

        String tab = BundleChecker.getExtra(OPEN_TAB_INTENT_STRING, null, getIntent().getExtras());
        // A name that showRequestedTab does not recognise falls through to position 0, the first
        // tab.
        if (tab != null) {
            showRequestedTab(tab);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A search intent delivered to the running activity carries an artist id as its data
        // string; for example "42" selects the lineup tab and opens artist 42, while "abc" or a
        // missing data string (Long.valueOf throws NumberFormatException on null) becomes 0 and
        // does nothing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The data string must parse as a number; anything else is ignored, as are ids of
            // zero or below.
            Long id;
            try {
                id = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException e) {
                id = 0L;
            }
            if (id > 0) {
                // Selects the lineup tab in the action bar before starting the artist screen, so
                // that tab is the one showing behind it.
                getSupportActionBar().setSelectedNavigationItem(mPagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name()));
                startActivity(ArtistDetailActivity.createArtistIntent(this, id));
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);
        // The extra is removed once handled so later resumes with the same intent do not open the
        // drawer again.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_SLIDE_MENU, false)) {
            getIntent().removeExtra(EXTRA_SHOW_SLIDE_MENU);
            openDrawer(BaseActivity.Direction.LEFT);
        }
        // Paired with onPause: the schedule push is cancelled while this screen is in the
        // foreground and triggered again when it leaves.
        ScheduleShareManager.cancelSchedulePush();
    }

    @Override
    public void onPause() {
        super.onPause();
        ScheduleShareManager.triggerSchedulePush();
    }

    /**
     * Gets the tab title set in the app preferences
     *
     * @return tab title
     */
    public String getTabTitle(AppPreferences.LineupTab tab) {
        return preferences.getLineupTabTitle(tab);
    }

    /**
     * Gets the position at which the tab should appear
     */
    public int getSortOrder(AppPreferences.LineupTab tab) {
        return preferences.getLineupTabSort(tab);
    }

    /**
     * @return sort order for the partners/sponsors tab
     */
    public int getPartnersSortOrder() {
        return getSortOrder(AppPreferences.LineupTab.PARTNERS);
    }

    /**
     * My Schedule is hidden if either the intent extra or the app preference excludes it.
     */
    public boolean showMyScheduleTab() {
        return !mExcludeMySchedule && !PreferencesFactory.getActiveAppPreferences().isMyScheduleExcludedFromLineupTab();
    }

    public boolean showTypesTab() {
        return PreferencesFactory.getActiveAppPreferences().getShouldShowTypesTab();
    }

    /**
     * Needs at least one partner in the app database and the sponsors tab enabled in preferences.
     */
    public boolean showSponsorTab() {
        return !ModelQueries.getPartners(DatabaseFactory.getAppDatabase()).isEmpty()
                && PreferencesFactory.getActiveAppPreferences().getSponsorsTabEnabled();
    }

    public String getPassedTitle() {
        return getIntent().getExtras().getString(LINEUP_TITLE, getString(R.string.lineup_title));
    }

    public long[] getFilterIds() {
        return getIntent().getExtras().getLongArray("event_type_filter_ids");
    }

    /**
     * Collects each enabled tab into a map keyed by its sort value, then reads it back through a
     * TreeMap to get ascending order. Two tabs with the same sort value collide: the one put later
     * replaces the earlier, so a TYPES tab would replace a PARTNERS tab sharing its value.
     */
    public SimpleFragmentPagerAdapter buildAdapter() {
        List<SimpleFragmentPagerAdapter.FragmentParams> fragments = new ArrayList<SimpleFragmentPagerAdapter.FragmentParams>();
        List<Long> sponsors = ModelQueries.getPartners(DatabaseFactory.getAppDatabase());

        Bundle bundle = new Bundle();
        // Non-empty filter ids are passed through; null or an empty array is stored as null, so
        // the tabs see one value for no filter either way.
        if(getFilterIds() != null && getFilterIds().length > 0) {
            bundle.putLongArray("event_type_filter_ids", getFilterIds());
        }else{
            bundle.putLongArray("event_type_filter_ids", null);
        }
        // This one bundle is shared by every tab except My Schedule, which gets its own below
        // without the spinner flag.
        bundle.putBoolean(EXTRA_HIDE_FILTER_SPINNER, mHideFilterSpinner);

        Map<Integer, SimpleFragmentPagerAdapter.FragmentParams> integerFragmentParamsMap = new HashMap<>();

        if(!PreferencesFactory.getActiveAppPreferences().getShouldRemoveLineup()) {
            // In FEST_TOUR app mode the tour variants of the lineup and times fragments are used
            // instead.
            if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.LINEUP), new SimpleFragmentPagerAdapter.FragmentParams(TourLineupFragment.class,
                        getTabTitle(AppPreferences.LineupTab.LINEUP), AppPreferences.LineupTab.LINEUP.name(), bundle));

            }else{
                integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.LINEUP), new SimpleFragmentPagerAdapter.FragmentParams(LineupFragment.class,
                        getTabTitle(AppPreferences.LineupTab.LINEUP), AppPreferences.LineupTab.LINEUP.name(), bundle));
            }
        }

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            // The times tab takes its sort value and title from LineupTab.TIMES but is registered
            // under the WHEN tag, which is the name showRequestedTab and goToLineupTab must use to
            // find it.
            integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.TIMES),new SimpleFragmentPagerAdapter.FragmentParams(TourWhenFragment.class,
                    getTabTitle(AppPreferences.LineupTab.TIMES), AppPreferences.LineupTab.WHEN.name(), bundle));

        }else{
            integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.TIMES),new SimpleFragmentPagerAdapter.FragmentParams(WhenFragment.class,
                    getTabTitle(AppPreferences.LineupTab.TIMES), AppPreferences.LineupTab.WHEN.name(), bundle));
        }

        if(!PreferencesFactory.getActiveAppPreferences().getShouldRemoveWhere()) {
            // As with times, the stages tab uses STAGES for sort and title but is found by the
            // WHERE tag.
            integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.STAGES),new SimpleFragmentPagerAdapter.FragmentParams(WhereFragment.class,
                    getTabTitle(AppPreferences.LineupTab.STAGES), AppPreferences.LineupTab.WHERE.name(), bundle));
        }

        if(!PreferencesFactory.getActiveAppPreferences().getShouldRemoveWhatsHot()){
            integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.WHATS_HOT),new SimpleFragmentPagerAdapter.FragmentParams(WhatsHotFragment.class,
                    getTabTitle(AppPreferences.LineupTab.WHATS_HOT), AppPreferences.LineupTab.WHATS_HOT.name(), bundle));
        }

        if(showMyScheduleTab()) {
            Bundle bundleSchedule = new Bundle();
            // My Schedule receives the event type filter only when this preference is set;
            // otherwise it gets null filter ids whatever filter the intent carried.
            if(PreferencesFactory.getActiveAppPreferences().getShouldFilterMySchedule()) {
                bundleSchedule.putLongArray("event_type_filter_ids", getFilterIds());
            } else {
                bundleSchedule.putLongArray("event_type_filter_ids", null);
            }
            // When schedule sharing is enabled globally, the sharing fragment is used under the
            // same MY_SCHEDULE tag.
            Class fragmentClass = PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled() ? ScheduleSharingFragment.class : MyScheduleFragment.class;
            integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.MY_SCHEDULE), new SimpleFragmentPagerAdapter.FragmentParams(fragmentClass,
                    getTabTitle(AppPreferences.LineupTab.MY_SCHEDULE), AppPreferences.LineupTab.MY_SCHEDULE.name(), bundleSchedule));
        }

        if(showSponsorTab() && !sponsors.isEmpty()) {
            integerFragmentParamsMap.put(getPartnersSortOrder(), new SimpleFragmentPagerAdapter.FragmentParams(PartnersFragment.class,
                    getTabTitle(AppPreferences.LineupTab.PARTNERS), AppPreferences.LineupTab.PARTNERS.name(), bundle));
        }

        if(showTypesTab()) {
            integerFragmentParamsMap.put(getSortOrder(AppPreferences.LineupTab.TYPES), new SimpleFragmentPagerAdapter.FragmentParams(EventTypesFragment.class,
                    getTabTitle(AppPreferences.LineupTab.TYPES), AppPreferences.LineupTab.TYPES.name(), bundle));
        }

        // Tabs are added in ascending sort value, so gaps in the sort values are allowed.
        for(SimpleFragmentPagerAdapter.FragmentParams params : new TreeMap<Integer, SimpleFragmentPagerAdapter.FragmentParams>(integerFragmentParamsMap).values()) {
            if(params != null) {
                fragments.add(params);
            }
        }

        if (fragments.size() == 1) {
            // hide the tab layout when there is just 1 lineup page
            mTabLayout.setVisibility(View.GONE);
        }

        return new SimpleFragmentPagerAdapter(this, fragments);
    }

    @Override
    public void onClickLineup() {
        // Looks up the lineup tab's position at call time, since which tabs exist depends on
        // preferences and data.
        setSelectedNavigationIndex(mPagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name()));
    }

    /**
     * Each recognised LineupTab name maps to that same name's position; any other string leaves
     * index at 0. The times and stages tabs match only by WHEN and WHERE, not by TIMES or STAGES.
     */
    public void showRequestedTab(String tab) {
        // Uses the adapter position looked up by tag, so hidden tabs do not shift the result.
        int index = 0;

        if (tab.equals(AppPreferences.LineupTab.LINEUP.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.LINEUP.name());
        }
        else if (tab.equals(AppPreferences.LineupTab.MY_SCHEDULE.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.MY_SCHEDULE.name());
        }
        else if (tab.equals(AppPreferences.LineupTab.WHEN.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.WHEN.name());
        }
        else if (tab.equals(AppPreferences.LineupTab.WHERE.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.WHERE.name());
        }
        else if (tab.equals(AppPreferences.LineupTab.WHATS_HOT.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.WHATS_HOT.name());
        }
        else if (tab.equals(AppPreferences.LineupTab.PARTNERS.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.PARTNERS.name());
        }
        else if (tab.equals(AppPreferences.LineupTab.TYPES.name())) {
            index = mPagerAdapter.getPosition(AppPreferences.LineupTab.TYPES.name());
        }

        setSelectedNavigationIndex(index);
    }

    /**
     * Static and driven by mPager, so it acts on the last created LineupTabActivity and needs its
     * onCreate to have run; pass WHEN or WHERE for the times and stages tabs.
     */
    public static void goToLineupTab(AppPreferences.LineupTab tab) {
        // The pager position is looked up by tag, so hidden tabs do not shift it.
        int index = ((SimpleFragmentPagerAdapter) mPager.getAdapter()).getPosition(tab.name());
        mPager.setCurrentItem(index);
    }
}
