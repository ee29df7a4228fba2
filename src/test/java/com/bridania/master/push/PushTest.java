/*
 * Runs the app's push flow against a local FestApiServer started fresh for each test. It covers
 * the onboarding choices, the push and live chat tags that are saved and posted to the server,
 * incoming GCM messages stored as news and shown as notifications, and festapp deep links. Before
 * each test, forgetEarlierRuns empties the static preference and database caches, and the
 * FestApiClient singletons are nulled so the client is built against the new server's URLs.
 * Registration and tag posts happen in the background, so the tests poll the server for up to five
 * seconds before asserting.
 */
package com.bridania.master.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.citizen.Citizen;
import com.bridania.master.AppTestCase;
import com.bridania.master.LandingActivity;
import com.bridania.master.LaunchApp;
import com.bridania.master.onboarding.OnboardingActivity;
import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionActivity;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.standin.FestApiServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;

/** Push tags, push registration and messages, and deep links, run from the app's start. */
public class PushTest extends AppTestCase {
    private FestApiServer api;

    /** Drops the preferences and databases the app's factories keep from an earlier test's Application. */
    public static void forgetEarlierRuns() throws Exception {
        // Each factory's static fields are walked by reflection.
        for (Class<?> factory : new Class<?>[] {PreferencesFactory.class, DatabaseFactory.class}) {
            for (Field field : factory.getDeclaredFields()) {
                // Primitive and Context fields are left alone; every other static field is handled
                // below.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive() || field.getType() == Context.class) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                // Caches are emptied in place, which works even when the field is final. Other
                // references are nulled only when the field is not final, so the factory makes
                // them anew; a final field of any other type is left as it is.
                if (value instanceof SparseArray) ((SparseArray<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers())) field.set(null, null);
            }
        }
    }

    @Before
    public void startApi() throws Exception {
        // Runs before the server and client are made, so the app builds fresh preferences and
        // databases under this test's Application.
        forgetEarlierRuns();
        // Serves every package found under the app's assets folder.
        api = new FestApiServer().loadPackages(new File("src/main/assets"));
        // The package points the live chat push settings at the stand-in's live chat service.
        JsonObject pkg = bundledPackage();
        // Edits the first root section's Settings, so that section must carry a Settings object.
        pkg.getAsJsonArray("root").get(0).getAsJsonObject().getAsJsonObject("Settings")
                .addProperty("LiveChatPushBaseUrl", api.getBaseUrl() + "livechat/");
        // Replaces the app 1 English package loaded from the assets with the edited one.
        api.putPackage(1, "en", pkg.toString());
        // start returns the server's URL, which is known only once the server is running.
        System.setProperty("fest.api.url", api.start());
        System.setProperty("fest.accounts.url", api.getBaseUrl());
        System.setProperty("fest.files.url", api.getFilesUrl());
        // Nulling both singletons makes the app build a new client that reads the new URLs.
        FestApiClient.instance = null;
        FestApiClient.service = null;
    }

    @After
    public void stopApi() {
        api.stop();
        // Nulled again, so the next test does not reuse a client bound to the stopped server.
        FestApiClient.instance = null;
        FestApiClient.service = null;
    }

    private JsonObject registration() throws InterruptedException {
        String udid = PreferencesFactory.getGlobalPreferences().getDeviceId();
        // Polls up to 100 × 50 ms = 5 s for the background post; returns null if it never arrives.
        for (int i = 0; i < 100 && api.getPushRegistration(1, udid) == null; i++) Thread.sleep(50);
        return api.getPushRegistration(1, udid);
    }

    /** Starts the app and walks the onboarding, accepting or declining the push and on-site pages. */
    public static void startOnboarded(LaunchApp app, boolean push, boolean onSite) throws Exception {
        // The launcher intent is the one the home screen sends.
        app.start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
        // The start loads the package in the background; a busy machine may need more than one settle.
        for (int i = 0; i < 10 && !(app.top() instanceof OnboardingActivity); i++) app.settle("start");
        // The buttons are tapped in the order the pages appear: location, on-site notifications,
        // push tags, social, schedule sharing and Spotify. Each tap is settled before the next
        // page.
        for (String page : new String[] {"location_disable_btn", onSite ? "onboarding_onsite_notification_accept_btn"
                : "onboarding_onsite_notification_disable_btn", push ? "onboarding_pushtag_accept_btn" : "onboarding_pushtag_disable_btn",
                "social_disable_btn", "onboarding_share_setup_disable_btn", "spotify_login_skip_btn"}) {
            app.act("tap:" + page);
            app.settle(page);
        }
        // Up to ten settles while waiting for the landing screen.
        for (int i = 0; i < 10 && !(app.top() instanceof LandingActivity); i++) app.settle("landing");
    }

