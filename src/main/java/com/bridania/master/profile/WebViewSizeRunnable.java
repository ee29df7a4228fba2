/*
 * Sizes the profile web view once it has a real height. On the first such run, content taller than
 * 315 is clipped to 315 and the expand toggle is shown, while shorter content wraps and the toggle
 * is hidden. The fragment's hasLoaded flag makes later runs skip the sizing, but every run with a
 * positive height still reveals the layout.
 */
package com.bridania.master.profile;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class WebViewSizeRunnable implements Runnable {
    public final WebViewLayoutListener listener;

    public WebViewSizeRunnable(WebViewLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        int height = listener.fragment.openWebview.getHeight();
        // A height of zero means the view has not been measured yet; returning leaves hasLoaded
        // false, so a later layout pass tries again.
        if(height <= 0) {
            return;
        }

        if (!listener.fragment.hasLoaded) {
            listener.fragment.hasLoaded = true;
            // Collapse tall content and offer an expand toggle
            if (height > 315) {
                listener.fragment.openWebview.getLayoutParams().height = 315;
                WebView openWebview = listener.fragment.openWebview;
                // The layout params are changed in place, so setLayoutParams is called again to
                // request a new layout with the new height.
                openWebview.setLayoutParams(openWebview.getLayoutParams());
                listener.fragment.expand = true;
                listener.fragment.openCloseText.setText(listener.expandText);
                listener.fragment.openCloseText.setVisibility(View.VISIBLE);
                listener.fragment.openCloseTextContainer.setClickable(true);
            } else {
                listener.fragment.openWebview.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                WebView openWebview = listener.fragment.openWebview;
                openWebview.setLayoutParams(openWebview.getLayoutParams());
                listener.fragment.expand = false;
                listener.fragment.openCloseText.setVisibility(View.GONE);
                listener.fragment.openCloseTextContainer.setClickable(false);
            }
        }

        listener.layout.setVisibility(View.VISIBLE);
    }
}
