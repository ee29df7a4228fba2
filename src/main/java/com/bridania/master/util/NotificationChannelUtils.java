package com.bridania.master.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Creates the notification channels (Android 8+) that the app's notifications are posted to.
 */
public class NotificationChannelUtils {

    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        createNotificationChannel(context, channelId, channelName, true, true, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * Creating a channel that exists only updates its name; Android keeps the user's settings.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 boolean showBadge, boolean enableVibration, int importance) {
        // Channels exist only from Android 8 (O). Earlier versions post without them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // Badge, vibration and importance take effect only when the channel is new.
        channel.setShowBadge(showBadge);
        channel.enableVibration(enableVibration);
        manager.createNotificationChannel(channel);
    }

    /**
     * Used when the app's data is reset, so channels of the previous app's push tags go too.
     */
    public static void deleteAllNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels are created again on demand, as NotificationReceiver does before each post.
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            // The system rejects deleting the default channel with an exception, so it is skipped.
            if (!NotificationChannel.DEFAULT_CHANNEL_ID.equals(channel.getId())) {
                manager.deleteNotificationChannel(channel.getId());
            }
        }
    }
}