    private void startWithPush(boolean accept) throws Exception {
        // On-site notifications are always declined here.
        startOnboarded(app, accept, false);
    }

    @Test
    public void pushAndLiveChatTagsChosenInTheSettingsAreSavedAndPosted() throws Exception {
        startWithPush(false);
        // Declining push on the onboarding page fetches the token and posts the device as push-off.
        JsonObject declined = registration();
        assertNotNull(declined);
        assertEquals(false, declined.get("Enabled").getAsBoolean());
        assertEquals(0, declined.getAsJsonArray("TagIds").size());

        act("drawer");
        act("tapText:Settings");
        Activity tags = act("tap:settings_push_button");
        assertEquals(PushTagSelectionActivity.class, tags.getClass());
        act("tapText:Lineup news"); // the package's tag, shown without the push prefix
        act("tap:push_tag_save_btn");

        // Saving finishes the tag screen.
        assertTrue(tags.isFinishing());
        // Tag 901 is now on and 902 stays off.
        assertTrue(PushTag.getTagFromId(901).isRegistered());
        assertTrue(!PushTag.getTagFromId(902).isRegistered());
        String udid = PreferencesFactory.getGlobalPreferences().getDeviceId();
        JsonObject saved = api.getPushRegistration(1, udid);
        // The first read may still be the earlier push-off registration, so this polls up to 5 s
        // for it to flip.
        for (int i = 0; i < 100 && !saved.get("Enabled").getAsBoolean(); i++) {
            Thread.sleep(50);
            saved = api.getPushRegistration(1, udid);
        }
        assertEquals(true, saved.get("Enabled").getAsBoolean());
        // Only tag 901 is sent, along with the current GCM token and the service name gcm.
        assertEquals("[901]", saved.getAsJsonArray("TagIds").toString());
        assertEquals(GCMUtils.getRegistrationId(), saved.get("DeviceToken").getAsString());
        assertEquals("gcm", saved.get("Service").getAsString());

        // The app signed in an anonymous Citizen user at its start and gave it the push token; that user turns on one of
        // the live chat notifications the server offers, and it reaches the server.
        String citizenToken = Citizen.getInstance().getUserToken();
        // The Citizen user holds the same token as GCM.
        assertEquals(GCMUtils.getRegistrationId(), Citizen.getInstance().getPushToken());
        // The server offers two live chat notifications before the screen opens.
        api.putLiveChatNotification(1, "lineup", "Lineup changes");
        api.putLiveChatNotification(1, "food", "Food stall offers");
        Activity liveChat = act("tap:settings_citizen_push_button");
        assertEquals(LiveChatPushTagSelectionActivity.class, liveChat.getClass());
        assertTrue(shows(liveChat.getWindow().getDecorView(), "Lineup changes"));
        RecyclerView list = liveChat.findViewById(R.id.push_settings_recycler_view);
        // Only the RecyclerView's attached rows are visited. The row showing "Food stall offers"
        // gets its status button tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, "Food stall offers")) row.findViewById(R.id.push_tag_status_btn).performClick();
        }
        act("tap:push_tag_save_btn");
        assertTrue(liveChat.isFinishing());
        // Polls up to 5 s for the server's set of enabled notifications.
        for (int i = 0; i < 100 && api.getLiveChatEnabled(1, citizenToken).isEmpty(); i++) Thread.sleep(50);
        // Only food is on, since the lineup row was not tapped.
        assertEquals(Collections.singleton("food"), api.getLiveChatEnabled(1, citizenToken));

