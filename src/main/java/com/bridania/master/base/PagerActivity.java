/*
 * An activity base that hosts a ViewPager with a TabLayout and installs the toolbar as its action
 * bar. It keeps the selected page across recreation and logs a screen view whenever a page becomes
 * selected. Subclasses call setPagerAdapter after onCreate, which wires the tabs and tracks page
 * 0. trackPageView asks the page fragment's base class whether automatic tracking is on.
 * pageSelected is a per-selection hook for subclasses, and DepthPageTransformer is an optional
 * page animation.
 */
package com.bridania.master.base;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.BundleChecker;
import com.google.android.material.tabs.TabLayout;

public abstract class PagerActivity extends BaseActivity {

    /**
     * Assigned in onCreate; any method that touches it before then throws NullPointerException.
     */
    public ViewPager viewPager;

    public TabLayout mTabLayout;

    /**
     * Read only inside setPagerAdapter, so setTabStripVisible must be called before the adapter is
     * set.
     */
    public boolean tabStripVisible = true;

    public PagerAdapter getPagerAdapter(){
	    return viewPager.getAdapter();
    }

    public int getSelectedNavigationIndex(){
	   return viewPager.getCurrentItem();
    }

    public ViewPager getViewPager(){
	    return viewPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe_activity);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	    actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        viewPager = (ViewPager)findViewById(R.id.pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);


        //set up listener to catch pageChange to track the screen view
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the options menu so it can follow the current page, then logs the page,
                // then runs the subclass hook.
                invalidateOptionsMenu();
                trackPageView(position);
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
		invalidateOptionsMenu();
	    }
        });

        // -1 is the default passed for the key, and it marks the case where no page was saved.
        Integer selectedItem = BundleChecker.getExtra("selected_item", -1, savedInstanceState);
        if (selectedItem != -1) {
            viewPager.setCurrentItem(selectedItem);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
        // Same key read in onCreate, so the current page survives recreation.
        outState.putInt("selected_item", viewPager.getCurrentItem());
    }

    public void setOffscreenPageLimit(int limit){
    	viewPager.setOffscreenPageLimit(limit);
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter){
        viewPager.setAdapter(pagerAdapter);

	    // For example, 3 pages shows tabs and tracks page 0, and 1 page tracks page 0 but hides
	    // the strip. With 0 pages, or when the strip is turned off, the strip is hidden and
	    // nothing is tracked here.
	    if (tabStripVisible && viewPager.getAdapter().getCount() > 0) {
            mTabLayout.setupWithViewPager(viewPager);
            trackPageView(0);

	    if (viewPager.getAdapter().getCount() == 1) {
	    	mTabLayout.setVisibility(View.GONE);
	    }
        } else {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    public void setSelectedNavigationIndex(int index){
        viewPager.setCurrentItem(index);
    }

    public void setTabStripVisible(boolean tabStripVisible) {
        this.tabStripVisible = tabStripVisible;
    }

    public static class DepthPageTransformer implements ViewPager.PageTransformer {
        @Override
        @TargetApi(11)
        public void transformPage(View view, float position) {
            // position is the page's offset from the centre: 0 is centred, -1 is one page to the
            // left, 1 is one page to the right.
            int pageWidth = view.getWidth();

            if (position < -1.0f) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);

            } else if (position <= 0.0f) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1f);
                // Restores full values so that a page shrunk or faded while on the right looks
                // normal again once it reaches the centre or the left.
                view.setTranslationX(0f);
                view.setScaleX(1f);
                view.setScaleY(1f);

            } else if (position <= 1.0f) { // (0,1]
                // Fade the page out.
                view.setAlpha(1f - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between 0.75 and 1)
                float scaleFactor = 0.75f + (1 - 0.75f) * (1 - Math.abs(position));
                // Example: at position 0.5, alpha is 0.5 and translation is minus half the width,
                // which holds the page in place. Scale is 0.75 + 0.25 × 0.5 = 0.875, and at 1 it
                // reaches alpha 0 and scale 0.75.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);
            }
        }
    }

    /**
     * Only FragmentPagerAdapter adapters are tracked, and the page's fragment class is what gets
     * reported. A fragment outside the three base classes leaves the flag false and is not
     * tracked.
     */
    public void trackPageView(int position) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            if (adapter instanceof FragmentPagerAdapter) {
                Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(position);
                if (fragment != null) {
                    boolean analyticsEnabled = false;

                    if (fragment instanceof BaseFragment) {
                        analyticsEnabled = ((BaseFragment)fragment).isAutomaticTrackingEnabled();
                    } else if (fragment instanceof BaseListFragment) {
                        analyticsEnabled = ((BaseListFragment)fragment).isAutomaticTrackingEnabled();
                    } else if (fragment instanceof BaseDialogFragment) {
                        analyticsEnabled = ((BaseDialogFragment)fragment).isAutomaticTrackingEnabled();
                    }

                    // BaseDialogFragment always returns false here, so dialog pages are never
                    // logged.
                    if (analyticsEnabled) {
                        AnalyticsManagerVersion4.trackScreenView(this, fragment.getClass());
                    }
                }
            }
        }
    }

    /**
     * Empty hook run on each page selection, after the menu refresh and tracking.
     */
    public void pageSelected(int position) {

    }

}
