package app.splash.pager.listener;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bridania.master.discover.DiscoverMultiActivityV3;

/**
 * Follows the discover pager: the tab background scrolls along with the pages, and the selected
 * tab gets the selected typeface.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final DiscoverMultiActivityV3 activity;

    public PageChangeListener(DiscoverMultiActivityV3 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The scrolling background is the first child of tabBackgroundScroll; with no child there
        // is nothing to move.
        View background = activity.tabBackgroundScroll.getChildAt(0);
        int pages = activity.viewPager.getAdapter() == null ? 0 : activity.viewPager.getAdapter().getCount();
        // With fewer than two pages the divisor pages - 1 would be zero or negative, so nothing
        // scrolls.
        if (background == null || pages < 2) {
            return;
        }
        // How far the child overflows the scroll view, never negative. Example: range 600, 4
        // pages, page 1 at offset 0.5 scrolls to 600 * 1.5 / 3 = 300 pixels.
        int range = Math.max(0, background.getWidth() - activity.tabBackgroundScroll.getWidth());
        activity.tabBackgroundScroll.scrollTo((int) (range * (position + positionOffset) / (pages - 1)), 0);
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectedTabPosition = position;
        activity.styleTabs(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
