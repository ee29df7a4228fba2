/*
 * Runs playback for a playlist as a started, unbound Android service, controlled by action intents
 * and reporting back through local broadcasts. STARTFOREGROUND_ACTION stores the premium flag,
 * player type, data string and playlist, then creates the player. That player reports readiness,
 * song end and errors back through the listener methods. Each play path asks for audio focus,
 * starts the 250 ms position loop, logs an analytics event, redraws the notification and
 * broadcasts the view state. The notification's buttons send ACTION_PREV, ACTION_PLAY, ACTION_NEXT
 * and STOPFOREGROUND_ACTION back to this same service. releasePlayer clears the shared state and
 * stops the service.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.NotificationChannelUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Collections;

import static com.bridania.master.radio.FestAudioConstants.*;

/**
 * The service is both the player's listener, passed in loadPlayer, and the audio focus listener,
 * passed to each requestAudioFocus call.
 */
public class AudioPlayerService extends Service  implements FestAudioPlayer.AudioPlayerListener, AudioManager.OnAudioFocusChangeListener {

    public static final String TAG = "AudioPlayerService";

    /**
     * Notification id for every startForeground call, so each refresh replaces the same
     * notification instead of adding another.
     */
    public static final int FOREGROUND_SERVICE = 101;

    public FestAudioPlayer player;
    /**
     * Position in mPlaylist. Playlist updates reset it to 0 only when it falls outside the new
     * list, and releasePlayer does not reset it.
     */
    public int currentTrackIndex;
    public boolean isPremium;
    public String playerData;
    public int playerType;
    /**
     * Set by onInitialized and cleared by releasePlayer. STARTFOREGROUND_ACTION uses it to choose
     * between creating a new player and just rebroadcasting PLAYER_INITIALIZED.
     */
    public boolean playerInitialized = false;
    /**
     * Guard read by startDurationTimer. It is set inside the posted runnable and cleared by
     * releasePlayer.
     */
    public boolean durationTimerRunning = false;
    /**
     * showNotification does nothing until SHOW_NOTIFICATION sets this, and removeNotification
     * clears it again.
     */
    public boolean notificationShown = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, so the
     * polling runnable and its broadcasts run on the main thread.
     */
    private final Handler durationHandler = new Handler();

    public ArrayList<Track> mPlaylist;

    /**
     * Tears down in a set order: playlist to null, then polling callbacks, then the player, then
     * the notification. Calls that check mPlaylist for null therefore return early afterwards.
     */
    public final void releasePlayer() {
        playerInitialized = false;
        mPlaylist = null;
        durationHandler.removeCallbacksAndMessages(null);
        durationTimerRunning = false;
        if (player != null) {
            player.destroy();
        }
        // stopForeground(true) drops the notification before stopSelf ends the started service.
        stopForeground(true);
        stopSelf();
    }

    /**
     * True only for the SPOTIFY type without premium. Such playback uses streamUrl, and a song
     * ending does not advance to the next track.
     */
    public final boolean isPreviewOnly() {
        return (playerType == SPOTIFY && !isPremiumUser());
    }

    public final void pauseAndRefresh() {
        player.pause();
        if (mPlaylist == null) {
            return;
        }
        Track curTrack = mPlaylist.get(getCurrentTrackIndex());
        showNotification(curTrack.title, curTrack.artist, curTrack.thumbnail, player.isPlaying());
        updateViews();
    }

    /**
     * Example with a list of size 5: index 2 moves to 3 and plays. At index 4 nothing happens
     * unless playback is preview-only, in which case the list is shuffled in place and playback
     * restarts at 0.
     */
    public final void playNextTrack() {
        if (mPlaylist != null) {
            if (currentTrackIndex < mPlaylist.size() - 1) {
                currentTrackIndex++;
                playTrackAt(currentTrackIndex);
            } else if (currentTrackIndex == mPlaylist.size() - 1 && isPreviewOnly()) {
                currentTrackIndex = 0;
                Collections.shuffle(mPlaylist);
                playTrackAt(currentTrackIndex);
            }
        }
    }

    /**
     * PLAYER_DESTROYED goes out before releasePlayer clears the state and stops the service.
     */
    public void destroyService() {
        Intent startIntent = new Intent(FestAudioConstants.PLAYER_DESTROYED);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(startIntent);
        releasePlayer();
    }

