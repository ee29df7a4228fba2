/*
 * Feeds a view pager one search fragment per tab, taking both the fragment and its tab title from
 * the same ordered map. setFragmentMap must be called before the pager asks for a count.
 */
package com.bridania.master.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchTabAdapter extends FragmentStatePagerAdapter {

    public LinkedHashMap<String, SearchFragment> fragmentMap;

    public SearchTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragmentMap.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Position N maps to the Nth entry in insertion order for both fragments and titles, so
        // the two always line up. The values are copied into a new list on each call.
        ArrayList<SearchFragment> fragments = new ArrayList<>(fragmentMap.values());
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        List<String> keys = new ArrayList<>(fragmentMap.keySet());
        return keys.get(position);
    }

    public void setFragmentMap(LinkedHashMap<String, SearchFragment> fragmentMap) {
        this.fragmentMap = fragmentMap;
    }
}
