/*
 * Builds a tabbed screen from a JSON asset: onCreate takes the file name from the intent, fetches
 * its cached copy for the active app and language, parses it into a title, default tab and tab
 * list, and creates one pager page per tab by loading the fragment class by name with its typed
 * arguments. It also answers callbacks from its fragments by switching tabs or opening a vendor
 * detail screen.
 */
package com.bridania.master.festtab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.lineup.schedule.ScheduleCallback;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.menuitem.MenuItemFragment;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FestTabActivity extends PagerActivity implements ScheduleCallback, MyMenuFragment.Callback, MenuItemFragment.Callback {

    public static final String FILE_NAME = "file_name";
    /**
     * Set once in onCreate from the FILE_NAME extra and exposed through getFileName.
     */
    public String fileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get file name from the intent
        fileName = getIntent().getStringExtra(FILE_NAME);

        AssetFile festTabFile = new AssetFile();
        festTabFile.setAppId(PreferencesFactory.getGlobalPreferences().getActiveAppId());
        festTabFile.setFileName(fileName);
        festTabFile.setAssetsFolder("tab_activities");
        festTabFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());

        String tabJson = FileFetcher.getCachedJsonFile(this, festTabFile);
        FestTabScreen screen = new FestTabParser().parseTabFile(tabJson);

        setTitle(screen.title);

        List<FestTab> tabs = screen.festTabs;
        ArrayList<SimpleFragmentPagerAdapter.FragmentParams> fragments = new ArrayList<>();

        for (FestTab tab : tabs) {
            try {
                // A tab whose class cannot be loaded, or whose arguments fail to parse, throws
                // here and is left out of the pager while the other tabs still load.
                Class<?> tabClass = Class.forName(tab.fragment);

                Bundle args = buildFragmentArguments(tab);

                fragments.add(
                    new SimpleFragmentPagerAdapter.FragmentParams(tabClass, tab.name, tab.name, args)
                );

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SimpleFragmentPagerAdapter adapter = new SimpleFragmentPagerAdapter(this, fragments);

        // With a single page the tab strip is hidden, as there is nothing to switch between.
        if (adapter.getCount() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        this.setPagerAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive instead of recreating them
        // when the user swipes back.
        this.setOffscreenPageLimit(4);
        this.setSelectedNavigationIndex(screen.defaultTab);
    }

    /**
     *  Converts a FestTab's json arguments into a Bundle
     *  that can be passed in to its Fragment
     */
    public final Bundle buildFragmentArguments(FestTab tab) {
        Bundle args = new Bundle();
        if (tab.args == null || tab.args.size() <= 0) {
            return args;
        }

        // Types other than string, int, long, long_array and boolean are skipped. An entry {type:
        // int, key: day, value: 2} becomes putInt(day, 2); a non-numeric int or long value throws
        // NumberFormatException, and Boolean.valueOf gives true only for "true" in any case, so
        // "yes" becomes false.
        for (FestTabArgs festArgs : tab.args) {
            if (festArgs.type.equals("string")) {
                args.putString(festArgs.key, festArgs.value);
            } else if (festArgs.type.equals("int")) {
                args.putInt(festArgs.key, Integer.parseInt(festArgs.value));
            } else if (festArgs.type.equals("long")) {
                args.putLong(festArgs.key, Long.parseLong(festArgs.value));
            } else if (festArgs.type.equals("long_array")) {
                args.putLongArray(festArgs.key, Utils.convertStringToLongArray(festArgs.value));
            } else if (festArgs.type.equals("boolean")) {
                args.putBoolean(festArgs.key, Boolean.valueOf(festArgs.value));
            }
        }

        return args;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public void onClickLineup() {
        SimpleFragmentPagerAdapter adapter = (SimpleFragmentPagerAdapter)getPagerAdapter();
        // Finds the page whose name matches the LINEUP constant's name and selects it.
        int index = adapter.getPosition(AppPreferences.LineupTab.LINEUP.name());
        setSelectedNavigationIndex(index);
    }

    @Override
    public void onClickGoToMenuItemTab() {
        // The index comes from app preferences, not from this screen's tab list.
        setSelectedNavigationIndex(PreferencesFactory.getActiveAppPreferences().getEatDrinkIndex());
    }

    /** A menu item tab's item opens the detail screen of the vendor that sells it. */
    @Override
    public void onMenuItemClick(long poiId) {
        startActivity(new Intent(this, POIDetailActivity.class).putExtra(POIDetailActivity.EXTRA_POI_ID, poiId));
    }
}
