/*
 * A ScrollView that reports each scroll position change to one optional ScrollViewListener after
 * the platform's own handling runs. GridViewFragment uses it to keep the stage column and the grid
 * scrolled to the same height. Setting another listener replaces the old one, and null stops the
 * reports.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VertExtScrollView extends ScrollView {

    public ScrollViewListener scrollViewListener = null;

    public VertExtScrollView(Context context) {
        super(context);
    }

    public VertExtScrollView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    public VertExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
