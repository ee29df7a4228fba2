/*
 * Supplies pager fragments from a list of FragmentParams. Each entry gives either a ready fragment
 * or a class with arguments to instantiate, along with a title, a tag and a sort order. The list
 * is sorted by order once, at construction. getItem creates or looks up fragments and caches them
 * by position, while the tag and title lookups read the same list.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Sorts ascending by order: for orders 3 and 1, compare returns 1 and places the 3 after the
     * 1. Equal orders compare as 0, and Collections.sort is stable, so such entries keep their
     * list order.
     */
    public static final Comparator<FragmentParams> ORDER_COMPARATOR = new Comparator<FragmentParams>() {
        @Override
        public int compare(FragmentParams a, FragmentParams b) {
            return b.order < a.order ? 1 : b.order > a.order ? -1 : 0;
        }
    };
    public FragmentActivity activity;

    /**
     * The constructor sorts this list in place and addItem appends to it; this adapter does not
     * copy it.
     */
    public List<FragmentParams> fragmentParams;
    /**
     * Keyed by pager position.
     */
    public SparseArray<Fragment> fragmentCache = new SparseArray<>();

    public SimpleFragmentPagerAdapter(FragmentActivity activity, List<FragmentParams> fragmentParams) {
        super(activity.getSupportFragmentManager());

        this.activity = activity;
        this.fragmentParams = fragmentParams;

        if (fragmentParams != null) {
            // Sorting happens only here; items added later with addItem go to the end regardless
            // of their order.
            Collections.sort(this.fragmentParams, ORDER_COMPARATOR);
        }
    }

    public void addItem(FragmentParams fParams) {
        if (fParams != null) {
            // Null params are ignored.
            fragmentParams.add(fParams);
        }
    }

    @Override
    public int getCount() {
        return fragmentParams.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A fragment made for a position is returned from the cache on later calls, so each
        // position is built at most once per adapter.
        Fragment fragment = fragmentCache.get(position);

        if (fragment == null) {
            FragmentParams mParams = fragmentParams.get(position);
            fragment = mParams.fragment;

            if (fragment == null) {
                // With no ready fragment, the class named in cls is instantiated with args.
                fragment = Fragment.instantiate(activity, mParams.cls.getName(), mParams.args);
            }

            fragmentCache.put(position, fragment);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentParams.get(position).title;
    }

    /**
     * Linear search for the first params with an equal tag; a null tag or no match gives -1.
     */
    public int getPosition(String tag) {
        if (tag == null) {
            return -1;
        }
        for (int i = 0; i < fragmentParams.size(); i++) {
            String current = fragmentParams.get(i).tag;
            if (current != null && current.equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    public String getTagForPosition(int position) {
        return fragmentParams.get(position).tag;
    }

    public CharSequence getTitleForPosition(int position) {
        return fragmentParams.get(position).title;
    }

    public void setTabTitle(FragmentParams fParams, String tabTitle) {
        // Changes the stored title that getPageTitle and getTitleForPosition return for these
        // params.
        fParams.title = tabTitle;
    }

    /**
     * The fragment-based constructors leave cls and args null, and the class-based ones leave
     * fragment null; getItem prefers fragment when it is set. Order defaults to 0.
     */
    public static class FragmentParams {
        public Fragment fragment;
        public Class<?> cls;
        public Bundle args;
        public CharSequence title;
        public String tag;
        public int order;

        public FragmentParams(Class<?> cls, CharSequence title, String mag) {
            this(cls, title, mag, 0);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag, int order) {
            this(cls, title, tag, null, order);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag, Bundle args) {
            this(cls, title, tag, args, 0);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag, Bundle args, int order) {
            this.cls = cls;
            this.title = title;
            this.tag = tag;
            this.args = args;
            this.order = order;
        }

        public FragmentParams(Fragment fragment, CharSequence title, String tag) {
            this(fragment, title, tag, 0);
        }

        public FragmentParams(Fragment fragment, CharSequence title, String tag, int order) {
            this.fragment = fragment;
            this.title = title;
            this.tag = tag;
            this.order = order;
        }
    }
}
