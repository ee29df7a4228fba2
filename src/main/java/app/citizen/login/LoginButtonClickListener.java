/*
 * Click handler that reloads the web view from a URL held by the login fragment and hides the
 * fragment's no-connection layout.
 */
package app.citizen.login;

import android.view.View;
import android.webkit.WebView;

import com.bridania.citizen.screens.CitizenLoginFragment;

public final class LoginButtonClickListener implements View.OnClickListener {
    public final CitizenLoginFragment fragment;
    public final WebView webView;

    public LoginButtonClickListener(CitizenLoginFragment citizenLoginFragment, WebView webView) {
        this.fragment = citizenLoginFragment;
        this.webView = webView;
    }

    @Override
    public final void onClick(View view) {
        // The URL is read from the fragment's errorDescription field at click time, not at
        // construction.
        this.webView.loadUrl(this.fragment.errorDescription);
        // GONE takes the layout out of the view hierarchy's layout as well as hiding it.
        this.fragment.noConnectionLayout.setVisibility(View.GONE);
    }
}
