/*
 * Callback a grid view uses to report a click with its sportId value.
 */
package com.bridania.master.interfaces;

public interface OnClickGridViewCallback {
    public void onClickGridView(int sportId);
}
