package com.bridania.master.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Fires when an event alert set through eventalert.Alert comes due: posts a reminder naming the
 * performer, start time and stage, opening the event's detail screen, and drops the spent alert.
 */
public class NotificationReceiver extends BroadcastReceiver {

    public static final String EXTRA_ALERT_EVENT_ID = "alert_event_id";
    public static final String CHANNEL_ID = "event_alerts";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm intent carries the event id. With -1 the id is missing and nothing is posted.
        long eventId = intent.getLongExtra(EXTRA_ALERT_EVENT_ID, -1);
        if (eventId == -1) {
            return;
        }

        Event event;
        try {
            // A failed model lookup ends quietly, so no notification appears for an event that
            // cannot be read.
            event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (event == null) {
            return;
        }

        // The event title is the fallback when no artist name is found.
        String title = event.getTitle();
        String stageName = "";
        // Artist and stage are optional. A failure here still posts with whatever was found.
        try {
            Artist artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, event.getArtistId());
            if (artist != null && artist.getName() != null) {
                title = artist.getName();
            }
            Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, event.getStageId());
            if (stage != null && stage.getName() != null) {
                stageName = stage.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Follows the user's 12/24-hour setting. Both formats use the server zone (see
        // Utils.formatEventTime).
        String time = PreferencesFactory.getGlobalPreferences().is24HourTimeEnabled()
                ? Utils.getHhMm(event.getStart()) : Utils.getHhMmXM(event.getStart());
        // Without a stage, the text carries the time alone.
        String text = stageName.isEmpty()
                ? context.getString(R.string.event_alert_notification_time, time)
                : context.getString(R.string.event_alert_notification_time_stage, time, stageName);

        // The channel is created before every post, because on Android 8+ a notification on a
        // missing channel is not shown.
        NotificationChannelUtils.createNotificationChannel(context, CHANNEL_ID, context.getString(R.string.event_alert_channel_name));

        Intent detailIntent = ArtistDetailActivity.createEventIntent(context, event.getArtistId(), eventId);
        // With the parent stack, Back from the detail screen goes to its parent screen instead of
        // leaving the app.
        PendingIntent contentIntent = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(detailIntent)
                .getPendingIntent((int) eventId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.status_bar_ic)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The id is the same per event, so a later alert for that event replaces the earlier
            // notification.
            manager.notify((int) eventId, builder.build());
        }

        // The alert has fired, so it no longer shows as set.
        EventAlert alert = EventAlert.getEventAlertFromId(eventId);
        if (alert != null) {
            alert.delete();
        }
    }
}
