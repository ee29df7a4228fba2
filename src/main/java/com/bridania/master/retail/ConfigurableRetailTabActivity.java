/*
 * Builds intents that carry a list of map-pin category ids, a title and feature flags, and shows
 * them as a tabbed pager of POI category pages plus an optional My Menu page. The static create
 * methods read preferences and the excluded-category resource to build the id list. onCreate then
 * calls addTabs, which looks up each category's name and sort order in the app database and orders
 * the tabs by sort order. Tab selection is applied once at once and again after a 100 ms delay.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConfigurableRetailTabActivity extends PagerActivity implements MyMenuFragment.Callback {
    /**
     * Stays null until addTabs runs from onCreate; addFragmentTab, the click callbacks and
     * trackPageView all dereference it.
     */
    public SimpleFragmentPagerAdapter mAdapter;

    public static String EXTRA_POI_IDS = "poi_ids";
    public static String EXTRA_SELECTED_TAB = "retail_selected_tab";
    public static String EXTRA_TITLE = "retail_tab_title";
    public static String EXTRA_WHATS_HOT = "whats_hot";
    public static String EXTRA_MY_MENU = "my_menu";

    /**
     * Intent extras hold long[], not List, so the ids are copied into a primitive array; a null
     * list gives an empty array. Example: ids [3, 7] become {3, 7}.
     */
    public static Intent createIntent(Context context, List<Long> poiIds, boolean hasWhatsHot, boolean hasMyMenu, String title) {
        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        long[] array = new long[poiIds != null ? poiIds.size() : 0];
        for (int i = 0; i < array.length; i++) {
            array[i] = poiIds.get(i);
        }

        intent.putExtra(EXTRA_POI_IDS, array);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WHATS_HOT, hasWhatsHot);
        intent.putExtra(EXTRA_MY_MENU, hasMyMenu);

        return intent;
    }

    public static Intent createStandardIntent(Context context) {
        boolean hasrhot = PreferencesFactory.getGlobalPreferences().hasRetailWhatsHotEnabled();
        boolean hasmymenu = PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled();
        // Unless the preference asks to show them, each excluded category name is looked up to its
        // id and removed from the ordered list; a failed lookup is printed and skipped so the
        // other names are still applied.
        String[] excluded = context.getResources().getStringArray(R.array.poi_excluded_categories);
        List<Long> categories = MapPinCategories.LOADER.getCategoryIdsInOrder();
        if (!PreferencesFactory.getActiveAppPreferences().shouldShowExcludedPOIs()) {
            for (int i = 0; i < excluded.length; i++) {
                try {
                    categories.remove(ModelQueries.getPOICategoryIdFromCategoryName(
                            DatabaseFactory.getAppDatabase(), excluded[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return createIntent(context, categories, hasrhot, hasmymenu,
                context.getString(R.string.eat_drink_shop_title));
    }

    /**
     * Filters categories like createStandardIntent but without the try/catch, so a lookup that
     * throws ends this call instead of being skipped.
     */
    public static Intent createSelectTabIntent(Context context, int id) {
        boolean hasrhot = PreferencesFactory.getGlobalPreferences().hasRetailWhatsHotEnabled();
        boolean hasmymenu = PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled();

        String[] excluded = context.getResources().getStringArray(R.array.poi_excluded_categories);
        List<Long> categories = MapPinCategories.LOADER.getCategoryIdsInOrder();
        if (!PreferencesFactory.getActiveAppPreferences().shouldShowExcludedPOIs()) {
            for (int i = 0; i < excluded.length; i++) {
                categories.remove(ModelQueries.getPOICategoryIdFromCategoryName(
                        DatabaseFactory.getAppDatabase(), excluded[i]));
            }
        }

        return createSelectTabIntent(context, categories, hasrhot, hasmymenu,
                context.getString(R.string.eat_drink_shop_title), id);
    }

    public static Intent createSelectTabIntent(Context context, List<Long> poiIds,
                                               boolean hasWhatsHot, boolean hasMyMenu, String title, int selectedTab) {
        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        long[] array = new long[poiIds != null ? poiIds.size() : 0];
        for (int i = 0; i < array.length; i++) {
            array[i] = poiIds.get(i);
        }

        intent.putExtra(EXTRA_POI_IDS, array);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_WHATS_HOT, hasWhatsHot);
        intent.putExtra(EXTRA_MY_MENU, hasMyMenu);
        // Stored under the literal key "selected_tab", which onCreate reads for its delayed
        // selection; this is separate from EXTRA_SELECTED_TAB.
        intent.putExtra("selected_tab", selectedTab);

        return intent;
    }

    /**
     * Needs mAdapter from addTabs; the adapter is set on the pager again so the new page shows.
     */
    public void addFragmentTab(SimpleFragmentPagerAdapter.FragmentParams fragment) {
        mAdapter.addItem(fragment);
        setPagerAdapter(mAdapter);
    }

    public void addTabs() {
        ArrayList<SimpleFragmentPagerAdapter.FragmentParams> list = new ArrayList<>();
        // Tabs are keyed by sort order, so a later entry with the same sort order replaces an
        // earlier one, the My Menu tab included.
        HashMap<Integer, SimpleFragmentPagerAdapter.FragmentParams> hash = new HashMap<>();

        if (getIntent().getBooleanExtra(EXTRA_MY_MENU, false)) {
            Integer sort = PreferencesFactory.getActiveAppPreferences().getMyMenuSortOrder();
            hash.put(sort, new SimpleFragmentPagerAdapter.FragmentParams(MyMenuFragment.class,
                    getString(R.string.my_menu_title), getString(R.string.my_menu_title)));
        }

        long[] poiIds = getIntent().getLongArrayExtra(EXTRA_POI_IDS);

        for (int i = 0; i < poiIds.length; i++) {
            // The fragment argument gets the id narrowed to int, while the name and sort-order
            // lookups use the full long.
            int category = (int) poiIds[i];
            Bundle arguments = new Bundle();
            arguments.putInt("PIN_CATEGORY_ID", category);
            String poiName = ModelQueries.getMapPinCategoryNameById(
                    DatabaseFactory.getAppDatabase(), poiIds[i]);
            hash.put(getSortOrder(poiIds[i]),
                    new SimpleFragmentPagerAdapter.FragmentParams(POIFragment.class,
                            poiName, poiName, arguments));
        }

        // Ascending keys give the tab order. Example: My Menu at sort order 2 and categories at 5
        // and 1 give keys [1, 2, 5], so the tabs read category(1), My Menu, category(5).
        ArrayList<Integer> keyList = new ArrayList<>(hash.keySet());

        Collections.sort(keyList);

        for (Integer integer : keyList) {
            if (hash.get(integer) != null) {
                list.add(hash.get(integer));
            }
        }

        mAdapter = new SimpleFragmentPagerAdapter(this, list);
        setPagerAdapter(mAdapter);
    }

    public int getSortOrder(long i) {
        return ModelQueries.getPOISortOrderFromCategoryId(
                DatabaseFactory.getAppDatabase(), i);
    }

    @Override
    public void onClickFood(View view) {
        // The tag holds a tab title; a title with no matching tab gives -1, which falls back to
        // the first tab.
        int selected = mAdapter.getPosition((String) view.getTag());
        setSelectedNavigationIndex(selected == -1 ? 0 : selected);
        super.closeMenu();
    }

    @Override
    public void onClickGoToMenuItemTab() {
        setSelectedNavigationIndex(
                PreferencesFactory.getActiveAppPreferences().getEatDrinkIndex());
    }

    @Override
    public void onClickSelectTab(View view) {
        // The tag is read as a numeric category id; a non-numeric tag throws here, before anything
        // is posted.
        final int tabIndex = Integer.parseInt(view.getTag().toString());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectedMenuIndex = -1;
                // The index is sort order minus one, which assumes sort orders start at 1 with no
                // gaps. Example: sort order 3 gives index 2; a tag of -1 or a sort order of 0
                // gives -1, which selects tab 0.
                if (tabIndex != -1) {
                    selectedMenuIndex = getSortOrder(tabIndex) - 1;
                }
                setSelectedNavigationIndex(selectedMenuIndex == -1 ? 0 : selectedMenuIndex);
            }
        }, 100);
        // The menu closes at once, while the selection runs about 100 ms later from this thread's
        // message queue.
        super.closeMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks for the id array before addTabs, which reads its length without a null check.
        BundleChecker.getExtraOrThrow(EXTRA_POI_IDS, long[].class, getIntent().getExtras());
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        addTabs();
        // Selects the tab whose title equals EXTRA_SELECTED_TAB; the delayed task below sets the
        // index again, to the selected_tab extra or 0, so after 100 ms that value is what is
        // shown.
        setSelectedNavigationIndex(
                mAdapter.getPosition(BundleChecker.getExtra(EXTRA_SELECTED_TAB,
                        null, getIntent().getExtras())));
        // Apply the requested tab after a short delay
        final int selectedTab = getIntent().getIntExtra("selected_tab", -1);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelectedNavigationIndex(selectedTab == -1 ? 0 : selectedTab);
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Open the POI passed in the intent, if any
        Intent intent = getIntent();
        String poi_id = intent.getStringExtra("poi_id");
        // The extra is removed once used, so the detail screen opens only for the first resume.
        if (poi_id != null && !"".equalsIgnoreCase(poi_id)) {
            intent.removeExtra("poi_id");
            Intent i = new Intent(this, POIDetailActivity.class);
            i.putExtra("poi_id", poi_id);
            startActivity(i);
        }
    }

    @Override
    public void trackPageView(int position) {
        CharSequence cs = mAdapter.getTitleForPosition(position);
        // Logs the screen under the POI screen name, with the current tab's title as the detail.
        AnalyticsManagerVersion4.trackScreenView(this,
                getString(R.string.analytics_screen_pois),
                cs.toString());
    }
}
