/*
 * Retry handler for the web fragment's no-connection layout: a click reloads the fragment's url in
 * its WebView and hides the layout.
 */
package app.web;

import android.view.View;

import com.bridania.master.web.WebFragment;

public final class WebLoadListener implements View.OnClickListener {
    public final WebFragment fragment;

    public WebLoadListener(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.mWebview.loadUrl(this.fragment.url);
        // The layout is hidden at once, because loadUrl returns before the page has finished
        // loading.
        this.fragment.noConnectionLayout.setVisibility(View.GONE);
    }
}
