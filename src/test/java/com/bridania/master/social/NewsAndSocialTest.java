package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.web.WebActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/**
 * Covers the news and social tabs and the notifications screen.
 */
public class NewsAndSocialTest extends SocialTestCase {

    @Test
    public void drawerSocialOpensTheTabSetTheSettingsNameOnTheSocialTab() throws Exception {
        startAtLanding();
        act("drawer");
        Activity tabs = act("tap:menu_social");

        assertEquals(NewsAndSocialTabActivity.class, tabs.getClass());
        List<String> titles = texts(tabs.findViewById(R.id.tabs));
        assertEquals(List.of("News", "Social", "Photos", "Notifications", "FAQ"), titles);
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Opened from the drawer, the tabs land on Social, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        List<String> social = texts(tabs.findViewById(R.id.social_pages_layout));
        assertEquals(List.of("Instagram", "@riversidesound", "Facebook", "riversidesound", "Twitter", "@riversidesound"), social);
        // The empty strings are visible text views with no text, which texts() still collects.
        assertEquals(List.of("#riverside27", "", "#riverside27", ""),
                texts(tabs.findViewById(R.id.social_hashtags_layout)));

        // The Photos tab is the Instagram spinner page; its first page loads the Instagram news URL
        // (the pages beside it hold no web view).
        pager.setCurrentItem(2, false);
        app.settle("photos");
        assertEquals("https://www.instagram.com/riversidesound/", shadowOf(find(pager, WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void newsListOpensTheItemAndNotificationsListThePushFeed() throws Exception {
        startApp();
        Activity tabs = open(NewsAndSocialTabActivity.class, null);
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Opened without a tab extra, the tabs start on News.
        assertEquals(0, pager.getCurrentItem());
        ListView news = find(pager.getChildAt(0), ListView.class);
        List<String> shown = texts(news);
        // Set times come before the gates news, and the push feed item is not in the news list.
        assertTrue(shown.toString(), shown.indexOf("Saturday set times are out") < shown.indexOf("Gates open at noon"));
        assertFalse(shown.contains("Rain shelter at the Grove Tent"));

        Activity detail = tapRow(news, 0);
        assertEquals(NewsDetailActivity.class, detail.getClass());
        // The detail hands its body to the web view as HTML data, not as a URL.
        String html = shadowOf(find(screen(detail), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Nightjar closes the River Stage on Saturday at 19:00."));

        // The notifications screen lists the Push feed only.
        Activity notifications = open(NotificationActivity.class, null);
        assertEquals(List.of("Rain shelter at the Grove Tent"),
                texts(screen(notifications)).subList(0, 1));
        assertFalse(texts(screen(notifications)).contains("Gates open at noon"));

        // A notification with a link opens its page.
        ListView list = find(screen(notifications), ListView.class);
        // Header views come first among the list's children, so this is the first notification
        // row.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        app.settle("notification");
        assertEquals(WebActivity.class, app.top().getClass());
        assertEquals("https://riverside-sound.example/weather",
                shadowOf(find(screen(app.top()), WebView.class)).getLastLoadedUrl());
    }

    /** A notification without a link, written as the package writes one, opens its own text. */
    @Test
    public void aNotificationWithoutALinkOpensItsDetail() throws Exception {
        JsonObject pkg = bundledPackage();
        for (JsonElement section : pkg.getAsJsonArray("root")) {
            if (!section.getAsJsonObject().has("News")) continue;
            for (JsonElement news : section.getAsJsonObject().getAsJsonArray("News")) {
                // the set times news is sent as a push too
                if (news.getAsJsonObject().get("NewsId").getAsLong() == 502) news.getAsJsonObject().addProperty("FeedId", 2);
            }
        }
        // The changed package is served to the app started below; restoring it in finally keeps it
        // from later tests.
        api.putPackage(1, "en", pkg.toString());
        try {
            startApp();
            open(NotificationActivity.class, null);
            assertEquals(NewsDetailActivity.class, act("tapText:Saturday set times are out").getClass());
        } finally {
            api.putPackage(1, "en", bundledPackage().toString());
        }
    }

    @Test
    public void theNotificationsExtraSelectsTheNotificationsTabByItsSortSetting() throws Exception {
        startApp();
        Activity tabs = open(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.createIntentForTab(context(), AppPreferences.SocialTab.NOTIFICATIONS));
        ViewPager pager = tabs.findViewById(R.id.pager);
        // Index 3 is Notifications in the tab order shown from the drawer.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(texts(pager).contains("Rain shelter at the Grove Tent"));
    }
}
