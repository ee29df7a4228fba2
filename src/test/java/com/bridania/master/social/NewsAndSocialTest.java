package com.bridania.master.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationActivity;
import com.bridania.master.web.WebActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NewsAndSocialTest extends AppTestCase {

    /** The visible texts below a view, in layout order. */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a list row as a user does: the list's own item click with the row's id. */
    static void tapRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    @Test
    public void drawerSocialOpensTheTabSetTheSettingsNameOnTheSocialTab() throws Exception {
        startAtLanding();
        act("drawer");
        Activity tabs = act("tap:menu_social");

        assertEquals(NewsAndSocialTabActivity.class, tabs.getClass());
        List<String> titles = texts(tabs.findViewById(R.id.tabs), new ArrayList<>());
        assertEquals(List.of("News", "Social", "Photos", "Notifications", "FAQ"), titles);
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        List<String> social = texts(tabs.findViewById(R.id.social_pages_layout), new ArrayList<>());
        assertEquals(List.of("Instagram", "@riversidesound", "Facebook", "riversidesound", "Twitter", "@riversidesound"), social);
        assertEquals(List.of("#riverside27", "", "#riverside27", ""),
                texts(tabs.findViewById(R.id.social_hashtags_layout), new ArrayList<>()));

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
        assertEquals(0, pager.getCurrentItem());
        ListView news = find(pager.getChildAt(0), ListView.class);
        List<String> shown = texts(news, new ArrayList<>());
        assertTrue(shown.toString(), shown.indexOf("Saturday set times are out") < shown.indexOf("Gates open at noon"));
        assertFalse(shown.contains("Rain shelter at the Grove Tent"));

        tapRow(news, 0);
        app.settle("news item");
        Activity detail = app.top();
        assertEquals(NewsDetailActivity.class, detail.getClass());
        String html = shadowOf(find(detail.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Nightjar closes the River Stage on Saturday at 19:00."));

        // The notifications screen lists the Push feed only.
        Activity notifications = open(NotificationActivity.class, null);
        assertEquals(List.of("Rain shelter at the Grove Tent"),
                texts(notifications.getWindow().getDecorView(), new ArrayList<>()).subList(0, 1));
        assertFalse(texts(notifications.getWindow().getDecorView(), new ArrayList<>()).contains("Gates open at noon"));

        // A notification with a link opens its page.
        ListView list = find(notifications.getWindow().getDecorView(), ListView.class);
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        app.settle("notification");
        assertEquals(WebActivity.class, app.top().getClass());
        assertEquals("https://riverside-sound.example/weather",
                shadowOf(find(app.top().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void theNotificationsExtraSelectsTheNotificationsTabByItsSortSetting() throws Exception {
        startApp();
        Activity tabs = open(NewsAndSocialTabActivity.class,
                NewsAndSocialTabActivity.createIntentForTab(context(), AppPreferences.SocialTab.NOTIFICATIONS));
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(texts(pager, new ArrayList<>()).contains("Rain shelter at the Grove Tent"));
    }
}