    /**
     * Returns without changing the index when there is no playlist or focus is refused. Otherwise
     * it plays trackUri for premium Spotify and streamUrl for everything else, then refreshes the
     * notification and views using player.isPlaying() right after playTrack.
     */
    public final void playTrackAt(int index) {
        if (mPlaylist == null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // On refusal nothing plays and currentTrackIndex keeps its old value.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
            return;
        }
        currentTrackIndex = index;
        // The loop only broadcasts while the player reports playing, so starting it before
        // playTrack is harmless.
        startDurationTimer();
        if (playerType == SPOTIFY && isPremiumUser()) {
            player.playTrack(mPlaylist.get(currentTrackIndex).trackUri);
        } else {
            String streamUrl = mPlaylist.get(currentTrackIndex).streamUrl;
            player.playTrack(streamUrl);
        }

        Track curTrack = mPlaylist.get(getCurrentTrackIndex());
        trackPlayEvent(curTrack.artist, curTrack.title);
        showNotification(curTrack.title, curTrack.artist, curTrack.thumbnail, player.isPlaying());
        updateViews();
    }

    /**
     * Builds the event from string resources: category radio and type song, plus the given song
     * and artist names.
     */
    public final void trackPlayEvent(String artistName, String songTitle) {
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString(
                getString(R.string.analytics_param_key_category),
                getString(R.string.analytics_param_value_radio)
        );
        analyticsBundle.putString(
                getString(R.string.analytics_param_key_type),
                getString(R.string.analytics_param_value_song)
        );
        analyticsBundle.putString(
                getString(R.string.analytics_param_key_songname),
                songTitle
        );
        analyticsBundle.putString(
                getString(R.string.analytics_param_key_artistname),
                artistName
        );
        AnalyticsManagerVersion4.trackEvent(
                this,
                getString(R.string.analytics_event_play),
                analyticsBundle
        );
    }

    public int getCurrentTrackIndex() {
        return currentTrackIndex;
    }

    public boolean isPremiumUser() {
        return isPremium;
    }

