package com.bridania.master.social.news;

import com.bridania.master.adapter.ActionBarSpinnerAdapter;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.List;
import java.util.Locale;

/**
 * Spinner adapter for news sources, showing each title in upper case.
 */
public class NewsSourceAdapter extends ActionBarSpinnerAdapter {

    public List<SocialSpinnerFragment.SpinnerItem> items;

    public NewsSourceAdapter(List<SocialSpinnerFragment.SpinnerItem> items) {
        super();
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getText(int position) {
        // Locale.US keeps upper-casing the same regardless of device locale.
        return getItem(position).getTitle().toString().toUpperCase(Locale.US);
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return getItem(position).getTitle().toString().toUpperCase(Locale.US);
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public SocialSpinnerFragment.SpinnerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change if the list is reordered.
        return position;
    }
}
