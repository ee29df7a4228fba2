package com.bridania.master.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;

import app.web.DeezerWebLoadListener;

import java.net.URISyntaxException;

public class DeezerWebFragment extends BaseFragment {
    public static final String ARG_WEBVIEW_URL = "webview_url";
    public static final String ARG_USE_WIDE_VIEW = "use_wide_view";
    public static final String ARG_USE_INIT_ZOOM = "set_init_zoom";
    public static final String ARG_USE_ZOOM_CONTROLS = "zoom_controls";
    public static final String ARG_SHOW_PROGRESS = "show_progress";

    public WebView mWebview;
    public String url;
    public String lastError;

    public View customView;
    public FrameLayout customViewContainer;
    public ProgressBar progressBar;
    public LinearLayout noConnectionLayout;

    public static Bundle createArguments(String title, String url, boolean showProgressSpinner) {
        final Bundle args = new Bundle();
        // Only the URL and progress flag are stored. onViewCreated then uses its defaults for the
        // missing keys: true for wide view, false for zoom controls.
        args.putString(ARG_WEBVIEW_URL, url);
        args.putBoolean(ARG_SHOW_PROGRESS, showProgressSpinner);
        return args;
    }

    public static DeezerWebFragment newInstance(String title, String url, boolean showProgressSpinner) {
        final DeezerWebFragment frag = new DeezerWebFragment();
        frag.setArguments(createArguments(title, url, showProgressSpinner));
        return frag;
    }

    public static DeezerWebFragment newInstance(String title, String url, boolean showProgressSpinner, boolean showZoom) {
        DeezerWebFragment frag = newInstance(title, url, showProgressSpinner);
        // This adds the zoom flag to the bundle already set as arguments. It must happen before
        // the fragment is attached, as the activities do.
        frag.getArguments().putBoolean(DeezerWebFragment.ARG_USE_ZOOM_CONTROLS, showZoom);
        return frag;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Automatic tracking is off, because the hosting activities log a screen view containing
        // the URL themselves.
        return false;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The sponsor item appears only when the active app preferences ask for it.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // This call enables onCreateOptionsMenu for the fragment.
        setHasOptionsMenu(true);

        final View v = inflater.inflate(R.layout.default_base_web_activity, container, false);
        return v;
    }

