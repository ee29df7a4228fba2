package com.bridania.master.social.instagram;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialFeedFragment;

import app.social.instagram.InstagramNewsKeyListener;
import app.social.instagram.InstagramNewsWebViewClient;

/**
 * Shows the active app's Instagram news page in a web view instead of the list-based social feed
 * the base class provides.
 */
public class InstagramNewsWebFragment extends SocialFeedFragment {

	public WebView webView;
	
    public InstagramNewsWebFragment() {}

	/**
	 * Returns true only when the web view stepped back in its own history, so the caller can fall
	 * back to default back handling otherwise.
	 */
	public boolean goBack() {

		boolean handled = false;

		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		}

		return handled;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

        setViewState(ViewState.WEBVIEW);
        setProgressShowing(true);

		// Uses getView(), which is the view passed in here, so this must stay after
		// super.onViewCreated.
		webView = (WebView) getView().findViewById(R.id.webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnKeyListener(new InstagramNewsKeyListener(this));
        webView.setWebViewClient(new InstagramNewsWebViewClient(this));

        //Remove the connect view since we don't need it for Web view
        View connectView = getView().findViewById(R.id.connect_LinearLayout);

        // The connect layout may be absent from the inflated view; removing it takes it out of the
        // layout entirely rather than just hiding it.
        if(connectView != null) {
            ViewGroup parent = (ViewGroup) connectView.getParent();
            parent.removeView(connectView);
        }

        //Hide the list view, only the web view is shown
        final View listView = getView().findViewById(android.R.id.list);

        if(listView != null) {
            listView.setVisibility(View.GONE);
        }

        // Progress is cleared before the page starts loading, so it does not track page load time.
        setProgressShowing(false);

        webView.loadUrl(PreferencesFactory.getActiveSocialPreferences().getInstagramUrl());
    }

    @Override
    public void setListAdapter(ListView listView, boolean scrollThumb, SwipeRefreshLayout swipeLayout) {
        //Not implemented
    }

    @Override
    public int getConnectLayoutResId() {
        return 0;
    }

    @Override
    public CharSequence getConnectText() {
        return null;
    }

    @Override
    public void onClickConnect() {

    }

    @Override
    public void loadWebViewUrl(WebView webview) {

    }
}
