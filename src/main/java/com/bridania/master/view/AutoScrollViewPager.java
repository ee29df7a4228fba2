package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that, while paging is started, moves to the next page every interval and wraps from
 * the last page to the first.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL_MS = 5000;

    public long pagingInterval = DEFAULT_INTERVAL_MS;
    public boolean paging;

    public final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // Once paging is off, the loop ends here without posting again.
            if (!paging) {
                return;
            }
            // With zero or one page nothing moves, but the loop keeps running, so pages added
            // later start moving.
            if (adapter != null && adapter.getCount() > 1) {
                // E.g. with 5 pages, page 4 wraps to 0.
                int next = (getCurrentItem() + 1) % adapter.getCount();
                // The wrap to the first page jumps instead of scrolling back across every page.
                setCurrentItem(next, next != 0);
            }
            postDelayed(this, pagingInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Milliseconds between pages (R.integer.AP_NOW_AND_NEXT_SPEED); a value of zero or less keeps the current interval.
     */
    public void setPagingInterval(long intervalMs) {
        if (intervalMs > 0) {
            pagingInterval = intervalMs;
        }
    }

    public void startPaging() {
        // Repeated starts keep a single pending run rather than stacking several.
        removeCallbacks(nextPage);
        paging = true;
        postDelayed(nextPage, pagingInterval);
    }

    public void stopPaging() {
        paging = false;
        removeCallbacks(nextPage);
    }

    /**
     * Paging pauses while the pager is off screen and goes on when it comes back.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The flag stays set, so onAttachedToWindow restarts paging with a full interval.
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (paging) {
            startPaging();
        }
    }
}
