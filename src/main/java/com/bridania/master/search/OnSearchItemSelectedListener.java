/*
 * Passes a search string chosen from a list; SearchActivity implements it.
 */
package com.bridania.master.search;

public interface OnSearchItemSelectedListener {

    void onItemSelected(String query);
}
