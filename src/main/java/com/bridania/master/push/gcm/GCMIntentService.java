/*
 * Receives push messages and turns them into stored news items and system notifications.
 * onMessageReceived picks one of three paths: a test message shown at once, a Pinpoint message
 * marked by pinpoint.notification.title, or the app's own format, which needs push enabled and
 * app_id, app_feed_id and created_date. The last two paths build a News, store it with
 * addNewsItemToDb and show it with sendNotification, either directly or through handleDeepLink
 * when a deep link is present. currentTag is kept between messages and passed as the channel tag
 * by the deep-link and app-format paths. sendNotification posts a pushReceivedEvent on the default
 * EventBus after each notification it shows.
 */
package com.bridania.master.push.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.deeplink.DeepLink;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.gcm.GcmListenerService;

import app.gcm.notify.GcmNotificationCallback;

import org.greenrobot.eventbus.EventBus;

public class GCMIntentService extends GcmListenerService {

    /**
     * Changed only by a valid push_tag_id; a message without one, or with one that fails to parse,
     * reuses the tag left by an earlier message.
     */
    public PushTag currentTag = null;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // is this a test notification?
        if (data.getString("bridania_test_message") != null) {
            String testMessage = data.getString("bridania_test_message");
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Add notification channel
            String channelId = getString(R.string.default_push_channel_id);
            String channelName = getString(R.string.default_push_channel_name);
            NotificationChannelUtils.createNotificationChannel(this, channelId, channelName);

            // Generate notification from test message & display
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle("Bridania Test Message")
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(testMessage))
                    .setContentText(testMessage);
            Notification notification = notificationBuilder.build();
            // The fixed id 99 makes a newer test message replace the previous one instead of
            // stacking.
            notificationManager.notify(99, notification);

