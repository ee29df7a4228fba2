/*
 * Feeds an action bar spinner from a fixed array of strings. Each entry is shown upper-cased in
 * the default locale, both in the bar and in the drop-down, with no second drop-down line. Item
 * ids come from an optional parallel int array and fall back to the position.
 */
package com.bridania.master.adapter;

import java.util.Locale;

public class ActionBarArraySpinnerAdapter extends ActionBarSpinnerAdapter {
    public String[] entries;
    public int[] itemValues;

    public ActionBarArraySpinnerAdapter(String[] entries) {
        this(entries, null);
    }

    public ActionBarArraySpinnerAdapter(String[] entries, int[] values) {
        // values may be null, but when given it must match entries one-for-one, since getItemId
        // indexes both arrays by the same position.
        if (values != null && entries.length != values.length) {
            throw new IllegalArgumentException("entries and values must be the same length.");
        }

        this.entries = entries;
        this.itemValues = values;
    }

    @Override
    public int getCount() {
        // A null entries array yields an empty spinner here rather than an exception.
        return entries == null ? 0 : entries.length;
    }

    @Override
    public String getItem(int i) {
        String text = entries[i];
        return text.toUpperCase(Locale.getDefault());
    }

    @Override
    public long getItemId(int i) {
        // Example: with values {10, 20}, position 1 has id 20; without values, its id is 1.
        return itemValues != null ? itemValues[i] : i;
    }

    @Override
    public CharSequence getText(int position) {
        return getItem(position).toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return getItem(position).toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }
}
