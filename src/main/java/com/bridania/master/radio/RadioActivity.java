/*
 * Hosts the live radio screen: it sets up the toolbar and drawer, adds the RadioFragment once,
 * opens the history screen on request, and shows a notification with the current song whenever the
 * fragment reports that playback started or the song changed. On pause it stops the radio unless
 * the background audio preference is on. The notification manager and builder are created on the
 * first onPlayStarted call and reused afterwards, so later calls only replace the text.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.util.NotificationChannelUtils;
import com.bridania.master.util.NotificationDismissedReceiver;

public class RadioActivity extends BaseActivity implements RadioFragment.Callback{

    public NotificationManager notificationManager;
    public Notification notification;
    public NotificationCompat.Builder notificationBuilder;

    /**
     * Single-top makes an existing RadioActivity at the top of the stack receive the intent
     * instead of a second copy starting; the StartRadio extra is set to true.
     */
    public static Intent createRadioIntent(Context context) {
        Intent intent = new Intent(context, RadioActivity.class);
        intent.putExtra("StartRadio", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.radio_activity_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setTitle(R.string.radio_title);

        if(PreferencesFactory.getGlobalPreferences().getMenuMode() == GlobalPreferences.MenuMode.SLIDEIN) {
            setDrawerAllEnabled(true);
        } else {
            setDrawerAllEnabled(false);
        }

        // Added only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            final FragmentTransaction
                    transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, Fragment.instantiate(this, RadioFragment.class.getName()));
            transaction.commit();
        }
    }

    @Override
    public void onClickHistory() {
        startActivity(this, RadioHistoryActivity.class, false);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Stopping here ends playback as soon as the screen leaves the foreground, including when
        // the user switches apps.
        boolean isBackgroundAudioEnabled = PreferencesFactory.getActiveAppPreferences().hasBackgroundAudioEnabled();
        if (!isBackgroundAudioEnabled) {
            AudioPlayer.getInstance(getApplicationContext()).stopRadio();
        }
    }

    @Override
    public void onPlayStarted(String title, String artist) {
        // Null title or artist become empty strings before reaching the notification builder.
        if(title == null){
            title = "";
        }
        if(artist == null){
            artist = "";
        }

        Context context = getApplicationContext();

        // First call only: creates a low-importance channel whose name and id are both the
        // radio_title string, and a builder whose tap intent reopens this activity with CLEAR_TOP.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching existing PendingIntent, and newer
        // Android releases require a mutability flag such as FLAG_IMMUTABLE.
        if(notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String festivalName = PreferencesFactory.getGlobalPreferences().getFestivalName();

            Intent notificationIntent = new Intent(context, RadioActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 1000, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationChannelUtils.createNotificationChannel(this, getString(R.string.radio_title),
                    getString(R.string.radio_title), false, false, NotificationManager.IMPORTANCE_LOW);
            notificationBuilder = new NotificationCompat.Builder(context, getString(R.string.radio_title))
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(festivalName)
                    .setContentText(title)
                    .setContentInfo(artist)
                    .setContentIntent(contentIntent);
        } else {
            // Later calls reuse the builder and only swap the song title and artist.
            notificationBuilder.setContentText(title)
                    .setContentInfo(artist);
        }

        // The delete intent broadcasts to NotificationDismissedReceiver when the user swipes the
        // notification away.
        Intent notificationDismissedBroadcast = new Intent(context, NotificationDismissedReceiver.class);
        notificationDismissedBroadcast.putExtra(NotificationDismissedReceiver.NOTIFICATION_ID_KEY, 1000);
        PendingIntent pendingIntentNotificationDismissed = PendingIntent.getBroadcast(context.getApplicationContext(), 1000, notificationDismissedBroadcast, PendingIntent.FLAG_IMMUTABLE);
        notificationBuilder.setDeleteIntent(pendingIntentNotificationDismissed);

        notification = notificationBuilder.build();

        // Posting under the same fixed id replaces the previous radio notification instead of
        // adding another.
        notificationManager.notify(123, notification);
    }
}
