package com.bridania.master.festtab;

import java.util.List;

/**
 *  Model class for a FestTabActivity Screen
 */
public class FestTabScreen {
    /**
     * Filled by FestTabParser from a tab JSON file.
     */
    public String title;
    /**
     * Zero-based index of the tab selected first.
     */
    public int defaultTab;
    public List<FestTab> festTabs;
}
