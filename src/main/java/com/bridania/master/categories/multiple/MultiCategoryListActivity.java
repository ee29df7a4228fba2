/*
 * Screen that hosts MultiCategoryListFragment in R.id.container, passing on the category ids extra
 * from the launching intent, and records a screen view with analytics each time it resumes.
 */
package com.bridania.master.categories.multiple;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class MultiCategoryListActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);
        setTitle(R.string.category_list_select);
        String categoryIdString = getIntent().getStringExtra(MultiCategoryListFragment.CATEGORY_IDS);
        Bundle args = new Bundle();
        // Without the extra the bundle stays empty, and the fragment then loads every category.
        if (categoryIdString != null) {
            args.putString(MultiCategoryListFragment.CATEGORY_IDS, categoryIdString);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Fragment.instantiate builds the fragment by class name and attaches args as its
        // arguments.
        transaction.replace(R.id.container, Fragment.instantiate(this, MultiCategoryListFragment.class.getName(), args));
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
