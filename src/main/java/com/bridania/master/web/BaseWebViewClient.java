/*
 * Routes every link back into the same WebView. When a page finishes it dismisses an optional
 * progress dialog and passes the URL to an optional callback. Any page with an SSL error is
 * cancelled.
 */
package com.bridania.master.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient
{
    public ProgressDialog progressDialog;

    public WebViewClientCallback inArticleCallback;

    public BaseWebViewClient(Context ctx, ProgressDialog pd)
    {
        // The callback is left null, so onPageFinished only handles the dialog.
        this(pd, null);
    }

    public BaseWebViewClient(ProgressDialog pd, WebViewClientCallback callback)
    {
        this.progressDialog = pd;
        this.inArticleCallback = callback;
    }

    public void onLoadResource(WebView view, final String url)
    {
        super.onLoadResource(view, url);
    }

    public boolean shouldOverrideUrlLoading(final WebView view, final String url)
    {
        // Returning true after loading the URL here keeps the navigation in this view, so the
        // system does not offer the link to another app.
        view.loadUrl(url);
        return true;
    }

    public void onPageFinished(WebView view, final String url)
    {
        // The dialog may be null, as DeezerWebFragment passes, and it is dismissed only while it
        // is visible.
        if (this.progressDialog != null && this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }

        if (inArticleCallback != null)
        {
            inArticleCallback.onPageFinished(url);
        }

        super.onPageFinished(view, url);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // Cancelling the handler stops the load, so a page with a certificate error is never
        // shown.
        handler.cancel();
    }

    public interface WebViewClientCallback
    {
        void onPageFinished(String url);
    }
}
