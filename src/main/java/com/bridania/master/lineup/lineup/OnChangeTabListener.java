/*
 * Callback that receives the position of the newly selected tab.
 */
package com.bridania.master.lineup.lineup;

public interface OnChangeTabListener {
    void onTabChange(int position);
}