    /**
     * Chooses the implementation with the same premium Spotify test that playTrackAt and
     * ACTION_PLAY use to pick trackUri or streamUrl. The player later signals readiness through
     * onInitialized.
     */
    public void loadPlayer() {
        if (playerType == SPOTIFY && isPremiumUser()) {
            player = new SpotifyAudioPlayer();
        } else {
            player = new StandardAudioPlayer();
        }
        player.initializePlayer(getApplicationContext(), this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Both permanent and transient loss pause playback and refresh the UI. Can-duck only
        // lowers the volume, and a regain raises it again. Any other focus value is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.raiseVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pauseAndRefresh();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                player.lowerVolume();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returning null makes the service unbindable. Clients talk to it only through start intents
     * and local broadcasts.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onInitialized() {
        playerInitialized = true;
        Intent startIntent = new Intent(FestAudioConstants.PLAYER_INITIALIZED);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(startIntent);
    }

    /**
     * destroyService runs first, so receivers get PLAYER_DESTROYED before LOGIN_ERROR.
     */
    @Override
    public void onLoginError() {
        destroyService();
        Intent startIntent = new Intent(FestAudioConstants.LOGIN_ERROR);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(startIntent);
    }

    /**
     * Forwards the player's message under ERROR_MESSAGE without touching playback state.
     */
    @Override
    public void onPermissionError(String errorMessage) {
        Intent intent = new Intent(FestAudioConstants.PERMISSION_ERROR);
        Bundle extras = new Bundle();
        extras.putString(ERROR_MESSAGE, errorMessage);
        intent.putExtras(extras);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Outside preview mode the next track plays. In preview mode playback pauses and the index
     * moves forward without playing, and a position of 0 is broadcast. Example with size 3: index
     * 1 becomes 2, shown paused at 0. At index 2 only the pause happens.
     */
    @Override
    public void onSongEnd() {
        if (!isPreviewOnly()) {
            playNextTrack();
        } else {
            pauseAndRefresh();
            if (mPlaylist != null) {
                if (currentTrackIndex < mPlaylist.size() - 1) {
                    currentTrackIndex++;
                    Track curTrack = mPlaylist.get(getCurrentTrackIndex());
                    showNotification(curTrack.title, curTrack.artist, curTrack.thumbnail, player.isPlaying());
                    updateViews();
                    Intent updateDuration = new Intent(FestAudioConstants.UPDATE_CURRENT_POSITION);
                    Bundle args = new Bundle();
                    args.putInt(FestAudioConstants.CURRENT_POSITION, 0);
                    updateDuration.putExtras(args);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateDuration);
                }
            }
        }
    }

    /**
     * A null intent, such as a sticky restart, is ignored. Every branch returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        switch (intent.getAction()) {
            case STARTFOREGROUND_ACTION:
                // Each extra is read from the intent's Bundle. The premium flag defaults to false
                // when absent.
                isPremium = intent.getExtras().getBoolean(IS_PREMIUM_USER, false);
                playerType = intent.getExtras().getInt(TYPE);
                playerData = intent.getExtras().getString(DATA);
                mPlaylist = intent.getExtras().getParcelableArrayList(PLAYLIST);
                // Keeps the current index when it still fits the new list. For example, index 7
                // with a new list of size 5 resets to 0.
                if (mPlaylist != null && currentTrackIndex >= mPlaylist.size()) {
                    currentTrackIndex = 0;
                }
                // A second start with an existing player skips creation and repeats the readiness
                // broadcast, so a late receiver still learns the player is ready.
                if (!playerInitialized) {
                    loadPlayer();
                } else {
                    Intent startIntent = new Intent(FestAudioConstants.PLAYER_INITIALIZED);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(startIntent);
                }
                break;
            // Replies with the full stored state so a screen can rebuild itself without restarting
            // playback.
            case CHECK_IF_INITIALIZED:
                Intent initIntent = new Intent(INITIALIZATION_CHECK);
                Bundle _args = new Bundle();
                _args.putBoolean(IS_PLAYER_INITIALIZED, playerInitialized);
                _args.putInt(FestAudioConstants.PLAYER_TYPE, playerType);
                _args.putBoolean(IS_PREMIUM_USER, isPremium);
                _args.putString(PLAYER_DATA, playerData);
                _args.putParcelableArrayList(PLAYLIST, mPlaylist);
                initIntent.putExtras(_args);
                LocalBroadcastManager.getInstance(this).sendBroadcast(initIntent);
                break;
            // The flag is set before the playlist check, so a later play redraws the notification
            // even if no playlist exists yet.
            case SHOW_NOTIFICATION:
                notificationShown = true;
                if (mPlaylist != null) {
                    Track curTrack = mPlaylist.get(getCurrentTrackIndex());
                    showNotification(curTrack.title, curTrack.artist, curTrack.thumbnail, player.isPlaying());
                }
                break;
            case REMOVE_NOTIFICATION:
                removeNotification();
                break;
            case UPDATE_PLAYLIST:
                mPlaylist = intent.getExtras().getParcelableArrayList(PLAYLIST);
                if (mPlaylist != null && currentTrackIndex >= mPlaylist.size()) {
                    currentTrackIndex = 0;
                }
                break;
            case PLAY_TRACK:
                playTrackAt(intent.getExtras().getInt(TRACK_INDEX));
                break;
            case REQUEST_UPDATE_PLAYER_VIEW:
                updateViews();
                break;
            // Seeks, then echoes the new position at once so the UI need not wait for the next 250
            // ms tick.
            case USER_CHANGE_POSITION:
                int pos = intent.getExtras().getInt(CURRENT_POSITION);
                player.updateTrackPosition(pos);
                Intent updateDuration = new Intent(FestAudioConstants.UPDATE_CURRENT_POSITION);
                Bundle args = new Bundle();
                args.putInt(FestAudioConstants.CURRENT_POSITION, pos);
                updateDuration.putExtras(args);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(updateDuration);
                break;
            // The ACTION_PLAY broadcast goes out even when there is nothing to play. Then the
            // current index is resumed with player.play, while playTrackAt uses playTrack.
            case ACTION_PLAY:
                TextHelper.broadcastAction(
                        FestAudioConstants.ACTION_PLAY,
                        LocalBroadcastManager.getInstance(this)
                );
                if (mPlaylist == null) {
                    return START_STICKY;
                }
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    return START_STICKY;
                }
                if (playerType == SPOTIFY && isPremiumUser()) {
                    player.play(mPlaylist.get(getCurrentTrackIndex()).trackUri);
                } else {
                    player.play(mPlaylist.get(getCurrentTrackIndex()).streamUrl);
                }

                startDurationTimer();
                Track curTrack = mPlaylist.get(getCurrentTrackIndex());
                trackPlayEvent(curTrack.artist, curTrack.title);
                showNotification(curTrack.title, curTrack.artist, curTrack.thumbnail, player.isPlaying());
                updateViews();
                break;
            // RESET_COMPLETE is sent only after releasePlayer has cleared the state.
            case RESET_PLAYER:
                releasePlayer();
                TextHelper.broadcastAction(
                        FestAudioConstants.RESET_COMPLETE,
                        LocalBroadcastManager.getInstance(this)
                );
                break;
            // ACTION_NEXT is rebroadcast before advancing, also when playNextTrack ends up doing
            // nothing.
            case ACTION_NEXT:
                Intent nextIntent = new Intent(ACTION_NEXT);
                LocalBroadcastManager.getInstance(this).sendBroadcast(nextIntent);
                playNextTrack();
                break;
            case ACTION_PREV:
                TextHelper.broadcastAction(
                        FestAudioConstants.ACTION_PREV,
                        LocalBroadcastManager.getInstance(this)
                );
                // At index 0 ACTION_PREV is still broadcast, but nothing plays.
                if (currentTrackIndex > 0) {
                    currentTrackIndex--;
                    playTrackAt(currentTrackIndex);
                }
                break;
            case STOPFOREGROUND_ACTION:
                destroyService();
                break;
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * The service keeps running with the notification removed. Later refreshes stay hidden until
     * SHOW_NOTIFICATION sets the flag again.
     */
    public void removeNotification() {
        notificationShown = false;
        stopForeground(true);
    }

    /**
     * Fills matching collapsed and expanded layouts, posts them as the foreground notification,
     * then swaps in album art if it loads. Exceptions are printed and not rethrown.
     */
    public void showNotification(String title, final String artist, String thumbnail, boolean isPlaying) {
        if (!notificationShown) {
            return;
        }
        try {
            final RemoteViews collapsedViews =
                    new RemoteViews(getPackageName(), R.layout.radio_player_notification_layout);
            final RemoteViews expandedViews =
                    new RemoteViews(getPackageName(), R.layout.radio_player_notification_expanded_layout);

            // Tapping the notification opens AudioPlayerActivity with the player type and data.
            // SINGLE_TOP reuses an instance already on top.
            Intent notificationIntent = new Intent(this, AudioPlayerActivity.class);
            Bundle args = new Bundle();
            args.putInt(FestAudioConstants.TYPE, playerType);
            args.putString(FestAudioConstants.DATA, playerData);
            notificationIntent.putExtras(args);
            notificationIntent.setAction(FestAudioConstants.ACTION_MAIN);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // These service PendingIntents share request code 0, but their actions differ, so the
            // system treats them as separate intents.
            Intent previousIntent = new Intent(this, getClass());
            previousIntent.setAction(ACTION_PREV);
            PendingIntent pendingPrevIntent = PendingIntent.getService(this, 0, previousIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent playIntent = new Intent(this, getClass());
            playIntent.setAction(ACTION_PLAY);
            PendingIntent pendingPlayIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent nextIntent = new Intent(this, getClass());
            nextIntent.setAction(ACTION_NEXT);
            PendingIntent pendingNextIntent = PendingIntent.getService(this, 0, nextIntent, PendingIntent.FLAG_IMMUTABLE);

            Intent stopforegroundIntent = new Intent(this, getClass());
            stopforegroundIntent.setAction(STOPFOREGROUND_ACTION);
            PendingIntent pFStopForeground = PendingIntent.getService(this, 0, stopforegroundIntent, PendingIntent.FLAG_IMMUTABLE);

            collapsedViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);
            expandedViews.setOnClickPendingIntent(R.id.status_bar_play, pendingPlayIntent);

            // On the last track, for example index 3 of 4, the next button gets the _s image and
            // no click intent.
            if (getCurrentTrackIndex() == mPlaylist.size() - 1) {
                collapsedViews.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn_s);
                expandedViews.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn_s);
            } else {
                collapsedViews.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn);
                expandedViews.setImageViewResource(R.id.status_bar_next, R.drawable.radio_next_btn);
                collapsedViews.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
                expandedViews.setOnClickPendingIntent(R.id.status_bar_next, pendingNextIntent);
            }

            // Previous is active only past the first track and outside preview mode, which matches
            // the ACTION_PREV handling and the preview rules.
            if (getCurrentTrackIndex() != 0 && !isPreviewOnly()) {
                collapsedViews.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn);
                expandedViews.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn);
                collapsedViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
                expandedViews.setOnClickPendingIntent(R.id.status_bar_prev, pendingPrevIntent);
            } else {
                collapsedViews.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn_s);
                expandedViews.setImageViewResource(R.id.status_bar_prev, R.drawable.radio_previous_btn_s);
            }

            collapsedViews.setOnClickPendingIntent(R.id.status_bar_collapse, pFStopForeground);
            expandedViews.setOnClickPendingIntent(R.id.status_bar_collapse, pFStopForeground);

            if (isPlaying) {
                collapsedViews.setImageViewResource(R.id.status_bar_play, R.drawable.radio_pause_btn);
                expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.radio_pause_btn);
            } else {
                collapsedViews.setImageViewResource(R.id.status_bar_play, R.drawable.radio_play_btn);
                expandedViews.setImageViewResource(R.id.status_bar_play, R.drawable.radio_play_btn);
            }

            collapsedViews.setTextViewText(R.id.status_bar_track_name, title);
            expandedViews.setTextViewText(R.id.status_bar_track_name, title);

            collapsedViews.setTextViewText(R.id.status_bar_artist_name, artist);
            expandedViews.setTextViewText(R.id.status_bar_artist_name, artist);

            // The channel setup runs on every refresh with low importance.
            NotificationChannelUtils.createNotificationChannel(
                    AudioPlayerService.this,
                    getString(R.string.playback_channel_id),
                    getString(R.string.playback_channel_name),
                    false,
                    false,
                    NotificationManager.IMPORTANCE_LOW
            );

            final Notification notification = new NotificationCompat.Builder(this, "playback")
                    .setContent(collapsedViews)
                    .setCustomBigContentView(expandedViews)
                    .setSmallIcon(R.drawable.status_bar_audio_ic)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();

            // Plain assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            // Posting through startForeground with the same id both updates the notification and
            // keeps the service in the foreground.
            startForeground(FOREGROUND_SERVICE,
                    notification);

            // Art is fetched only for a non-empty thumbnail. On success the bitmap goes into both
            // views and the same notification object is posted again. On failure the notification
            // stays without art.
            if (!thumbnail.isEmpty()) {
                Picasso.get()
                        .load(thumbnail)
                        .placeholder(R.drawable.album_default)
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                collapsedViews.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
                                expandedViews.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
                                startForeground(FOREGROUND_SERVICE,
                                        notification);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                            }
                        });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts at most one 250 ms polling loop at a time. releasePlayer removes the callbacks and
     * resets the flag, so a later play starts a new loop.
     */
    public void startDurationTimer() {
        if (durationTimerRunning) return;
        final Handler handler = durationHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                durationTimerRunning = true;
                // Position is broadcast only while playing, so a paused track's displayed position
                // stays where it stopped.
                if (player.isPlaying()) {
                    int pos = player.getCurrentPosition();
                    Intent broadcast = new Intent(FestAudioConstants.UPDATE_CURRENT_POSITION);
                    Bundle args = new Bundle();
                    args.putInt(FestAudioConstants.CURRENT_POSITION, pos);
                    broadcast.putExtras(args);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
                }
                // The runnable re-posts itself whether or not anything is playing. It stops only
                // when releasePlayer removes the handler's callbacks.
                handler.postDelayed(this, 250);
            }
        });
    }

    /**
     * Broadcasts the current track's metadata, the play state, the live position and the player
     * type and data, so a screen can redraw itself. It returns early when no player has been
     * created.
     */
    public void updateViews() {
        if (player == null) {
            return;
        }
        Track curTrack = mPlaylist.get(getCurrentTrackIndex());
        Intent intentBcast = new Intent(UPDATE_PLAYER_VIEW);
        Bundle _args = new Bundle();
        _args.putString(ALBUM_ART_URL, curTrack.albumArt);
        _args.putString(SONG_TITLE, curTrack.title);
        _args.putString(ARTIST_NAME, curTrack.artist);
        _args.putInt(TRACK_INDEX, getCurrentTrackIndex());
        _args.putBoolean(IS_PLAYING, player.isPlaying());
        _args.putLong(TRACK_DURATION, curTrack.duration);
        _args.putInt(CURRENT_POSITION, player.getCurrentPosition());
        _args.putString(DATA, playerData);
        _args.putInt(TYPE, playerType);
        intentBcast.putExtras(_args);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBcast);
    }
}