    /**
     * onViewCreated passes a null dialog, so the base dismissal is skipped and progress is shown
     * through progressBar instead.
     */
    public BaseWebViewClient getWebViewClient(Context ctx, ProgressDialog pd){
        return new BaseWebViewClient(ctx, pd){
            @Override
            public void onLoadResource(final WebView view, final String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // progressBar is assigned in onViewCreated before this client is installed, so it
                // is set by the time any page finishes.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page start hides the offline panel, so a retry that loads successfully
                // clears it.
                noConnectionLayout.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                lastError = failingUrl;
                // The blank page covers the WebView's own error page. onBackPressed treats
                // about:blank as the point where back leaves the fragment.
                mWebview.loadUrl("about:blank");
                noConnectionLayout.setVisibility(View.VISIBLE);

                if(mWebview.canGoBack()){
                    mWebview.goBack();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if(url != null && url.startsWith("deezer://"))
                {
                    boolean enabled = false;
                    try
                    {
                        if (Utils.isAppInstalled(getContext(), "deezer.android.app"))
                        {
                            // getApplicationInfo throws NameNotFoundException if the package is
                            // missing. The catch below then leaves enabled false, which leads to
                            // the store page.
                            enabled = getContext().getPackageManager().getApplicationInfo("deezer.android.app", 0).enabled;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    if (enabled){
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    }
                    else{
                        try {
                            // A failure to open the store page is swallowed, so the tap simply
                            // does nothing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=deezer.android.app")));
                        }
                        catch (Exception e){

                        }
                    }

                    return true;
                }
                else if(url != null && url.startsWith("market://")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // Without a store app this throws ActivityNotFoundException, which is only
                        // logged. The link is still reported as handled.
                        startActivity(i);
                    }
                    catch (ActivityNotFoundException e){
                        e.printStackTrace();
                    }

                    return true;
                }
                else if (url != null && url.startsWith("intent://"))
                {
                    try
                    {
                        Context context = view.getContext();
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                        if (intent != null)
                        {
                            // The intent is limited to browsable activities, cleared of an
                            // explicit component and selector, and stripped of URI permission
                            // grant flags. A web page therefore cannot pick the target component
                            // or pass permission grants.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                            view.stopLoading();

                            PackageManager packageManager = context.getPackageManager();
                            // MATCH_DEFAULT_ONLY resolves only activities that would accept an
                            // implicit launch. A null result means no app can take the intent.
                            ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            if(info != null)
                            {
                                context.startActivity(intent);
                            }
                            else
                            {
                                // With no handler, the page's browser_fallback_url extra is loaded
                                // in this view. If it is absent, nothing happens, but the link
                                // still counts as handled.
                                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                if (fallbackUrl != null) {
                                    view.loadUrl(fallbackUrl);
                                }
                            }

                            return true;
                        }
                    }
                    catch (URISyntaxException e)
                    {
                        e.printStackTrace();
                    }

                    // A malformed intent URL, or a parse that yields no intent, returns false. The
                    // WebView then attempts the load itself.
                    return false;
                }
                // Every other link is loaded in place by the base client.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    public void onDestroy() {
        // This relies on onViewCreated having run. mWebview is only assigned there.
        mWebview.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        mWebview.onPause();
        // pauseTimers acts on every WebView in the process, so it is paired with resumeTimers in
        // onResume.
        mWebview.pauseTimers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebview.onResume();
        mWebview.resumeTimers();
    }



    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Buttons and Views
        mWebview = (WebView) root.findViewById(R.id.default_webview);
        customViewContainer = (FrameLayout)root.findViewById(R.id.view_container);
        progressBar = (ProgressBar)root.findViewById(android.R.id.progress);
        noConnectionLayout = (LinearLayout)root.findViewById(R.id.no_connection_layout);
        FestButton retryButton = root.findViewById(R.id.retry_btn);

        // The URL argument has no default, unlike the flags below.
        url = BundleChecker.getExtraOrThrow(ARG_WEBVIEW_URL, String.class, getArguments());
        boolean shouldShowProgress = BundleChecker.getExtra(ARG_SHOW_PROGRESS, true, getArguments());
        boolean useWideView = BundleChecker.getExtra(ARG_USE_WIDE_VIEW, true, getArguments());
        boolean useZoomControls = BundleChecker.getExtra(ARG_USE_ZOOM_CONTROLS, false, getArguments());

        noConnectionLayout.setVisibility(View.GONE);
        progressBar.setVisibility(shouldShowProgress ? View.VISIBLE : View.GONE);

        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAppCacheEnabled(false);
        // With no cache, each load goes to the network, so an offline load ends in onReceivedError
        // and the offline panel.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setUseWideViewPort(useWideView);
        mWebview.getSettings().setBuiltInZoomControls(false);
        mWebview.getSettings().setDomStorageEnabled(true);
        // This later call sets the final zoom state from the argument, which is false unless the
        // four-argument newInstance set it.
        mWebview.getSettings().setBuiltInZoomControls(useZoomControls);
        // The client must be set before loadUrl so the first page already goes through the scheme
        // handling above.
        mWebview.setWebViewClient(getWebViewClient(this.getActivity(), null));

        String agentString =  "Mozilla/5.0 (iPhone; CPU iPhone OS 13_6 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) CriOS/83.0.4147.71 Mobile/15E148 Safari/604.1";
        // Every request sends this fixed user-agent string instead of the WebView default.
        mWebview.getSettings().setUserAgentString(agentString);

        mWebview.setWebChromeClient(new DeezerChromeClient());
        mWebview.loadUrl(url);
        // The retry button's listener receives this fragment.
        retryButton.setOnClickListener(new DeezerWebLoadListener(this));
    }

    /**
     * Go back in history
     * @return false if we should fall back
     */
    public boolean onBackPressed() {
        // A snapshot of the history is taken to read the current entry.
        WebBackForwardList history = mWebview.copyBackForwardList();
        WebHistoryItem item = history.getCurrentItem();

        // When the current entry is the blank page loaded after an error, back is not consumed.
        // The activity handles it instead of stepping into the failed history.
        if(item != null && item.getUrl().equals("about:blank")){
            return false;
        }
        else if(mWebview.canGoBack()){
            mWebview.goBack();
            return true;
        }
        else{
            return false;
        }
    }

    public class DeezerChromeClient extends WebChromeClient {
        @Override
        public void onHideCustomView() {
            // Calls arriving when no custom view is shown are ignored.
            if (customView == null)
                return;

            customViewContainer.removeAllViews();
            customViewContainer.setVisibility(View.GONE);
            mWebview.setVisibility(View.VISIBLE);

            customView = null;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is forwarded only while the fragment is attached to an activity.
            if(getActivity() != null){
                getActivity().setProgress(newProgress * 1000);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title){
            super.onReceivedTitle(view, title);

            // The page title is applied only when the host is a WebActivity whose title is still
            // empty, for example one started with no title extra.
            if(getActivity() != null && getActivity() instanceof  WebActivity &&
                    (getActivity().getTitle() == null || getActivity().getTitle().toString().equals("")) ) {
                getActivity().setTitle(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                // A second custom view is rejected by telling its callback it was hidden, so only
                // one is shown at a time.
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            // The custom view takes the WebView's place on screen until onHideCustomView swaps
            // them back.
            customViewContainer.addView(view);
            customViewContainer.setVisibility(View.VISIBLE);
            mWebview.setVisibility(View.GONE);
        }
    }
}
