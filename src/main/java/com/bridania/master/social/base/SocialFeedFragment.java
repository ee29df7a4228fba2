/*
 * Base fragment that shows one of three states in a single layout: a landing connect prompt, a web
 * view or a list. setViewState stores the state and calls updateViewForState, and onResume applies
 * the stored state again. Each state's views come from a ViewStub that is inflated the first time
 * that state is shown; later calls only change visibility and reload content. Showing the web or
 * list state removes the landing view from the hierarchy. Subclasses supply the connect text and
 * layout, the connect action, the list adapter and the web view loading, and can build web content
 * from a raw HTML template with readTimelineHtml.
 */
package com.bridania.master.social.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ClickSpan;

import app.social.feed.SocialFeedCancelListener;
import app.social.feed.SocialFeedChromeClient;
import app.social.feed.SocialFeedRefreshListener;
import app.social.feed.SocialFeedWebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public abstract class SocialFeedFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The starting state is LANDING; the code below changes it only through setViewState.
     */
    public ViewState viewState = ViewState.LANDING;
    /**
     * Stays null until the list stub is first inflated in the LISTVIEW state.
     */
    public SwipeRefreshLayout srl;
    /**
     * Assigned in onViewCreated, so setProgressShowing must not run before the view exists.
     */
    public ProgressBar progressBar;

    public enum ViewState {
        LISTVIEW, WEBVIEW, LANDING
    }

    public abstract CharSequence getConnectText();

    public abstract void setListAdapter(ListView listView, final boolean isConnected, SwipeRefreshLayout swipeRefreshLayout);

    public abstract int getConnectLayoutResId();

    public abstract void loadWebViewUrl(WebView webview);

    public abstract void onClickConnect();

    public ViewState getViewState() {
        return this.viewState;
    }

    /**
     * Moves to the web view state, which inflates or shows the web view and loads its URL.
     */
    public void onCancelClicked() {
        setViewState(ViewState.WEBVIEW);
    }

    public void setProgressShowing(final boolean showing) {
        progressBar.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    /**
     * The connect button is registered for this callback when the landing layout is inflated; all
     * other ids go to the base class.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.connect_Button) {
            onClickConnect();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_fragment, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the state again on each resume, which reloads the web URL or sets the list
        // adapter again even if nothing changed.
        updateViewForState();
    }

    @Override
    public void onViewCreated(View rootView, Bundle b) {
        super.onViewCreated(rootView, b);

        progressBar = (ProgressBar) rootView.findViewById(android.R.id.progress);
    }

    /**
     * The state is stored before the update because updateViewForState reads it through
     * getViewState. getView() must already be non-null.
     */
    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        updateViewForState();
    }

    public final void updateViewForState() {
        switch (getViewState()) {
            case WEBVIEW: {
                WebView webView;

                // A non-null stub means this is the first time the web view is shown. After
                // inflation the stub leaves the hierarchy, and the else branch finds the web view
                // directly.
                ViewStub webViewStub = (ViewStub) getView().findViewById(R.id.webview_stub);
                if (webViewStub != null) {

                    // The chrome client, web view client and JavaScript setting are applied only
                    // here, once per inflated web view.
                    FrameLayout fl = (FrameLayout) webViewStub.inflate();
                    webView = (WebView) fl.findViewById(R.id.webview);
                    webView.setWebChromeClient(new SocialFeedChromeClient(this));
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new SocialFeedWebViewClient(this));
                    // The landing view is removed instead of hidden, so its connect views cannot
                    // be found or shown again in this view hierarchy.
                    View landing = getView().findViewById(R.id.connect_LinearLayout);
                    if (landing != null) {
                        ViewGroup parent = (ViewGroup) landing.getParent();
                        parent.removeView(landing);
                    }

                    View listView = getView().findViewById(android.R.id.list);
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }

                    setProgressShowing(false);
                }
                else {
                    webView = (WebView) getView().findViewById(R.id.webview);
                    View listView = getView().findViewById(android.R.id.list);
                    if (listView != null) {
                        listView.setVisibility(View.GONE);
                    }
                }

                // Makes the web view visible again if an earlier list state hid it.
                if (webView.getVisibility() == View.GONE) {
                    webView.setVisibility(View.VISIBLE);
                }
                // The URL is loaded on every entry into this state, first or repeated.
                loadWebViewUrl(webView);
                break;
            }

            case LISTVIEW: {
                View connectLinearLayout = getView().findViewById(R.id.connect_LinearLayout);
                if (connectLinearLayout != null) {
                    ViewGroup parent = (ViewGroup) connectLinearLayout.getParent();
                    parent.removeView(connectLinearLayout);
                }

                // Hides the web view if it was inflated earlier, so only the list shows.
                View webviewStubInflated = getView().findViewById(R.id.webview);
                if (webviewStubInflated != null) {
                    webviewStubInflated.setVisibility(View.GONE);
                }

                ViewStub listViewStub = (ViewStub) getView().findViewById(R.id.listview_stub);
                ListView listView;
                if (listViewStub != null) {
                    // The list stub inflates a SwipeRefreshLayout around the list. Item clicks and
                    // pull-to-refresh are wired only on this first inflation.
                    srl = (SwipeRefreshLayout) listViewStub.inflate();
                    listView = (ListView) getView().findViewById(android.R.id.list);
                    listView.setOnItemClickListener(this);
                    srl.setOnRefreshListener(new SocialFeedRefreshListener(this, listView));
                } else {
                    listView = (ListView) getView().findViewById(android.R.id.list);
                }

                if (listView.getVisibility() == View.GONE) {
                    listView.setVisibility(View.VISIBLE);
                }

                if (PreferencesFactory.getActiveAppPreferences().getShowSocialListHeader()) {
                    LayoutInflater inflater = getLayoutInflater(getArguments());
                    View header = inflater.inflate(R.layout.social_list_header, null);
                    // The header count check keeps repeated entries into this state from stacking
                    // duplicate headers. The header is added with no data and is not selectable.
                    if (listView.getHeaderViewsCount() < 1) {
                        listView.addHeaderView(header, null, false);
                    }
                }

                // The adapter is set on each entry with isConnected false and no refresh layout.
                setListAdapter(listView, false, null);
                break;
            }

            case LANDING: {
                ViewStub stub = (ViewStub) getView().findViewById(R.id.connect_stub);
                if (stub != null) {
                    // The stub's layout must be chosen before inflate, so each subclass supplies
                    // its own connect layout.
                    stub.setLayoutResource(getConnectLayoutResId());

                    stub.inflate();
                    TextView connectTextView = (TextView) getView().findViewById(R.id.connect_TextView);
                    connectTextView.setText(getConnectText());

                    // create clickable skip button
                    TextView skipTextView = (TextView) getView().findViewById(R.id.skip_TextView);
                    // LinkMovementMethod is needed for clickable spans in this text to receive
                    // taps.
                    skipTextView.setMovementMethod(LinkMovementMethod.getInstance());
                    String s1 = getString(R.string.media_skip);
                    String s2 = getString(R.string.media_skip);
                    SpannableString ss = new SpannableString(s2);
                    // Both strings come from the same resource, so start is 0 and the two spans
                    // below cover the whole text.
                    int start = TextUtils.indexOf(ss, s1);
                    // The span wraps a SocialFeedCancelListener bound to this fragment.
                    ClickSpan clickSpan = new ClickSpan(new SocialFeedCancelListener(this));
                    ss.setSpan(clickSpan, start, (start + s1.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.skip_text)), start, (start + s1.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    skipTextView.setText(ss, TextView.BufferType.SPANNABLE);

                    // Routes taps on the connect button to this fragment's onClick, which calls
                    // onClickConnect.
                    registerForClickListener(this, new int[]{R.id.connect_Button});
                    setProgressShowing(false);
                }
            }
            break;
        }
    }

    /**
     * Reads the raw resource line by line. readLine drops the line breaks, so the lines are joined
     * with nothing between them. Content starting with "NULL" yields null; anything else is used
     * as a String.format template with Locale.US, so "<p>%s</p>" with "abc" gives "<p>abc</p>".
     * Any literal percent sign in the HTML must be written as %%.
     */
    public String readTimelineHtml(int htmlResId, Object... formatArgs) throws IOException {
        InputStream file = getResources().openRawResource(htmlResId);
        BufferedReader r = new BufferedReader(new InputStreamReader(file));
        StringBuilder total = new StringBuilder();
        try {
            String s;
            while ((s = r.readLine()) != null) {
                total.append(s);
            }
        } finally {
            r.close();
            file.close();
        }

        String htmlData = total.toString();
        if (htmlData.startsWith("NULL")) {
            return null;
        }

        return String.format(Locale.US, htmlData, formatArgs);
    }
}
