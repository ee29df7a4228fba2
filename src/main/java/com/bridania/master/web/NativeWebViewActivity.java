/*
 * Logs an analytics view event, then opens the url extra in a Custom Tab colored with the app's
 * main color. The activity finishes right after the launch, so only the tab remains and this
 * screen is not left behind it.
 */
package com.bridania.master.web;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;

public class NativeWebViewActivity extends BaseActivity {

    /**
     * This extra key is "url", not the "webview_url" key the WebView activities read.
     */
    public static final String URL = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livechat_activity);

        Bundle params;
        params = new Bundle();
        params.putString(this.getString(R.string.analytics_param_key_category), // Analytics Code
                this.getString(R.string.analytics_param_value_native_web_view));
        AnalyticsManagerVersion4.trackEvent(this, this.getString(R.string.analytics_event_view), params);

        String url = getIntent().getStringExtra(URL);

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(getResources().getColor(R.color.main_fest_color));
        CustomTabsIntent customTabsIntent = builder.build();

        customTabsIntent.launchUrl(this, Uri.parse(url));
        // The tab runs as its own activity, so finishing here does not close it.
        finish();
    }
}
