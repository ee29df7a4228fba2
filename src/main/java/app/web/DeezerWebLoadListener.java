/*
 * Retry handler for the web fragment's no-connection layout: a click reloads the fragment's url in
 * its WebView and hides that layout.
 */
package app.web;

import android.view.View;

import com.bridania.master.web.DeezerWebFragment;

public final class DeezerWebLoadListener implements View.OnClickListener {
    public final DeezerWebFragment fragment;

    public DeezerWebLoadListener(DeezerWebFragment deezerWebFragment) {
        this.fragment = deezerWebFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.mWebview.loadUrl(this.fragment.url);
        // loadUrl returns before the page has loaded, so the layout is hidden right away, before
        // the result is known.
        this.fragment.noConnectionLayout.setVisibility(View.GONE);
    }
}
