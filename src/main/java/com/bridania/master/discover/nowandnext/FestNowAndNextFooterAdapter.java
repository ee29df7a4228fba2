/*
 * A ViewPager adapter that shows one page per event in the loader's shared mEventList. Each page
 * shows the event title, its stage name in upper case, and a countdown to its start or end. Pages
 * are inflated and added in instantiateItem and removed in destroyItem, and each view is its own
 * page key. refreshDataIfNeeded swaps in a freshly loaded list when the current one is stale and
 * then notifies the pager. getCount, getEvent and the refresh all read the same list, so they see
 * a replacement at once.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.Locale;

public class FestNowAndNextFooterAdapter extends PagerAdapter {

    public FestNowAndNextFooterDataLoader mDataLoader;

    public FestNowAndNextFooterAdapter(FestNowAndNextFooterDataLoader mDataLoader, View.OnClickListener itemOnClickListener) {
        this.mDataLoader = mDataLoader;
        this.itemClickListener = itemOnClickListener;
    }

    public View.OnClickListener itemClickListener;

    @Override
    public int getCount() {
        int count = -1;
        if (mDataLoader != null) {
            count = mDataLoader.mEventList.size();
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and re-inflate every page after notifyDataSetChanged,
        // so a reloaded list and new countdowns show instead of stale views.
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup viewGroup, int i) {
        Context ctx = viewGroup.getContext();
        View view = LayoutInflater.from(ctx).inflate(R.layout.discover_event_item, viewGroup, false);

        TextView startingInView = (TextView) view.findViewById(R.id.discover_starting_text);
        TextView startingTimeView = (TextView) view.findViewById(R.id.discover_starting_time);
        TextView eventTitleView = (TextView) view.findViewById(R.id.discover_event_title);
        TextView eventStageView = (TextView) view.findViewById(R.id.discover_event_stage);

        String timeToDisplay;

        Event event = getEvent(i);

        // An event that has already started shows time until its end with the ending label, e.g.
        // start 1000, end 4000, now 1500 counts down to 4000.
        if (event.getStart() < TimeUtils.getCurrentUserTimeAsFestivalTime()) {
            timeToDisplay = Utils.getPreciseTimeUntil(event.getEnd());
            startingInView.setText(ctx.getResources().getString(R.string.discover_ending));
        } else {
            timeToDisplay = Utils.getPreciseTimeUntil(event.getStart());
            // When no start countdown comes back, the end countdown and ending label are used
            // instead.
            if (timeToDisplay == null) {
                timeToDisplay = Utils.getPreciseTimeUntil(event.getEnd());
                startingInView.setText(ctx.getResources().getString(R.string.discover_ending));
            } else {
                startingInView.setText(ctx.getResources().getString(R.string.discover_starting));
            }
        }

        // A failing stage lookup, including a null name reaching toUpperCase, is caught here, so
        // the countdown, tag and click listener below are still set.
        try {
            eventTitleView.setText(event.getTitle());
            eventStageView.setText(ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), event.getStageId()).toUpperCase(Locale.getDefault()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startingTimeView.setText(timeToDisplay);
        // The event id is stored as a String tag on the page view, where click handling can read
        // it.
        view.setTag(String.valueOf(event.getId()));
        view.setOnClickListener(itemClickListener);
        // The pager requires instantiateItem to add the page itself; the returned view is what
        // isViewFromObject compares by identity.
        viewGroup.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object view) {
        viewGroup.removeView((View)view);
    }

    /**
     * Returns null for any position at or beyond the list size rather than throwing.
     */
    public Event getEvent(int position) {
        Event event = null;
        if (position < mDataLoader.mEventList.size()) {
            event = mDataLoader.mEventList.get(position);
        }
        return event;
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    /**
     * The list is reloaded only when at least one event is found to be out of date; otherwise the
     * pages and list are left as they are.
     */
    public void refreshDataIfNeeded() {
        boolean stillEventPlaying = true;
        for (int i = 0; i < mDataLoader.mEventList.size(); i++) {
            Event event = mDataLoader.mEventList.get(i);
            //check for finished event
            if (event.getStart() < TimeUtils.getCurrentUserTimeAsFestivalTime() && event.getEnd() < TimeUtils.getCurrentUserTimeAsFestivalTime()) {
                stillEventPlaying = false;
                break;
            }
            //check for coming event way into the future
            if (event.getStart() > mDataLoader.getWindowEnd()) {
                stillEventPlaying = false;
                break;
            }
        }
        if (!stillEventPlaying) {
            // The new list is assigned before notifying, so the pager's calls to getCount and
            // instantiateItem read the reloaded events.
            mDataLoader.mEventList = mDataLoader.loadData();
            this.notifyDataSetChanged();
        }
    }

}
