/*
 * Shows the festival schedule as a grid. It builds the list of days from intent extras (an
 * event-type filter and a mode), offers them in an action-bar spinner, and shows one
 * GridViewFragment per selected day, reusing fragments found by a per-day tag. With no days, a
 * placeholder fragment fills the content frame instead. onCreate must fill mDays before
 * onCreateOptionsMenu reads it. The spinner listener and first day are set from a posted runnable.
 * Event taps come back from the fragment through Callback and open a detail screen that keeps the
 * same filter.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GridViewActivity extends BaseActivity implements GridViewFragment.Callback {

    /**
     * Mode values match GridViewFragment's constants, and showDay passes them to it unchanged.
     */
    public static final int MODE_MY_SCHEDULE = 10;
    public static final int MODE_WHEN_WHERE = 20;
    public static final int MODE_NOW_NEXT = 30;

    public static final String TAG_NOTHING_HERE = "nothing_here";
    public static final String EXTRA_GRID_MODE = "grid_mode";
    public static final int MODE_DEFAULT = -1;

    public DaysAdapter mDaysAdapter;
    public List<ScheduleDay> mDays;
    /**
     * The fragment last committed by showDay, used to skip re-showing the day already on screen.
     */
    public GridViewFragment mCurrentFragment;

    public int mMode;

    public Spinner mDateSpinner;
    /**
     * Restored into the spinner in onCreateOptionsMenu when non-null.
     */
    public Parcelable mDateSpinnerState;

    public EventTypeFilteringManager mEventTypeFilteringManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grid_view_activity_layout);
        super.setDrawerAllEnabled(false);
        setTitle(R.string.grid_view);

        // These keys match the ones the four-argument createIntent writes. Both are absent unless
        // that overload got a non-empty id array and a mode other than MODE_MY_SCHEDULE.
        long[] typeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        String type = getIntent().getStringExtra("event_filter_type");
        mEventTypeFilteringManager = new EventTypeFilteringManager(typeIds, type);

        if (mEventTypeFilteringManager.isFiltering()) {
            if (mEventTypeFilteringManager.isIncluding())
                mDays = ScheduleDay.getDaysWithEventsWithEventTypesWithEndTimes(mEventTypeFilteringManager.getIdListString());
            else
                mDays = ScheduleDay.getDaysWithEventsNotWithEventTypesWithEndTimes(mEventTypeFilteringManager.getIdListString());
        } else
            mDays = ScheduleDay.getDaysWithEventsWithEndTimes();

        // Missing extras give MODE_DEFAULT (-1).
        mMode = BundleChecker.getExtra(EXTRA_GRID_MODE, MODE_DEFAULT, getIntent().getExtras());
        // Now-next ignores the filtered list and keeps only days running at this moment, strictly
        // between start and end. For example, a day from 20:00 to 04:00 is kept at 23:00 but not
        // at exactly 20:00.
        if (mMode == MODE_NOW_NEXT) {
            mDays = new ArrayList<>();
            for (ScheduleDay scheduleDay : ScheduleDay.getDaysWithEvents())
                if (TimeUtils.getCurrentUserTimeAsFestivalTime() > scheduleDay.getStart() && TimeUtils.getCurrentUserTimeAsFestivalTime() < scheduleDay.getEnd())
                    mDays.add(scheduleDay);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, getString(R.string.analytics_screen_grid_view));
    }

    @Override
    public void onClickEvent(long eventId, long artistId) {
        // The setting chooses which detail screen opens; either way the current filter ids and
        // filter type are forwarded.
        if (!PreferencesFactory.getActiveAppPreferences().getFestappShowsTourDetails()) {
            startActivity(ArtistDetailActivity.createEventIntent(this, artistId, eventId, mEventTypeFilteringManager.getEventTypeIds(), mEventTypeFilteringManager.getEventFilterType()));
        } else {
            startActivity(TourEventDetailActivity.createEventIntent(this, artistId, eventId, mEventTypeFilteringManager.getEventTypeIds(), mEventTypeFilteringManager.getEventFilterType()));
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {

        // No spinner is inflated when there are no days, so mDateSpinner and mDaysAdapter stay
        // null in that case.
        if (mDays.size() == 0) {
            // Show empty message
            showEmpty();

        } else {

            // Add spinner widget
            getMenuInflater().inflate(R.menu.spinner_menu, m);
            mDateSpinner = (Spinner) MenuItemCompat.getActionView(m.findItem(R.id.menu_spinner));
            ViewUtils.setSpinnerColor(mDateSpinner, getResources());

            mDaysAdapter = new DaysAdapter(this, mDays);
            mDateSpinner.setAdapter(mDaysAdapter);

            if (mDateSpinnerState != null) {
                mDateSpinner.onRestoreInstanceState(mDateSpinnerState);
            }

            // Add the listener and pick the first day from a posted runnable
            mDateSpinner.post(new Runnable() {
            @Override
            public void run() {
                mDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter's item is a ScheduleDay. showDay returns early if that
                            // day's fragment is already current, so re-selecting the same day does
                            // no fragment work.
                            ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
                            showDay(day);
                            mDaysAdapter.onDaySelected(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            // Nothing
                        }
                    });

                    Calendar todayCal = TimeUtils.getCurrentCalendar();
                    // getPositionOnDate maps today's calendar to a spinner position.
                    int todayIndex = mDaysAdapter.getPositionOnDate(null, todayCal);

                    // If today's position is not the first one, select it
                    if (todayIndex != 0) {
                        // The day is shown before setSelection, so the listener that setSelection
                        // fires finds that fragment already current and returns early.
                        showDay(mDaysAdapter.getItem(todayIndex));
                        setSelectedDatePosition(todayIndex, true);
                    } else { // Else choose the  first date
                        // Position 0 is the spinner's starting selection, so only the fragment
                        // needs showing here.
                        showDay(mDays.get(0));
                    }
                }
            });
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the spinner to position and marks it in the adapter. With invokeListener false, the
     * item listener is removed before setSelection and again from a posted runnable, so a
     * selection callback delivered after this call does not reach showDay.
     */
    public void setSelectedDatePosition(int position, boolean invokeListener) {
        // If not invoking listener, remove it
        if (!invokeListener)
            mDateSpinner.setOnItemSelectedListener(null);

        mDateSpinner.setSelection(position);

        if (!invokeListener) {
            // Clear the listener again from a posted runnable
            mDateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    mDateSpinner.setOnItemSelectedListener(null);
                }
            });
        }
        mDaysAdapter.onDaySelected(position);
    }

    /**
     * Looks up a fragment by the day's tag and creates one only when none exists, passing the
     * filter only while one is active. A found fragment that is already current ends the call
     * without committing.
     */
    public void showDay(ScheduleDay day) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = getTagForDay(day);
        FragmentTransaction ft = fm.beginTransaction();
        GridViewFragment gridViewFragment = (GridViewFragment) fm.findFragmentByTag(tag);

        if (gridViewFragment == null) {
            gridViewFragment = this.mEventTypeFilteringManager.isFiltering() ? GridViewFragment.newInstance(mMode, day, this.mEventTypeFilteringManager.getEventTypeIds(), this.mEventTypeFilteringManager.getEventFilterType()) : GridViewFragment.newInstance(mMode, day);
            ft.replace(R.id.content_frame, gridViewFragment, tag);
        } else if (gridViewFragment == mCurrentFragment) {
            return;
        }

        // Reaching here with a found but non-current fragment commits an empty transaction and
        // only updates mCurrentFragment.
        mCurrentFragment = gridViewFragment;
        ft.commit();
    }

    /**
     * The tag is the day's hashCode as text, so days with equal hash codes resolve to the same
     * fragment.
     */
    public String getTagForDay(ScheduleDay day) {
        return Integer.toString(day.hashCode());
    }

    /**
     * Adds the placeholder rather than replacing, and only once: a second call finds it by tag and
     * returns.
     */
    public void showEmpty() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragmentByTag = fm.findFragmentByTag(TAG_NOTHING_HERE);
        if (fragmentByTag != null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        Fragment proxy = Fragment.instantiate(this, NothingHereYetFragment.class.getName());
        ft.add(R.id.content_frame, proxy, TAG_NOTHING_HERE);
        ft.commit();
    }

    /**
     * Default mode, with no filter extras.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, MODE_DEFAULT);
    }

    public static Intent createIntent(Context context, int mode) {
        // The target class comes from LaunchManager rather than a fixed GridViewActivity.class.
        Intent retVal = new Intent(context, LaunchManager.getGridViewActivityClass(context));
        retVal.putExtra(EXTRA_GRID_MODE, mode);
        return retVal;
    }

    public static Intent createIntent(Context context, int mode, long[] typeIds, String includeExclude) {
        Intent retVal = createIntent(context, mode);

        // Filter extras are stored only for a non-null, non-empty id array and never in
        // MODE_MY_SCHEDULE. For example, ids {3} with MODE_WHEN_WHERE are stored, while the same
        // ids with MODE_MY_SCHEDULE are dropped.
        if (typeIds != null && typeIds.length > 0 && mode != MODE_MY_SCHEDULE) {
            retVal.putExtra("event_type_filter_ids", typeIds);
            retVal.putExtra("event_filter_type", includeExclude);
        }


        return retVal;
    }
}
