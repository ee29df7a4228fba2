/*
 * Hosts a footer with an auto-scrolling pager of current and upcoming events plus a status line.
 * onViewCreated creates the adapter, whose loader queries events at once, and attaches it. Each
 * onResume first reloads stale data, then sets pager visibility and the status text, both of which
 * depend on whether the adapter is empty, so the refresh must come first. onPause stops the
 * automatic paging, and tapping any page opens NowAndNextActivity.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.view.FestTextView;

public class FestNowAndNextFooterFragment extends Fragment {

    public static final String TAG = FestNowAndNextFooterFragment.class.getSimpleName();

    public AutoScrollViewPager viewPager;
    public FestTextView statusTextView;
    public FestNowAndNextFooterAdapter mAdapter;

    public FestNowAndNextFooterAdapter getAdapter() {
        // One listener serves all pages and ignores the page's tag, so every tap opens the same
        // screen.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NowAndNextActivity.class);
                startActivity(intent);
            }
        };
        FestNowAndNextFooterAdapter adapter = new FestNowAndNextFooterAdapter(new FestNowAndNextFooterDataLoader(), onClickListener);
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_and_next_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = getAdapter();
        statusTextView = (FestTextView) view.findViewById(R.id.now_and_next_finished_text);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.now_and_next_view_pager);
        viewPager.setPagingInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        viewPager.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.refreshDataIfNeeded();
        setupNowAndNext();
        setupNowAndNextInfoTextView();
    }

    public void setupNowAndNext() {
        // The pager is hidden and stops paging when there are no events or the festival has not
        // begun.
        if (mAdapter.isEmpty() || NowAndNextUtils.isCurrentTimePreFestival()) {
            viewPager.setVisibility(View.GONE);
            viewPager.stopPaging();
        } else {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.startPaging();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopPaging();
    }

    public void setupNowAndNextInfoTextView() {
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        try {
            long festivalEndTime = ModelQueries.getFestEnd(DatabaseFactory.getAppDatabase());

            // Status text: empty list during the festival shows the no-shows text, at or after
            // festival end shows the finished text, otherwise the line is hidden.
            if (mAdapter.isEmpty() && !NowAndNextUtils.isCurrentTimePreFestival() && currentTime < festivalEndTime) {
                setNothingHappeningText();
                statusTextView.setVisibility(View.VISIBLE);
            } else if (currentTime >= festivalEndTime && !NowAndNextUtils.isCurrentTimePreFestival()) {
                setFinishedText();
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
            statusTextView.setVisibility(View.GONE);
        }
    }

    public void setNothingHappeningText() {
        String text = getString(R.string.now_playing_no_shows);
        // An empty resource string leaves any earlier text in place.
        if (text != null && !text.isEmpty()) {
            statusTextView.setText(text);
        }
    }

    public void setFinishedText() {
        String text = getString(R.string.now_playing_fest_over);
        if (text != null && !text.isEmpty()) {
            statusTextView.setText(text);
        }
    }
}
