/*
 * A ScrollView that forwards every change of scroll position to one optional listener, passing
 * itself along with the new and old offsets.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {
    public OnScrollChangedListener scrollListener;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Calls super first, so the ScrollView's own handling runs before the listener sees the
        // change.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Holds a single listener. Setting another replaces it, and null stops notifications.
     */
    public void setOnScrollChangedListener(OnScrollChangedListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface OnScrollChangedListener {
        public void onScrollChanged(ScrollView scrollView, int l, int t, int oldl, int oldt);
    }
}
