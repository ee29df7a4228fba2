/*
 * Global layout listener that, on each layout pass, schedules a WebViewSizeRunnable 100 ms later
 * and hands it the fragment, expand label and layout it holds.
 */
package com.bridania.master.profile;

import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class WebViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final ProfileFragment fragment;
    public final String expandText;
    public final LinearLayout layout;

    public WebViewLayoutListener(ProfileFragment fragment, String expandText,
                          LinearLayout layout) {
        this.fragment = fragment;
        this.expandText = expandText;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        // new Handler() binds to the calling thread's looper, which is the UI thread that delivers
        // layout callbacks.
        new Handler().postDelayed(new WebViewSizeRunnable(this), 100);
    }
}