            // Test messages skip storage, the push-enabled check and the EventBus event.
            return; //end processing
        }

        String title = data.getString("title", null);
        String deeplink = data.getString("deeplink", null);
        String message = data.getString("message", null);
        String pushId = data.getString("push_id", null);
        String pushTagId = data.getString("push_tag_id", null);
        String deviceType = data.getString("device_type", null);
        String appFeedId = data.getString("app_feed_id", null);
        String appId = data.getString("app_id", null);
        String createdDate = data.getString("created_date", null);
        String isSegmentedPush = data.getString("is_segmented", null);
        boolean isSegmented = false;
        if (isSegmentedPush != null) {
            try {
                // Boolean.valueOf gives true only for "true" in any letter case, so values such as
                // "1" or "yes" leave isSegmented false.
                isSegmented = Boolean.valueOf(isSegmentedPush);
            } catch (Exception e) {
                // no-op, use default value
            }
        }

        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();

        // Check if this is an Pinpoint push notification
        String notificationTitle = data.getString("pinpoint.notification.title");
        // An empty title counts as no title, so such a message goes to the app-format path.
        if (notificationTitle != null && !notificationTitle.isEmpty()) {

            int currentAppId = globalPrefs.getActiveAppId();
            String notificationBody = data.getString("pinpoint.notification.body");
            String notificationUrl = data.getString("pinpoint.url");
            String notificationDeepLink = data.getString("pinpoint.deeplink");
            String openedKey = "pinpoint.opened";

            // Messages for an opened notification are not shown again
            if (from.equals(openedKey)) {
                return;
            }

            long pushFeedId = ModelQueries.getPushFeedId(currentAppId);
            // Seconds rather than milliseconds, matching the created date stored on the item.
            long currentTime = System.currentTimeMillis() / 1000;

            News pushNotification = new News();
            pushNotification.setTitle(notificationTitle);
            pushNotification.setText(notificationBody);
            pushNotification.setCreatedDate(currentTime);
            // No push id is read on this path, so the negated time is used instead: at
            // 1,700,000,000 seconds the id is -1,700,000,000, which also becomes the notification
            // id.
            pushNotification.setId(currentTime * -1);
            pushNotification.setFeedId(pushFeedId);
            pushNotification.setDeviceType("");

            // A URL is preferred over a deep link; with neither, the item opens in the news detail
            // screen.
            if (notificationUrl != null && !notificationUrl.isEmpty()) {
                Intent pushIntent = createUrlIntent(notificationUrl);
                pushNotification.setUrl(notificationUrl);
                addNewsItemToDb(pushNotification, currentAppId);
                sendNotification(pushIntent, notificationTitle, pushNotification.getText(), pushNotification.getId(), null);
            } else if (notificationDeepLink != null && !notificationDeepLink.isEmpty()) {
                // Deep link handling
                handleDeepLink(pushNotification, notificationDeepLink, notificationTitle, getNotificationTitle());
            } else {
                Intent pushIntent = createNewsIntent(pushNotification.getId(), currentAppId);
                addNewsItemToDb(pushNotification, currentAppId);
                sendNotification(pushIntent, notificationTitle, pushNotification.getText(), pushNotification.getId(), null);
            }

        } else {

            boolean arePushNotificationsEnabled = arePushNotificationsEnabled();
            // With push turned off in settings, app-format messages are dropped before anything is
            // stored; Pinpoint and test messages do not pass through this check.
            if (!arePushNotificationsEnabled) return;

            // Check for missing data
            if (appId == null) return;
            if (appFeedId == null) return;
            if (createdDate == null) return;

            // These parses sit outside any try block, so app_id and app_feed_id must be numeric,
            // and created_date below likewise.
            long parsedAppFeedId = Long.valueOf(appFeedId);
            int parsedAppId = Integer.valueOf(appId);

            if (pushTagId != null) {
                try {
                    long tagId = Long.valueOf(pushTagId);
                    currentTag = PushTag.getTagFromId(tagId);
                } catch (Exception e) {
                    // invalid tag id, keep the current tag
                }
            }

            // Stays 0 when push_id is missing or not a number.
            long newsId = 0;

            if (pushId != null) {
                try {
                    newsId = Long.valueOf(pushId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The festival name becomes the notification title, and the push's own title becomes
            // the body text.
            String title2 = getNotificationTitle();

            long parsedCreatedDate = Long.valueOf(createdDate);

            News news = new News();
            news.setTitle(title);
            news.setText(message);
            news.setCreatedDate(parsedCreatedDate);
            news.setId(newsId);
            news.setFeedId(parsedAppFeedId);
            news.setDeviceType(deviceType);
            news.setIsSegmentedPush(isSegmented);

            if (deeplink != null && !deeplink.isEmpty()) {
                handleDeepLink(news, deeplink, title, title2);
            } else {
                // The news detail intent uses the message's app id, and the notification takes its
                // channel from currentTag.
                Intent pushIntent = createNewsIntent(news.getId(), parsedAppId);
                sendNotification(pushIntent, title2, news.getTitle(), news.getId(), currentTag);
                addNewsItemToDb(news, parsedAppId);
            }

        }
    }

    /**
     * Reads the festival name from global preferences; the deep-link and app-format paths use it
     * as the notification title.
     */
    public String getNotificationTitle() {
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        return globalPrefs.getFestivalName();
    }

    public boolean arePushNotificationsEnabled() {
        GlobalPreferences globalPrefs = PreferencesFactory.getGlobalPreferences();
        boolean arePushNotificationsEnabled = globalPrefs.arePushNotificationsEnabled();

        return arePushNotificationsEnabled;
    }

    public Intent createNewsIntent(long newsId, int appId) {
        return NewsDetailActivity.createIntent(this, newsId, appId);
    }

    public Intent createUrlIntent(String url) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);
        intent.putExtra("webview_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent createDeepLinkIntent(String uri, String message) {
        Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        // An explicit class sends the view intent to DeepLinkActivity instead of letting the
        // system choose a handler; the message travels as an extra.
        deepLinkIntent.setClass(this, DeepLinkActivity.class);
        deepLinkIntent.putExtra("message", message);
        deepLinkIntent.setData(Uri.parse(uri));
        return deepLinkIntent;
    }

    public void addNewsItemToDb(News news, int appId) {
        // CONFLICT_IGNORE turns a conflicting insert into a no-op, so a push received twice keeps
        // the first stored copy instead of failing or overwriting it.
        DatabaseFactory.getAppDatabase(appId).insertWithOnConflict("News",
                news.getContentValues(new ContentValues()), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public final void handleDeepLink(News news, String deepLinkUrl, String message, String title2) {
        // Set before storing, so the saved row carries the deep link.
        news.setDeepLinkUri(deepLinkUrl);
        Uri uri = Uri.parse(deepLinkUrl);

        DeepLink deepLink;
        try {
            // A deep link that DeepLink cannot parse ends processing here: nothing is stored and
            // no notification is shown.
            deepLink = new DeepLink(uri);
        } catch (Exception e) {
            return;
        }

        // The row goes into the database for the app id the deep link names, not the app_id field
        // of the message.
        addNewsItemToDb(news, deepLink.getAppId());
        Intent intent = createDeepLinkIntent(news.getDeepLinkUrl(), message);

        if (deepLink.isFestModel()) {
            // Fest model links must carry a numeric id query parameter; Long.parseLong throws
            // NumberFormatException on a missing or non-numeric one.
            String id = uri.getQueryParameter("id");
            long parsedId = Long.parseLong(id);

            // We check the database to see if the item exists before we create a notification.
            // If the item doesn't exist in the database, we fetch it from the API then create the notification.
            if (!ModelQueries.doesItemExistOnDevice(deepLink.getModel(), parsedId)) {
                // On this branch the method shows nothing itself; the intent, title and news go to
                // GcmNotificationCallback instead.
                FestApiClient.getInstance().fetchAndSaveItem(deepLink.getModel(), parsedId, deepLink.getAppId(), new GcmNotificationCallback(this, intent, title2, news));

            } else {
                sendNotification(intent, title2, news.getTitle(), news.getId(), currentTag);
            }
        } else {
            sendNotification(intent, title2, news.getTitle(), news.getId(), currentTag);
        }
    }

    public void sendNotification(Intent pushIntent, String title2, String message, long id, PushTag tag) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(pushIntent);
        // The notification id is used as the request code, so each notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT only refreshes extras for the same id.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) id, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The PendingIntent already exists here, but a null message shows nothing and posts no
        // event; an app-format push without a title field ends here, because its title is passed
        // as the message.
        if (message == null) {
            return;
        }

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Add notification channel on supported devices
        String channelId = getString(R.string.default_push_channel_id);
        String channelName = getString(R.string.default_push_channel_name);

        if (tag != null) {
            // A tag gives the notification its own channel, with the tag name as id and its
            // display name as label; without a tag the default push channel is used.
            channelId = tag.getName();
            channelName = tag.getDisplayName();
        }

        NotificationChannelUtils.createNotificationChannel(this, channelId, channelName);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(title2)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message).setAutoCancel(true);

        notificationBuilder.setContentIntent(resultPendingIntent);

        Notification notification = notificationBuilder.build();
        // Sound and vibration use the device defaults, and auto-cancel, set on the builder as
        // well, removes the notification when it is tapped.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The cast keeps only the low 32 bits of the long id, so ids that match in those bits
        // share a slot and the later notification replaces the earlier one.
        mNotifyMgr.notify((int) id, notification);

        // Posted only after a notification is shown, so listeners are not told about dropped
        // messages.
        EventBus.getDefault().post(new pushReceivedEvent());
    }

    /**
     * Carries no data; subscribers only learn that a notification has just been shown.
     */
    public static class pushReceivedEvent {
    }
}
