package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.model.FilterableType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ui.CategoryFilterSortComparator;

/**
 * Bar above a list that shows the category it is filtered by. Tapping it (the owner's click
 * listener) opens FilterDialogFragment with the list from createCategoryFilterList; the dialog's
 * result goes to onActivityResult. An id of -1 means no filter ("All").
 */
public class CategoryFilterView extends LinearLayout {

    public static final long NO_CATEGORY = -1L;

    public long selectedCategoryId = NO_CATEGORY;
    public String selectedCategoryName;
    public TextView labelView;

    public CategoryFilterView(Context context) {
        super(context);
        init(context);
    }

    public CategoryFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CategoryFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // The label reads "All" until a category is chosen.
        selectedCategoryName = context.getString(R.string.category_filter_all);
        labelView = new TextView(context);
        // 12dp in pixels; e.g. density 2.0 gives 24 px.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        labelView.setPadding(padding, padding, padding, padding);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // labelView must exist before updateLabel runs.
        updateLabel();
    }

    /**
     * "All" first (id -1), then the given types ordered by their sort order.
     */
    public ArrayList<CategoryFilter> createCategoryFilterList(List<? extends FilterableType> types) {
        ArrayList<CategoryFilter> filters = new ArrayList<>();
        for (FilterableType type : types) {
            CategoryFilter filter = new CategoryFilter();
            filter.setId(type.getId());
            filter.setName(type.getName());
            filter.setSortOrder(type.getSortOrder());
            filters.add(filter);
        }
        // Sorting happens before "All" is added, so "All" stays first whatever the types' sort
        // orders are.
        Collections.sort(filters, new CategoryFilterSortComparator(this));

        CategoryFilter all = new CategoryFilter();
        all.setId(NO_CATEGORY);
        all.setName(getContext().getString(R.string.category_filter_all));
        filters.add(0, all);
        return filters;
    }

    /**
     * Takes the category chosen in FilterDialogFragment; a dismissed dialog changes nothing.
     */
    public void onActivityResult(Intent data) {
        // Checking for the extra keeps a missing id from being read as -1 and resetting the filter
        // to "All".
        if (data == null || !data.hasExtra(FilterDialogFragment.CATEGORY_ID)) {
            return;
        }
        selectedCategoryId = data.getLongExtra(FilterDialogFragment.CATEGORY_ID, NO_CATEGORY);
        String name = data.getStringExtra(FilterDialogFragment.CATEGORY_NAME);
        // Choosing "All" or getting back no name shows the local "All" text rather than a null or
        // passed-back name.
        selectedCategoryName = selectedCategoryId == NO_CATEGORY || name == null
                ? getContext().getString(R.string.category_filter_all) : name;
        updateLabel();
    }

    public long getSelectedCategoryId() {
        return selectedCategoryId;
    }

    public void updateLabel() {
        labelView.setText(getContext().getString(R.string.category_filter_label, selectedCategoryName));
    }
}
