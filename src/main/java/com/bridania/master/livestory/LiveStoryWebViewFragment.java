/*
 * Shows the live story page in a WebView, with overlays for a lost connection and for missing
 * location or Bluetooth. onViewCreated binds the views, sets up cookies, the user agent,
 * JavaScript, DOM storage and caching, wires the buttons and starts loading through
 * checkConnectionAndLoad. loadLiveStoryUrl adds the device id and user token to the configured URL
 * and stores the result, and that stored value later lets an offline start still load. The web
 * client turns share links and Facebook login links into native actions. updatePermissionViews
 * refreshes the overlays on resume, after a permission result and once Bluetooth turns on.
 */
package com.bridania.master.livestory;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.web.BaseWebViewClient;

public class LiveStoryWebViewFragment extends DialogFragment {

    /**
     * Bound in onViewCreated; onBackPressed, the client callbacks and updatePermissionViews read
     * these views, so those methods rely on the views being created.
     */
    public WebView webView;
    public LinearLayout noConnectionLayout, exitButtonLayout, locationLayout, bluetoothLayout;
    public LinearLayout errorContainer;

    public static final int DEFAULT_VALUE = 0;

    /**
     * The host activity calls this on back; true means the press went to the web history.
     */
    public boolean onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(R.layout.livestory_webview_layout)
                .create();
        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sponsor_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setStyle(STYLE_NORMAL, R.style.timeline_landing_dialog);
        View v = inflater.inflate(R.layout.livestory_webview_layout, container, false);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is refreshed.
        if (grantResults.length > 0) {
            switch (requestCode) {

                // location permission request
                case PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS:
                    // Every outcome redraws the overlays, whatever the user chose.
                    PermissionsManager.handleLocationPermissionsResults(getContext(), permissions, grantResults, new PermissionsManager.OnLocationPermissionsResultsCallback() {

                        @Override
                        public void onAccepted() {
                            updatePermissionViews();
                        }

                        @Override
                        public void onCanceled() {
                            updatePermissionViews();
                        }

                        @Override
                        public void onDenied() {
                            updatePermissionViews();
                        }
                    });

                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redrawn on each resume, so a location setting changed in the system settings screen
        // (opened from locationLayout) shows when the user returns.
        updatePermissionViews();

        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // getDialog returns null when no dialog is shown, as when LiveStoryActivity puts this
        // fragment in a container; then the resize is skipped.
        if (d != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    public Toolbar timelineToolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FacebookFragment.getInstance(getFragmentManager());

        onCreateDialog(savedInstanceState);
        setHasOptionsMenu(true);
        webView = view.findViewById(R.id.webview);
        exitButtonLayout = view.findViewById(R.id.exit_btn_layout);
        noConnectionLayout = view.findViewById(R.id.no_connection_layout);
        FestButton retryButton = view.findViewById(R.id.retry_btn);
        errorContainer = view.findViewById(R.id.error_container);
        bluetoothLayout = view.findViewById(R.id.bluetooth_layout);
        locationLayout = view.findViewById(R.id.location_layout);
        timelineToolbar = view.findViewById(R.id.timeline_toolbar);

        // The web view starts visible with the error screen hidden. onReceivedError hides the web
        // view, and checkConnectionAndLoad shows it again when it loads the page.
        webView.setVisibility(View.VISIBLE);
        noConnectionLayout.setVisibility(View.GONE);

        // Cookies are accepted so the page's session survives between loads in the WebView.
        CookieManager cookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(getContext());
        cookieManager.setAcceptCookie(true);

        // Replaces the default user agent with this fixed string for every request.
        String user_agent = "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Chrome/4.0 Mobile Safari/534.30";
        webView.getSettings().setUserAgentString(user_agent);
        webView.getSettings().setBuiltInZoomControls(false);

        // No progress dialog is passed, so the client gets null for it.
        WebViewClient webViewClient = getWebViewClient(getActivity(), null);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setAppCachePath(getActivity().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The cache mode is chosen once, here. Offline, cached responses are used even when stale,
        // which lets checkConnectionAndLoad load a page offline.
        if (Utils.hasNetwork(getContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        exitButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Without Bluetooth, or when the request is refused, there is nothing to wait for.
                if (bluetoothAdapter == null || !bluetoothAdapter.enable()) {
                    return;
                }
                //Hack because bluetooth doesn't turn on immediately
                // The state is checked again every 100 ms while the screen is there, so the UI
                // thread is never blocked.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops polling once the fragment is detached, so no later tick touches
                        // views of a removed fragment.
                        if (!isAdded()) {
                            return;
                        }
                        // Example: if Bluetooth reports on after about 300 ms, the checks at 100
                        // and 200 ms repost and the 300 ms check redraws the overlays.
                        if (Utils.hasBluetoothOn()) {
                            updatePermissionViews();
                        } else {
                            handler.postDelayed(this, 100);
                        }
                    }
                }, 100);
            }
        });

