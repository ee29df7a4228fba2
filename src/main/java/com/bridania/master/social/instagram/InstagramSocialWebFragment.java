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

import app.social.instagram.InstagramSocialKeyListener;
import app.social.instagram.InstagramSocialWebViewClient;

/**
 * Same web-view approach as the news fragment, but loads the separate Instagram social URL and
 * uses its own key listener and client.
 */
public class InstagramSocialWebFragment extends SocialFeedFragment {
	
	public WebView webView;

    public static final String TAG = InstagramSocialWebFragment.class.getSimpleName();

    public InstagramSocialWebFragment() {}

	/**
	 * True only if the web view had history to go back through; false leaves back handling to the
	 * caller.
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

		webView = (WebView) getView().findViewById(R.id.webview);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setOnKeyListener(new InstagramSocialKeyListener(this));

        webView.setWebViewClient(new InstagramSocialWebViewClient(this));

        //Remove the connect view since we don't need it for Web view
        View connectView = getView().findViewById(R.id.connect_LinearLayout);

        // The connect layout may not exist in this layout; when it does, it is detached from its
        // parent.
        if(connectView != null) {
            ViewGroup parent = (ViewGroup) connectView.getParent();
            parent.removeView(connectView);
        }

        //Hide the list view, only the web view is shown
        final View listView = getView().findViewById(android.R.id.list);

        if(listView != null) {
            listView.setVisibility(View.GONE);
        }

        // Unlike the news fragment, the progress indicator set above is never turned off here.
        final String instagramUrl = PreferencesFactory.getActiveSocialPreferences().getInstagramSocialUrl();
		webView.loadUrl(instagramUrl);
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