        // With push turned off, a message is dropped.
        PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(false);
        // Runs the service directly with the message intent; startCommand(0, 1) passes flags 0 and
        // start id 1.
        Robolectric.buildService(GCMIntentService.class, message("7002", "Ignored")).create().startCommand(0, 1);
        assertEquals(0, storedNews(7002));
    }

    private Intent message(String pushId, String title) {
        // Builds the extras of a GCM message: tag 901, app 1, feed 2, and a created date in
        // seconds.
        return new Intent(context(), GCMIntentService.class).putExtra("from", "sender")
                .putExtra("title", title).putExtra("message", "Doors open at five")
                .putExtra("push_id", pushId).putExtra("push_tag_id", "901").putExtra("app_id", "1")
                .putExtra("app_feed_id", "2").putExtra("created_date", "1815771600");
    }

    private int storedNews(long id) {
        // Counts the rows with this id in app 1's database; try-with-resources closes the cursor.
        try (Cursor news = DatabaseFactory.getAppDatabase(1).rawQuery("SELECT * FROM News WHERE NewsId = " + id)) {
            return news.getCount();
        }
    }

    @Test
    public void aPushMessageBecomesAStoredNewsItemAndANotificationThatOpensIt() throws Exception {
        startWithPush(true);
        // Accepting push posts a registration with Enabled true.
        assertTrue(registration().get("Enabled").getAsBoolean());
        // After an app update the same token is saved again under the new version, so it is read again.
        String token = GCMUtils.getRegistrationId();
        // Storing versionCode − 1 makes the saved token look like it came from an older version,
        // so getRegistrationId returns an empty string.
        PreferencesFactory.getGCMPreferences().putInt(GCMPreferences.APP_VERSION, context().getPackageManager()
                .getPackageInfo(context().getPackageName(), 0).versionCode - 1);
        assertEquals("", GCMUtils.getRegistrationId());
        // Running the service's handler directly fetches and saves the token again.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        assertEquals(token, GCMUtils.getRegistrationId());
        Intent noFeed = message("7003", "No feed");
        // Without app_feed_id the message is not stored.
        noFeed.removeExtra("app_feed_id");
        Robolectric.buildService(GCMIntentService.class, noFeed).create().startCommand(0, 1);
        assertEquals(0, storedNews(7003));

        Robolectric.buildService(GCMIntentService.class, message("7001", "Main stage opens early")).create().startCommand(0, 1);

        // Stored once, and the notification uses push id 7001 as its notification id.
        assertEquals(1, storedNews(7001));
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7001);
        assertEquals("Main stage opens early", shadowOf(notification).getContentText().toString());
        assertEquals("Riverside Sound Festival", shadowOf(notification).getContentTitle().toString());
        // The tagged push goes to the tag's own channel.
        assertEquals("lineup", notification.getChannelId());
        // A later message gets a notification of its own, and the earlier one still opens its own item.
        Robolectric.buildService(GCMIntentService.class, message("7004", "Food court opens")).create().startCommand(0, 1);
        // 7004 gets its own notification id, so 7001's notification is not replaced.
        assertEquals("Food court opens", shadowOf(shadowOf(manager).getNotification(7004)).getContentText().toString());
        // A PendingIntent can carry several intents; the last one is the activity opened on top.
        Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
        Intent open = opens[opens.length - 1];
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7001, open.getLongExtra(NewsDetailActivity.NEWS_ID, 0));
        app.start(open);
        app.settle("notification");
        assertEquals(NewsDetailActivity.class, app.top().getClass());
    }

    public static boolean shows(View v, String text) {
        // isShown requires the view and all its ancestors to be visible and attached, so a hidden
        // text does not count.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void aFestappLinkOpensTheScreenItNames() throws Exception {
        startWithPush(false);
        // The path names the stage screen, and id=2 picks stage 2.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://1/stage?id=2"));
        // The manifest sends the festapp scheme to the deep link screen.
        assertEquals(DeepLinkActivity.class.getName(),
                context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Starts the link explicitly at the deep link screen; setClassName returns the same
        // intent.
        app.start(link.setClassName(context(), DeepLinkActivity.class.getName()));
        app.settle("link");

        Activity stage = app.top();
        assertEquals(StageActivity.class, stage.getClass());
        // The id arrives as a long extra; stage 2 is Grove Tent.
        assertEquals(2L, stage.getIntent().getLongExtra(StageActivity.EXTRA_STAGE_ID, 0));
        assertTrue(shows(stage.getWindow().getDecorView(), "Grove Tent"));

        // A link naming no screen shows the not-found view, without a retry.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("festapp://1/NoSuchScreen"))
                .setClassName(context(), DeepLinkActivity.class.getName()));
        app.settle("link");
        Activity screen = app.top();
        assertEquals(DeepLinkActivity.class, screen.getClass());
        // A link naming no screen shows the not-found view with the retry button gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deep_link_not_found).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.deep_link_retry_btn).getVisibility());
    }

}
