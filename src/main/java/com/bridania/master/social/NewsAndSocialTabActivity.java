/*
 * Tabbed pager screen that gathers news, notifications, social, FAQ, web and photo pages according
 * to the active app preferences. createAdapter builds one FragmentParams per enabled tab, keyed by
 * that tab's configured sort value, then reads them back in key order into the pager adapter.
 * onCreate installs that adapter before setDefaultTab chooses the opening page from an intent
 * extra. Page-view tracking is handed to spinner fragments themselves, and menu icons are wrapped
 * so they take the action bar text color.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.broadcast.TextHelper;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter.FragmentParams;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppPreferences.SocialTab;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.instagram.InstagramSpinnerFragment;
import com.bridania.master.social.news.NewsAdapter;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.social.news.OfficialNewsFragment;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestStateDrawable;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static com.bridania.master.preferences.AppPreferences.SocialTab.FAQ;
import static com.bridania.master.preferences.AppPreferences.SocialTab.NEWS;
import static com.bridania.master.preferences.AppPreferences.SocialTab.NOTIFICATIONS;
import static com.bridania.master.preferences.AppPreferences.SocialTab.PHOTO;
import static com.bridania.master.preferences.AppPreferences.SocialTab.SOCIAL;
import static com.bridania.master.preferences.AppPreferences.SocialTab.WEBVIEW;

public class NewsAndSocialTabActivity extends PagerActivity {

    /**
     * Read once when the class loads; getTabSort uses this copy, while createAdapter reads the
     * preferences again for its other checks.
     */
    public static final AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
    public SimpleFragmentPagerAdapter mAdapter;
    public SocialSpinnerFragment spinnerFragment;

    /**
     * Holds a SocialTab enum name, which setDefaultTab matches against each tab's name.
     */
    public static final String EXTRA_SELECTED_TAB = "selected_tab";

    public static Intent createIntent(Context context) {
        return new Intent(context, NewsAndSocialTabActivity.class);
    }

    public static Intent createIntentForTab(Context context, SocialTab tab) {
        return createIntent(context)
                .putExtra(EXTRA_SELECTED_TAB, tab.name());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        // Either a logo replaces the title in the action bar, or the plain news title is shown.
        if (PreferencesFactory.getActiveAppPreferences().getShouldShowSocialActionbarLogo()) {
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
                supportActionBar.setDisplayUseLogoEnabled(true);
                supportActionBar.setLogo(R.drawable.social_nav_ic);
            }
        } else {
            setTitle(R.string.news_title);
        }

        // The adapter must be set before setDefaultTab, which looks tab positions up in mAdapter.
        mAdapter = createAdapter();
        setPagerAdapter(mAdapter);

        setDefaultTab();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tabs go into a map keyed by sort value, so two tabs with the same sort value leave only the
     * one put last.
     */
    public SimpleFragmentPagerAdapter createAdapter() {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        ArrayList<FragmentParams> fragmentParams = new ArrayList<>();
        Map<Integer, FragmentParams> sortedParams = new HashMap<>();

        if (appPreferences.includeNotificationsSection()) {
            sortedParams.put(
                    getTabSort(NOTIFICATIONS),
                    new FragmentParams(
                            NotificationsFragment.class,
                            getResources().getString(R.string.notifications_title),
							NOTIFICATIONS.name(),
                            getTabSort(NOTIFICATIONS)
                    )
            );
        }

        // News
        sortedParams.put(
                getTabSort(NEWS),
                new FragmentParams(
                        OfficialNewsFragment.class,
                        getString(R.string.social_title_news),
						NEWS.name(),
                        getTabSort(NEWS)
                )
        );

        // Social
        if (!appPreferences.isSocialDisabledInSocial()) {
            sortedParams.put(
                    getTabSort(SOCIAL),
                    new FragmentParams(
                            SocialLandingFragment.class,
                            getString(R.string.social_title_social),
							SOCIAL.name(),
                            getTabSort(SOCIAL)
                    )
            );
        }

        // The FAQ tab has three forms: a web page when FAQ webview mode is on, otherwise native
        // categories when any FAQs are stored, or a placeholder fragment when none are.
        if (!appPreferences.isFaqDisabledInSocial()) {
            // FAQ native
            if (!appPreferences.isFaqWebview()) {
                if (ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase()).size() > 0) {

                    // Add the filter id to the args bundle if it exists
                    Bundle bundle = new Bundle();
                    // -1 marks a missing extra, so the category filter is passed on only when the
                    // launching intent supplied one.
                    long filterId = (getIntent().getLongExtra("FAQ_CAT_FILTER", -1));
                    if (filterId != -1) {
                        bundle.putLong("FAQ_CAT_FILTER", filterId);
                    }

                    sortedParams.put(
                            getTabSort(FAQ),
                            new FragmentParams(
                                    FaqCategoriesFragment.class,
                                    getString(R.string.social_title_faq),
                                    FAQ.name(),
                                    bundle,
                                    getTabSort(FAQ)
                            )
                    );
                } else {
                    sortedParams.put(
                            getTabSort(FAQ),
                            new FragmentParams(
                                    NothingHereYetFragment.class,
                                    getString(R.string.social_title_faq),
                                    FAQ.name(),
                                    new Bundle(),
                                    getTabSort(FAQ)
                            )
                    );
                }
            } else {
                // FAQ webview
                String faqUrl = PreferencesFactory.getActiveAppPreferences().getFaqWebViewUrl();
                // The FAQ web page is shown without a progress indicator, wide view or initial
                // zoom.
                Bundle bundleWeb = new Bundle();
                bundleWeb.putString("webview_url", faqUrl);
                bundleWeb.putBoolean("show_progress", false);
                bundleWeb.putBoolean("use_wide_view", false);
                bundleWeb.putBoolean("set_init_zoom", false);
                sortedParams.put(
                        getTabSort(FAQ),
                        new FragmentParams(
                                WebFragment.class,
                                getString(R.string.social_title_faq),
                                FAQ.name(),
                                bundleWeb,
                                getTabSort(FAQ)
                        )
                );
            }
        }

        // Webview
        String webViewUrl = PreferencesFactory.getActiveAppPreferences().getSocialWebViewUrl();
        // The web tab appears only when a non-empty URL is configured.
        if (!TextUtils.isEmpty(webViewUrl)) {
            Bundle bundleWeb = TextHelper.createStringBundle("webview_url", webViewUrl);

            sortedParams.put(
                    getTabSort(WEBVIEW),
                    new FragmentParams(
                            WebFragment.class,
                            getString(R.string.social_title_webview),
                            WEBVIEW.name(),
                            bundleWeb,
                            getTabSort(WEBVIEW)
                    )
            );
        }

        // A photo URL with spinner mode off gives a web page tab; spinner mode on gives the
        // Instagram spinner whether or not a URL is set; otherwise there is no photo tab.
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveSocialPreferences().getPhotoUrl())
                && !PreferencesFactory.getActiveAppPreferences().photoSpinnerModeEnabled()) {
            Bundle bundlePhoto = new Bundle();
            bundlePhoto.putString("webview_url", PreferencesFactory.getActiveSocialPreferences().getPhotoUrl());
            sortedParams.put(
                    getTabSort(PHOTO),
                    new FragmentParams(
                            WebFragment.class,
                            getResources().getString(R.string.social_photo_title),
                            PHOTO.name(),
                            bundlePhoto
                    )
            );
        } else if (PreferencesFactory.getActiveAppPreferences().photoSpinnerModeEnabled()) {
            // In spinner mode the photo tab holds the Instagram pages behind a spinner.
            sortedParams.put(getTabSort(PHOTO), new FragmentParams(InstagramSpinnerFragment.class,
                    getString(R.string.social_photo_title), PHOTO.name(), getTabSort(PHOTO)));
        }

        // Keys are looked up as 0, 1, 2 and so on up to the number of entries, so the pager order
        // follows the sort values: entries with sort values 0, 1 and 2 come out in that order.
        for (int i = 0; i < sortedParams.size(); i++) {
            FragmentParams param = sortedParams.get(i);
            if (param != null) {
                fragmentParams.add(param);
            }
        }

        // Do not show the tabs view if there is only one tab
        if (fragmentParams.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        return new SimpleFragmentPagerAdapter(this, fragmentParams);
    }

    // region Sorting

    public final int getTabSort(SocialTab tab) {
        // The sort value decides both the map key and the tab's order in the pager.
        return appPreferences.getSocialTabSort(tab);
    }

    // endregion

    public void setDefaultTab() {
        Bundle extras = getIntent().getExtras();

        // Without the extra, the news tab opens first.
        String tabTitle = BundleChecker.getExtra(EXTRA_SELECTED_TAB, NEWS.name(), extras);
        setSelectedNavigationIndex(mAdapter.getPosition(tabTitle));
    }

    /**
     * Only one spinner fragment is tracked at a time: moving to another one stops the previous one
     * before starting the new one, and other pages fall back to the base tracking.
     */
    public void trackPageView(int position) {

        Fragment fragment = mAdapter.getItem(position);


        if (fragment instanceof SocialSpinnerFragment) {
            if (spinnerFragment != null) {
                spinnerFragment.stopTracking();
            }
            spinnerFragment = (SocialSpinnerFragment) fragment;
            spinnerFragment.startTracking();
        } else {
            super.trackPageView(position);
        }
    }

    public void onClickShare(View view) {
        // The News item is expected in the view's tag under NewsAdapter.NEWS_ITEM; the share is
        // logged to analytics before the chooser opens.
        News news = (News) view.getTag(NewsAdapter.NEWS_ITEM);

        String title = news.getTitle();
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_news));
        bundle.putString(getString(R.string.analytics_param_key_name), title);
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_event_share), bundle);

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The news HTML is converted into styled text so receiving apps get formatted content
        // rather than raw markup.
        sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(news.getText()));

        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_email)));
    }

    /**
     *
     * This sets the appropriate drawable color to the act bar in News and Social.
     *
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The sponsor item is disabled. Other icons are wrapped in FestStateDrawable tinted with
        // the action bar text color using SRC_ATOP.
        final int menuCount = menu.size();

        for (int i = 0; i < menuCount; i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.sponsor_menu_item) {
                item.setEnabled(false);
            } else {
                Drawable drawable = item.getIcon();

                // Skipping icons that are already wrapped keeps repeated menu preparation from
                // wrapping the same icon again.
                if (drawable == null || drawable instanceof FestStateDrawable) {
                    continue;
                }

                final int color = ThemeManager.getActionBarTextColor(this);

                item.setIcon(
                        new FestStateDrawable(
                                new Drawable[] {
                                        drawable
                                },
                                color,
                                color,
                                PorterDuff.Mode.SRC_ATOP
                        )
                );
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

}
