/*
 * Hosts the category selection screen: it sets the layout and title, then places a fresh
 * CategoryListFragment in the container, and that fragment loads the list and handles the choice.
 */
package com.bridania.master.categories.single;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class CategoryListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_list);
        setTitle(R.string.category_list_select);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, new CategoryListFragment());
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so each return to this screen is logged
        // again as a screen view.
        AnalyticsManagerVersion4.trackScreenView(this, getClass());
    }
}
