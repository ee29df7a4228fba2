/*
 * WebViewClient for the feed that keeps followed links inside the same WebView. Page-finished and
 * request interception keep their default behaviour.
 */
package app.social.feed;

import android.annotation.TargetApi;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedWebViewClient extends WebViewClient {
    public SocialFeedWebViewClient(SocialFeedFragment fragment) {
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
    }

    @Override
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest(WebView wv, String url) {
        return super.shouldInterceptRequest(wv, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loading the URL here and returning true makes this WebView handle the navigation itself
        // rather than passing the URL to another app.
        webView.loadUrl(url);
        return true;
    }
}
