package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestButton;

import app.web.WebLoadListener;

/**
 * Shows one web page, given by URL in the arguments, with a progress bar and a retry screen on
 * load errors. Hosted by WebActivity and by the web tabs of the news and social screen.
 */
public class WebFragment extends BaseFragment {
    public static final String ARG_WEBVIEW_URL = "webview_url";
    public static final String ARG_USE_WIDE_VIEW = "use_wide_view";
    public static final String ARG_USE_INIT_ZOOM = "set_init_zoom";
    public static final String ARG_USE_ZOOM_CONTROLS = "zoom_controls";
    public static final String ARG_SHOW_PROGRESS = "show_progress";

    public WebView mWebview;
    public String url;
    public ProgressBar progressBar;
    public LinearLayout noConnectionLayout;

    /**
     * Only the URL and progress flag are stored; wide view and initial zoom default to true and
     * zoom controls to false when read.
     */
    public static Bundle createArguments(String title, String url, boolean showProgressSpinner) {
        final Bundle args = new Bundle();
        args.putString(ARG_WEBVIEW_URL, url);
        args.putBoolean(ARG_SHOW_PROGRESS, showProgressSpinner);
        return args;
    }

    public static WebFragment newInstance(String title, String url, boolean showProgressSpinner) {
        final WebFragment frag = new WebFragment();
        frag.setArguments(createArguments(title, url, showProgressSpinner));
        return frag;
    }

    public static WebFragment newInstance(String title, String url, boolean showProgressSpinner, boolean showZoom) {
        WebFragment frag = newInstance(title, url, showProgressSpinner);
        // getArguments is the bundle set just above, so the flag joins it.
        frag.getArguments().putBoolean(ARG_USE_ZOOM_CONTROLS, showZoom);
        return frag;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.default_base_web_activity, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        mWebview = (WebView) root.findViewById(R.id.default_webview);
        progressBar = (ProgressBar) root.findViewById(android.R.id.progress);
        noConnectionLayout = (LinearLayout) root.findViewById(R.id.no_connection_layout);
        FestButton retryButton = root.findViewById(R.id.retry_btn);

        // Unlike the flags below, the URL is read with no fallback value.
        url = BundleChecker.getExtraOrThrow(ARG_WEBVIEW_URL, String.class, getArguments());
        boolean shouldShowProgress = BundleChecker.getExtra(ARG_SHOW_PROGRESS, true, getArguments());
        boolean useWideView = BundleChecker.getExtra(ARG_USE_WIDE_VIEW, true, getArguments());
        boolean useInitZoom = BundleChecker.getExtra(ARG_USE_INIT_ZOOM, true, getArguments());
        boolean useZoomControls = BundleChecker.getExtra(ARG_USE_ZOOM_CONTROLS, false, getArguments());

        noConnectionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(shouldShowProgress ? View.VISIBLE : View.GONE);

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setUseWideViewPort(useWideView);
        mWebview.getSettings().setLoadWithOverviewMode(useInitZoom);
        mWebview.getSettings().setBuiltInZoomControls(useZoomControls);
        mWebview.setWebViewClient(new BaseWebViewClient(getActivity(), null) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The about:blank loaded on error also starts a page; skipping it keeps the retry
                // screen onReceivedError has just shown.
                if (!"about:blank".equals(url)) {
                    noConnectionLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finish, the blank page included; nothing in this class shows the
                // bar again, even on retry.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The blank page replaces the WebView error page so only the retry layout shows
                // the failure.
                mWebview.loadUrl("about:blank");
                noConnectionLayout.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Inside WebActivity the page title fills in only when no title was given.
                if (getActivity() instanceof WebActivity
                        && (getActivity().getTitle() == null || getActivity().getTitle().toString().equals(""))) {
                    getActivity().setTitle(title);
                }
            }
        });
        mWebview.loadUrl(url);
        retryButton.setOnClickListener(new WebLoadListener(this));
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment and resumed after it, mirroring the lifecycle
        // order.
        mWebview.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.onResume();
    }

    @Override
    public void onDestroyView() {
        // Destroyed with the view hierarchy it belongs to; the field still points at it
        // afterwards.
        mWebview.destroy();
        super.onDestroyView();
    }

    /**
     * Goes back in the page history.
     * @return false when there is no page to go back to
     */
    public boolean onBackPressed() {
        // The host must call this; false tells it to handle back itself.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return false;
    }
}
