package com.bridania.master.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.master.radio.AudioPlayer;

/**
 * Receives the delete intent of the radio notification: swiping the notification away stops the
 * radio stream.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_ID_KEY = "notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as -1. Only the radio notification's id stops the radio.
        int notificationId = intent.getIntExtra(NOTIFICATION_ID_KEY, -1);
        if (notificationId == AudioPlayer.SOUNDCLOUD_NOTIFICATION_ID) {
            AudioPlayer.getInstance(context.getApplicationContext()).stopRadio();
        }
    }
}
