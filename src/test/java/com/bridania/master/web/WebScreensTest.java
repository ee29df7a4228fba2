/*
 * Tests that the web-backed screens load the addresses built from the package settings. Screens
 * that host a WebView are checked through the Robolectric shadow's last loaded URL. Screens that
 * hand off to a custom tab are checked through the VIEW intent the application starts next.
 * Further tests cover the live story page coming back after a failed load, and the URL arguments
 * the reservation and chat view models build from their ids.
 */
package com.bridania.master.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.master.R;
import com.bridania.master.social.SocialTestCase;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.livechat.LiveChatActivity;
import com.bridania.master.livechat.LiveChatViewModel;
import com.bridania.master.liveorder.LiveOrderActivity;
import com.bridania.master.livereservations.LiveReservationsActivity;
import com.bridania.master.livereservations.LiveReservationsViewModel;
import com.bridania.master.livestory.LiveStoryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WebScreensTest extends SocialTestCase {

    static String loadedUrl(Activity screen) {
        // The shadow records the address of the last load on the first WebView found in the
        // screen.
        return shadowOf(webView(screen.getWindow().getDecorView())).getLastLoadedUrl();
    }

    static WebView webView(View v) {
        // Depth-first search that returns the first WebView, or null when the tree has none.
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts a screen that hands its page to a custom tab, and returns the page's address. */
    String customTabUrl(Intent screen) throws Exception {
        app.start(screen);
        // The custom tab is opened as an ACTION_VIEW intent, so the application's next started
        // activity holds the page address as its data.
        Intent view = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void webScreensLoadTheAddressesBuiltFromThePackageSettings() throws Exception {
        startApp();
        // The drawer's Tickets entry: the package's ticket page in WebActivity, titled.
        Activity tickets = open(WebActivity.class, WebActivity.createIntent(context(), "https://riverside-sound.example/tickets", "Tickets"));
        assertEquals("https://riverside-sound.example/tickets", loadedUrl(tickets));
        assertEquals("Tickets", tickets.getTitle().toString());

        Intent deezer = new Intent().putExtra("webview_url", "https://www.deezer.com/artist/27").putExtra("title_string", "Deezer");
        // The Deezer screen loads the webview_url extra unchanged.
        assertEquals("https://www.deezer.com/artist/27", loadedUrl(open(DeezerWebActivity.class, deezer)));

        // Live story shows its page once the sign-in has ended, with the token of the anonymous user the app signed in.
        String story = loadedUrl(open(LiveStoryActivity.class, null));
        // The device id is only checked to be hex digits and hyphens, while the token must equal
        // the one CitizenManager holds now.
        assertTrue(story, story.matches("https://story\\.riverside-sound\\.example/\\?device_id=[-0-9a-f]+&fest_token="
                + CitizenManager.getUserToken() + "&is_native=true"));

        // With no ids in the intent, only the native and device-type arguments are added, as
        // createUrlArgs with a null category gives below.
        assertEquals("https://reservations.riverside-sound.example/?isNative=true&deviceType=android",
                customTabUrl(new Intent(context(), LiveReservationsActivity.class)));
        // The room id is passed as JSON in params.
        assertEquals("https://chat.riverside-sound.example/?params={\"room\":\"main\"}",
                customTabUrl(new Intent(context(), LiveChatActivity.class).putExtra(LiveChatActivity.LIVECHAT_ROOM_ID, "main")));
        // The native web view passes its URL extra through unchanged.
        assertEquals("https://riverside-sound.example/map",
                customTabUrl(new Intent(context(), NativeWebViewActivity.class).putExtra(NativeWebViewActivity.URL, "https://riverside-sound.example/map")));

        // Live order: the slug the package names for the tapped screen.
        View food = new View(context());
        // The tag names the tapped screen; Food selects the riverside-food slug seen in the
        // address below.
        food.setTag("Food");
        ((BaseActivity) app.top()).onClickLiveOrder(food);
        // onClickLiveOrder starts LiveOrderActivity; that intent is then started again through
        // customTabUrl with category 7 added.
        Intent order = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveOrderActivity.class.getName(), order.getComponent().getClassName());
        String orderUrl = customTabUrl(order.putExtra(LiveOrderActivity.LIVEORDER_CATEGORY, "7"));
        // The anonymous citizen value varies per run, so only the start and the end of the address
        // are checked; category 7 becomes the Locations route with id 7.
        assertTrue(orderUrl, orderUrl.startsWith("https://liveorder.vendor.example/riverside-food/?isNative=true&citizenAnonymous="));
        assertTrue(orderUrl, orderUrl.endsWith("&route=Locations&params={\"id\":\"7\"}"));
    }

    @Test
    public void liveStoryShowsItsPageAgainWhenARetryLoadsIt() throws Exception {
        startApp();
        Activity story = open(LiveStoryActivity.class, null);
        WebView page = webView(story.getWindow().getDecorView());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The page fails to load: the no-connection screen with its retry button shows instead.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", loadedUrl(story));
        // A host lookup error hides the WebView in favour of the no-connection screen.
        assertEquals(View.GONE, page.getVisibility());
        // The retry loads the page.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        act("tap:retry_btn");
        // After the successful reload the no-connection layout is gone and the page is visible
        // again.
        assertEquals(View.GONE, story.findViewById(R.id.no_connection_layout).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void reservationAndChatRoutesFollowTheGivenIds() {
        LiveReservationsViewModel reservations = new LiveReservationsViewModel();
        // Without a category the event id 5 is ignored and only the base arguments remain.
        assertEquals("?isNative=true&deviceType=android", reservations.createUrlArgs(null, "5", null));
        // A category alone gives the Events route; adding an event id switches to EventDetails
        // with eventId first in params.
        assertEquals("?isNative=true&deviceType=android&route=Events&params={\"categoryId\":\"3\",\"appId\":\"1\"}",
                reservations.createUrlArgs("3", null, "1"));
        assertEquals("?isNative=true&deviceType=android&route=EventDetails&params={\"eventId\":\"5\",\"categoryId\":\"3\",\"appId\":\"1\"}",
                reservations.createUrlArgs("3", "5", "1"));

        LiveChatViewModel chat = new LiveChatViewModel();
        // A null room gives no arguments at all.
        assertEquals(null, chat.createUrlArgs(null, "", ""));
        // A thread id wins over the message id and gives the PrivateMessage route.
        assertEquals("?route=PrivateMessage&params={\"thread_id\":\"9\"}", chat.createUrlArgs("main", "4", "9"));
        // Without a thread id the message id and room give the Comments route.
        assertEquals("?route=Comments&params={\"message_id\":\"4\",\"room\":\"main\"}", chat.createUrlArgs("main", "4", null));
    }
}