        checkConnectionAndLoad();

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location services come first: with them off the system settings open; with them
                // on but permission missing, the permission is requested; with both in place a
                // click does nothing.
                if (!isLocationEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } else if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
                    requestLocationPermission();
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                checkConnectionAndLoad();
            }
        });

        timelineToolbar.setVisibility(View.GONE);

    }

    /**
     * Reports location as enabled when the allowed-providers secure setting lists any provider,
     * that is, when the string is non-empty.
     */
    public final boolean isLocationEnabled() {
        String locationProviders = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        if (!locationProviders.isEmpty()) {
            return true;
        }

        return false;
    }

    public void requestLocationPermission() {
        if (!PermissionsManager.areLocationPermissionsGranted(getContext())) {
            // Requesting through the fragment sends the answer to this fragment's
            // onRequestPermissionsResult.
            this.requestPermissions(
                    PermissionsManager.getRequestableLocationPermissions(getContext()),
                    PermissionsManager.REQUEST_CODE_LOCATION_PERMISSIONS);
        }
    }

    public BaseWebViewClient getWebViewClient(final Context context, final ProgressDialog progressDialog) {
        return new BaseWebViewClient(context, progressDialog) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished load hides the no-connection screen; showing the web view again is
                // left to checkConnectionAndLoad.
                noConnectionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error swaps the page for the no-connection screen, from which retry
                // calls checkConnectionAndLoad.
                webView.setVisibility(View.GONE);
                noConnectionLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A share link never navigates: its share_message and share_url query values are
                // joined with a space, so "Hi" and the link become "Hi" followed by the link, and
                // sent to a text share chooser.
                if (url.contains("share_message")) {
                    Uri uri = Uri.parse(url);
                    String shareMessage = uri.getQueryParameter("share_message");
                    String shareUrl = uri.getQueryParameter("share_url");
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String content = shareMessage + " " + shareUrl;
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
                    return true;
                } else if (url.contains("timeline-facebook-login")) {
                    FacebookFragment facebookFragment = FacebookFragment.getInstance(getFragmentManager());
                    facebookFragment.loginWithCallback(new FacebookFragment.FacebookCallbackListener() {

                        @Override
                        public void onFinished() {
                            loadLiveStoryUrl();
                        }

                        @Override
                        public void onCanceled() {

                        }

                        @Override
                        public void onError() {

                        }
                    });

                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        };
    }

    public final void updatePermissionViews() {

        boolean hasAllPermissions;

        boolean hasLocationPermissions = PermissionsManager.areLocationPermissionsGranted(getContext());
        boolean hasBluetooth = Utils.hasBluetoothOn();

        // All three conditions must hold to hide the error area. Example: permission granted and
        // location on, but Bluetooth off, shows the error area with only the Bluetooth row.
        if (hasLocationPermissions && hasBluetooth && isLocationEnabled()) {
            hasAllPermissions = true;
        } else {
            hasAllPermissions = false;
        }

        if (hasAllPermissions) {
            errorContainer.setVisibility(View.GONE);
        } else {
            errorContainer.setVisibility(View.VISIBLE);
        }

        // The location row covers both a missing permission and location turned off in settings,
        // since one click handler deals with both.
        if (hasLocationPermissions && isLocationEnabled()) {
            locationLayout.setVisibility(View.GONE);
        } else {
            locationLayout.setVisibility(View.VISIBLE);
        }

        if (!hasBluetooth) {
            bluetoothLayout.setVisibility(View.VISIBLE);
        } else {
            bluetoothLayout.setVisibility(View.GONE);
        }
    }

    public final void checkConnectionAndLoad() {
        // The stored URL only records that a page was loaded before; loadLiveStoryUrl always
        // rebuilds the URL from preferences.
        String cachedUrl = PreferencesFactory.getFestUserPreferences().getLivestoryCacheUrl();

        // The no-connection screen shows only when offline and no page was ever loaded; offline
        // with an earlier load, the page loads from cache.
        if (!Utils.hasNetwork(getActivity()) && cachedUrl == null) {
            noConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            noConnectionLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadLiveStoryUrl();
        }
    }

    public final void loadLiveStoryUrl() {
        String url = PreferencesFactory.getActiveAppPreferences().getLiveStoryUrl();
        String deviceId = CitizenManager.getDeviceId();
        String festToken = CitizenManager.getUserToken();

        String deviceIdQueryParam = "?device_id=" + deviceId;
        String festTokenQueryParam = "&fest_token=" + festToken;
        String isNativeQueryParam = "&is_native=true";

        // Example: base URL U, device D and token T give
        // U?device_id=D&fest_token=T&is_native=true.
        url += deviceIdQueryParam + festTokenQueryParam + isNativeQueryParam;

        // Stored so that a later offline start finds a value in checkConnectionAndLoad and tries
        // the cached page.
        PreferencesFactory.getFestUserPreferences().setLiveStoryCacheUrl(url);

        webView.loadUrl(url);
    }
}
