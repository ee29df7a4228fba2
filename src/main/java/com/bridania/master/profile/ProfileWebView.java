/*
 * WebView that, after every draw, reports its current width and height to an optional Callback, so
 * a listener can follow its size as content renders. The callback is set or cleared through
 * setCallback and removeCallback.
 */
package com.bridania.master.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ProfileWebView extends WebView {
    public Callback callback;

    public ProfileWebView(final Context context) {
        super(context);
    }

    public ProfileWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Copied to a local first so that a removeCallback call between the null check and the
        // call cannot lead to a null dereference.
        Callback callback = this.callback;
        if(callback != null) {
            callback.reportSizeOnDraw(ProfileWebView.this, getWidth(), getHeight());
        }
    }

    public void removeCallback() {
        this.callback = null;
    }

    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void reportSizeOnDraw(View webView, int width, int height);
    }
}
