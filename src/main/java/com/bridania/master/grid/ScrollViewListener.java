/*
 * Receives scroll changes, with one overload per scroll view class so vertical and horizontal
 * sources stay distinct.
 */
package com.bridania.master.grid;

public interface ScrollViewListener {
    void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldx, int oldy);

    void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldx, int oldy);
}
