/*
 * Adapts a list of Categories for an ActionBarCheckedSpinnerAdapter, whose drop-down rows carry
 * checkboxes. Checked state lives in the event preferences, keyed by category id: isChecked reads
 * it, and the internal listener writes it before passing the change on to any listener the caller
 * set. The closed spinner always shows the filter title in upper case.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.model.Categories;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;
import java.util.Locale;

public class CategoryFilterSpinnerAdapter extends ActionBarCheckedSpinnerAdapter {

    public final List<Categories> categories;
    public final String filterTitle;
    public OnItemCheckedListener onItemCheckedListener;

    public CategoryFilterSpinnerAdapter(Context context, List<Categories> categories) {

        this.categories = categories;
        this.filterTitle = context.getString(R.string.filter);

        // Goes straight to super because this class overrides setOnItemCheckedListener to store
        // the caller's listener; calling the override here would leave the base class without the
        // listener that saves state.
        super.setOnItemCheckedListener(new OnItemCheckedListener() {
            @Override
            public void onChecked(int position, boolean checked) {
                Categories category = getItem(position);
                PreferencesFactory.getEventPreferences().setFilterStatus(category.getId(), checked);

                if (onItemCheckedListener != null) {
                    onItemCheckedListener.onChecked(position, checked);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not the category id.
        return position;
    }

    @Override
    public Categories getItem(int position) {
        return categories.get(position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getText(int position) {
        // The position is ignored, so every item shows the same title.
        return filterTitle.toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        Categories category = getItem(position);
        return category.getCategoryName();
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public boolean isChecked(CheckBox view, int position) {
        Categories category = getItem(position);
        return PreferencesFactory.getEventPreferences().isFilterOn(category.getId());
    }

    @Override
    public void setOnItemCheckedListener(OnItemCheckedListener onItemCheckedListener) {
        this.onItemCheckedListener = onItemCheckedListener;
    }
}
