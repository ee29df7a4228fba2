/*
 * Hosts a WebFragment under a toolbar, configured from intent extras: a URL with no default, plus
 * a title, a zoom flag and a menu flag. onCreate enables the drawer only for the SLIDEIN menu mode
 * with the menu flag set. It then reuses the restored fragment after recreation, or builds a new
 * one and adds it, and logs a screen view for the URL. Back presses go to the fragment first and
 * close the activity only when the fragment did not consume them. createIntent targets this class
 * by default, and DeezerWebActivity's createIntent also opens this activity.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;

public class WebActivity extends BaseActivity
{

    public static final String KEY_WEBVIEW_URL = "webview_url";
    public static final String KEY_TITLE_STRING  = "title_string";
    public static final String KEY_SHOW_ZOOM = "show_zoom";
    public static final String KEY_SHOW_MENU = "show_menu";
    public WebFragment webFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_activity_layout);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        Bundle extras = getIntent().getExtras();

        String url = BundleChecker.getExtraOrThrow(KEY_WEBVIEW_URL, String.class, extras);
        String title = BundleChecker.getExtra(KEY_TITLE_STRING, "", extras);
        // The zoom and menu flags default to false, which is what intents from createIntent
        // produce, since it writes neither.
        boolean showZoom = BundleChecker.getExtra(KEY_SHOW_ZOOM, false, extras);
        boolean showMenu = BundleChecker.getExtra(KEY_SHOW_MENU, false, extras);

        if (PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN && showMenu)
        {
            setDrawerAllEnabled(true);
        }
        else
        {
            setDrawerAllEnabled(false);
        }

        setTitle(title);
        // After recreation the restored fragment is reused; otherwise a new one is built and added.
        if (savedInstanceState != null)
        {
            // The container is checked only when recreating. On a fresh start the field is still
            // null.
            webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // restored is true only when the lookup actually found a fragment. An empty container
        // after recreation is treated like a fresh start.
        boolean restored = webFragment != null;
        if (!restored)
        {
            // Both paths request the progress spinner. The zoom path also sets the zoom-controls
            // argument.
            webFragment = showZoom ? getWebFragmentWithZoom(title, url) : getWebFragment(title, url);
        }

        AnalyticsManagerVersion4.trackScreenView(this, "Webview: " + url);

        if (!restored)
        {
            // Skipped for a restored fragment, which the fragment manager has already placed in
            // the container, so adding it again would stack a duplicate.
            addWebFragment();
        }
    }

    @Override
    public void onBackPressed()
    {
        // A true result means the fragment handled the press, typically by stepping back in its
        // history.
        boolean shouldSuperOnBackpressBeCalled = !webFragment.onBackPressed();

        if (shouldSuperOnBackpressBeCalled)
        {
            super.onBackPressed();
        }
    }

    public final void addWebFragment()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // add is used rather than replace, so this must only run while the container is empty.
        transaction.add(R.id.container, webFragment);
        transaction.commit();
    }

    public WebFragment getWebFragment(String title, String url)
    {
        return WebFragment.newInstance(title, url, true);
    }

    public WebFragment getWebFragmentWithZoom(String title, String url)
    {
        return WebFragment.newInstance(title, url, true, true);
    }

    public static Intent createIntent(Context context, String url, String title)
    {
        return createIntent(context, url, title, WebActivity.class);
    }

    public static Intent createIntent(Context context, String url, String title,
                                       Class<?> myclass)
    {
        // Only the URL and title are written. Zoom and menu stay off in the launched activity.
        Intent intent = new Intent(context, myclass);
        intent.putExtra(KEY_WEBVIEW_URL, url);
        intent.putExtra(KEY_TITLE_STRING, title);

        return intent;
    }
}
