/*
 * Schedules, reschedules and cancels reminder alarms for events, storing each reminder as an
 * EventAlert keyed by the event id. setAlert shows a dialog where the user picks how many hours
 * and minutes before the event to be reminded. It then saves the EventAlert and arms an
 * AlarmManager broadcast to NotificationReceiver through launchAlert. updateEventAlerts walks the
 * stored alerts and reschedules those whose event start changed, and cancels those whose event is
 * gone or fails to load. Matching between launch and cancel rests on one rule: both build the
 * PendingIntent with the event id as request code.
 */
package com.bridania.master.eventalert;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;

import java.util.Calendar;

public class Alert {

    public static final String TAG = "Alert";

    /**
     * Told the event id after setAlert has shown its picker dialog, and again after the OK button
     * is pressed.
     */
    public interface OnAlertSetCallback {
        void onAlertSet(long eventId);
    }

    public Context context;

    public Alert(Context ctx) {
        context = ctx;
    }

    /**
     * Run over every stored alert of the active app. An alert whose event start differs is
     * cancelled, then saved with the new start and launched again. For example, an event moved
     * from 20:00 to 21:00 with a 30 minute lead moves its alarm from 19:30 to 20:30.
     */
    public static void updateEventAlerts() {
        Alert alertHelper;
        Event event;
        for (EventAlert alert : ModelQueries.getEventAlertIds(DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId()))) {

            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, alert.getId());
                if (event != null) {
                    if (event.getUTCStart() != alert.getEventStartTime()) {
                        alertHelper = new Alert(ContextHelper.getApplicationContext());
                        alertHelper.cancelAlert(alert.getId());
                        alert.setEventStartTime(event.getUTCStart());
                        alert.save();
                        alertHelper.launchAlert(alert);
                    }
                } else {
                    alertHelper = new Alert(ContextHelper.getApplicationContext());
                    alertHelper.cancelAlert(alert.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
                alertHelper = new Alert(ContextHelper.getApplicationContext());
                alertHelper.cancelAlert(alert.getId());
            }
        }
    }

    /**
     * Clears both the scheduled broadcast and the stored reminder for one event.
     */
    public void cancelAlert(long eventId) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // The request code is the event id cast to int, the same as in launchAlert. Extras do not
        // count when matching PendingIntents, so this plain intent still finds the armed one. Ids
        // beyond int range are truncated the same way in both places.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) eventId, intent, PendingIntent.FLAG_IMMUTABLE);
        pendingIntent.cancel();

        // The EventAlert record is deleted if one exists. Otherwise the id is removed from the
        // event preferences.
        EventAlert event = EventAlert.getEventAlertFromId(eventId);
        if (event != null) {
            event.delete();
        } else {
            PreferencesFactory.getEventPreferences().removeEventAlert(eventId);
        }
    }

    /**
     * The alarm fires at the event start minus the stored hours and minutes. For example, a start
     * of 20:00 with 1 hour and 30 minutes before gives 18:30.
     */
    public void launchAlert(EventAlert event) {
        Calendar cal = Calendar.getInstance();
        // The stored start time is in seconds and is multiplied by 1000 for Calendar's
        // milliseconds. The long literal keeps the product from overflowing int.
        cal.setTimeInMillis(event.getEventStartTime() * 1000L);

        cal.add(Calendar.HOUR, -event.getHoursBefore());
        cal.add(Calendar.MINUTE, -event.getMinutesBefore());

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);

        notificationIntent.putExtra("alert_event_id", event.getId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) event.getId(), notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // RTC_WAKEUP uses wall-clock time and wakes the device. Setting again with an equal
        // PendingIntent replaces the earlier alarm.
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Any existing alert for the event is cleared first, so the picker always starts from no
     * reminder.
     */
    public void setAlert(final Event event, final Artist artist, final OnAlertSetCallback callback) {
        cancelAlert(event.getId());

        // Compares festival-local current time with event.getStart. Once the event has started,
        // only an info dialog naming the artist is shown.
        if (TimeUtils.getCurrentUserTimeAsFestivalTime() >= event.getStart()) {
            //If the event has passed, display a dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.artist_detail_already_played, artist.getName()));
            builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.time_picker_dialog);
            final TextView title = dialog.findViewById(R.id.title);
            Button ok = dialog.findViewById(R.id.ok);
            final TimePicker picker = dialog.findViewById(R.id.timePicker);
            picker.setIs24HourView(true);
            // The picker is used as a duration, not a clock time, so it starts at 0 hours and 0
            // minutes in 24-hour mode.
            picker.setCurrentHour(0);
            picker.setCurrentMinute(0);
            title.setText(context.getString(R.string.duration_title1) + " " + picker.getCurrentHour() + " "
                    + context.getString(R.string.duration_title2)
                    + " " + picker.getCurrentMinute() + " " + context.getString(R.string.duration_title3));

            picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker arg0, int hours, int minutes) {

                    // Minutes below 10 are zero-padded in the title, so 1 hour 5 minutes reads "1
                    // … 05 …".
                    title.setText(context.getString(R.string.duration_title1) + " " + hours + " "
                            + context.getString(R.string.duration_title2)
                            + " " + ((minutes < 10) ? "0" : "") + minutes + " " + context.getString(R.string.duration_title3));
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = picker.getCurrentHour();
                    int minute = picker.getCurrentMinute();

                    // Confirming with 0:00 means no reminder: the alert is cancelled rather than
                    // saved.
                    if (hour == 0 && minute == 0) {
                        cancelAlert(event.getId());
                    } else {

                        Bundle params = new Bundle();
                        params.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_event));
                        params.putString(context.getString(R.string.analytics_param_key_name), artist.getName());
                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_setalarm), params);


                        EventAlert eventAlert = new EventAlert();
                        eventAlert.setId(event.getId());
                        eventAlert.setEventStartTime(event.getUTCStart());
                        eventAlert.setHoursBefore(hour);
                        eventAlert.setMinutesBefore(minute);
                        eventAlert.setArtistId(artist.getId());
                        eventAlert.setStageId(event.getStageId());
                        // The record is saved before the alarm is armed, so updateEventAlerts and
                        // cancelAlert can find it.
                        eventAlert.save();
                        launchAlert(eventAlert);
                    }

                    dialog.dismiss();
                    callback.onAlertSet(event.getId());
                }
            });

            dialog.show();
            callback.onAlertSet(event.getId());
        }
    }
}
