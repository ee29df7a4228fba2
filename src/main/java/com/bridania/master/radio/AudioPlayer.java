/*
 * Plays single tracks through one Android MediaPlayer and live radio streams through an ExoPlayer
 * that is built on the first stream, all through the one shared instance. A one-second timer,
 * started when a track is prepared and cancelled when it completes or stops, feeds track progress
 * to the registered Mp3Listener objects through dispatchEvent. playMp3 stops the radio first, and
 * toggleRadio stops a playing track before it starts a stream. Radio metadata is fetched in the
 * background by RadioInfoTask and parsed into RadioHistorySongItem values. These go to a weakly
 * held SongInformationReceiver and are kept newest-first in the history list.
 */
package com.bridania.master.radio;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import app.broadcast.TextHelper;
import app.radio.PlayerRunnable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer {

    public SimpleExoPlayer exoPlayer;
    public boolean radioPlaying = false;
    public boolean mp3Paused = false;
    /**
     * Static and set by playMp3 before preparing; resetPlayerWithNewUser puts it back to 0, which
     * hasMp3Started reads as no track started. Every listener callback receives this value, so it
     * must still name the old track when its onDone is sent.
     */
    public static long currentSongId;
    public static int soundcloudIndex = 0;
    /**
     * Newest item at index 0, which is the only entry checked for repeats; toggleRadio clears it
     * each time the radio is switched on or off.
     */
    public ArrayList<RadioHistorySongItem> history = new ArrayList<RadioHistorySongItem>();
    public static Context appContext;
    /**
     * Keyed by a caller-chosen class name, so each key holds at most one listener.
     */
    public HashMap<String, Mp3Listener> mp3Listeners = new HashMap<>();
    /**
     * Starts empty so get() returns null until a receiver registers; the held receiver can also be
     * collected at any time, so every read checks for null.
     */
    public WeakReference<SongInformationReceiver> songInfoReceiver = new WeakReference<SongInformationReceiver>(null);
    public NotificationManager notificationManager = null;
    public TelephonyManager telephonyManager = null;
    public final static int SOUNDCLOUD_NOTIFICATION_ID = 1000;
    public static int lastPlayingItemId = -1;
    public static ImageView lastPlayingPlayBtn = null;
    /**
     * Timer and task are static and shared; every stop path cancels both and nulls the timer, so a
     * new one can be created on the next prepare.
     */
    public static TimerTask progressTask;
    public static Timer progressTimer;
    public final MediaPlayer mediaPlayer;
    /**
     * Created eagerly; getInstance and setContext only record a context and hand back this object.
     */
    public static final AudioPlayer instance = new AudioPlayer();
    public ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
    /**
     * Handed to the ExoPlayer builder together with loadControl when prepareStream first builds
     * the player.
     */
    public TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
    public LoadControl loadControl = new DefaultLoadControl();

    /**
     * The MediaPlayer and its two listeners are created once and reused for every track, through
     * reset, setDataSource and prepareAsync.
     */
    public AudioPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Returns the player to the idle state and stops the progress ticks before
                // listeners hear that the track finished with completed true.
                mediaPlayer.stop();
                mediaPlayer.reset();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }
                if (progressTask != null) {
                    progressTask.cancel();
                }
                dispatchEvent(2, true);
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Runs once prepareAsync finishes; any older timer is cancelled first so only one
                // timer reports progress.
                mediaPlayer.start();
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }
                if (progressTask != null) {
                    progressTask.cancel();
                }
                progressTask = new TimerTask() {
                    @Override
                    public void run() {
                        dispatchEvent(1, false);
                    }
                };
                progressTimer = new Timer();
                // First tick after 1000 ms, then every 1000 ms; java.util.Timer runs its tasks on
                // its own thread, so onUpdate is not called on the main thread.
                progressTimer.schedule(progressTask, 1000, 1000);
                // Sent after the timer is scheduled, so listeners see onReady before the first
                // onUpdate.
                dispatchEvent(0, false);
            }
        });
    }

    //Getters and Setters
    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        AudioPlayer.currentUser = currentUser;
    }

    public static int getLastPlayingItemId() {
        return lastPlayingItemId;
    }

    public static void setLastPlayingItemId(int lastPlayingItemId) {
        AudioPlayer.lastPlayingItemId = lastPlayingItemId;
    }

    public static ImageView getLastPlayingPlayBtn() {
        return lastPlayingPlayBtn;
    }

    public static void setLastPlayingPlayBtn(ImageView lastPlayingPlayBtn) {
        AudioPlayer.lastPlayingPlayBtn = lastPlayingPlayBtn;
    }

    /**
     * Event 0 calls onReady, 1 calls onUpdate with the MediaPlayer position in milliseconds, 2
     * calls onDone; other codes do nothing. completed is only used for event 2.
     */
    public final void dispatchEvent(int event, Boolean completed) {
        if (mp3Listeners == null || mp3Listeners.isEmpty()) {
            return;
        }
        Set<String> keys = mp3Listeners.keySet();
        for (String key : keys) {
            switch (event) {
                case 0:
                    // Ready
                    mp3Listeners.get(key).onReady(currentSongId);
                    break;
                case 1:
                    // Playing
                    mp3Listeners.get(key).onUpdate(currentSongId, mediaPlayer.getCurrentPosition());
                    break;
                case 2:
                    // Finished
                    mp3Listeners.get(key).onDone(currentSongId, completed);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A second listener under an existing key is ignored, so removeMp3Listener must be called
     * before replacing one.
     */
    public void addMp3Listener(String className, Mp3Listener listener) {
        if (!mp3Listeners.containsKey(className)) {
            mp3Listeners.put(className, listener);
        }
    }

    public interface Mp3Listener {

        void onReady(long songId);

        void onUpdate(long songId, int position);

        void onDone(long songId, boolean completed);

    }

    public interface MetaDataCallback {

        void onMetaDataReceived(String songName, String artistName, String albumName);

    }

    public static String currentUser;

    public final static String META_KEY_TITLE = "StreamTitle",
            META_KEY_ARTIST = "StreamArtist",
            META_KEY_ALBUM = "StreamAlbum";

    public static AudioPlayer getInstance(Context context) {
        return setContext(context);
    }

    /**
     * Each call overwrites the static appContext, which prepareStream later uses to build the
     * ExoPlayer, so a context must be set before the first stream.
     */
    public static AudioPlayer setContext(Context context) {
        AudioPlayer.appContext = context;
        return instance;
    }

    /**
     * Only clears the track id so hasMp3Started returns false; playback that is already running is
     * not stopped.
     */
    public static void resetPlayerWithNewUser(String currentUser) {

        AudioPlayer.currentUser = currentUser;
        currentSongId = 0;
    }

    /**
     * The user agent comes from the given context's package name, and each call builds a fresh
     * progressive source from the URL. Because playWhenReady is set at build time, the stream
     * plays as soon as it has buffered. radioPlaying is set by toggleRadio, not here.
     */
    public final synchronized void prepareStream(Context context, String streamUrl) {
        String userAgent;
        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(appContext).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            exoPlayer.setPlayWhenReady(true);
        }
        userAgent = Util.getUserAgent(context, context.getPackageName());
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, userAgent, null);

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(Uri.parse(streamUrl));
        exoPlayer.prepare(mediaSource);
    }

    public long getCurrentSongId() {
        return currentSongId;
    }

    public int getCurrentSoundcloudIndex() {
        return soundcloudIndex;
    }

    public ArrayList<RadioHistorySongItem> getHistory() {
        return history;
    }

    /**
     * Returns an empty string when a radio info URL is configured and the parse mode is not NONE,
     * and null otherwise, so callers can tell that metadata is enabled.
     */
    public String getMostCurrentMetaData() {
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()) &&
            PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {

            return "";
        } else {
            return null;
        }
    }

    public String getPlayingArtist() {
        return null;
    }

    public boolean hasMp3Started() {
        return currentSongId != 0;
    }

    public boolean isMp3Paused() {
        return mp3Paused;
    }

    public boolean isMp3Playing() {
        return mediaPlayer.isPlaying();
    }

    public boolean isRadioHistorySongItemRepeated(RadioHistorySongItem item) {
        // Compares only against the newest history item; with an empty history this is
        // equals(null), which returns false.
        return item.equals(getHistory().isEmpty() ? null : getHistory().get(0));
    }

    public synchronized boolean isRadioPlaying() {
        return radioPlaying;
    }

    public void pauseMp3() {
        mediaPlayer.pause();
        mp3Paused = true;
    }

    public void playMp3(String url, long songId, boolean streaming) {
        // Order matters: the radio is stopped, then onDone with completed false is sent for the
        // old currentSongId before that id is overwritten below.
        if (isRadioPlaying())
            stopRadio();
        if (isMp3Playing()) {
            if (!mp3Listeners.isEmpty()) {
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimer = null;
                }
                if (progressTask != null) {
                    progressTask.cancel();
                }
                dispatchEvent(2, false);
            }
        }

        currentSongId = songId;
        mp3Paused = false;
        // Preparation is asynchronous and onPrepared starts playback. If any of these calls
        // throws, the exception is only printed, no listener hears about it, and currentSongId
        // already holds the new id.
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call fetches the two system services and registers the call-state listener.
     * Every call replaces the receiver and, unless the parse mode is NONE, starts a RadioInfoTask.
     */
    public void registerSongInformationReceiver(SongInformationReceiver receiver) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ContextHelper.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            telephonyManager = (TelephonyManager) ContextHelper.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);

                    // Ringing and off-hook both differ from idle, so either one stops both the
                    // track and the radio.
                    if (state != TelephonyManager.CALL_STATE_IDLE) {
                        stopMp3();
                        stopRadio();
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
        AudioPlayer.this.songInfoReceiver = new WeakReference<SongInformationReceiver>(receiver);
        if (PreferencesFactory.getGlobalPreferences().getRadioParseMode() != GlobalPreferences.RadioParseMode.NONE) {
            Utils.executeSafely(new RadioInfoTask());
        }
    }

    public void removeMp3Listener(String className) {
        if (mp3Listeners.containsKey(className)) {
            mp3Listeners.remove(className);
        }
    }

    public void resumeMp3() {
        mediaPlayer.start();
        mp3Paused = false;
    }

    public void setCurrentSoundcloudIndex(int index) {
        soundcloudIndex = index;
    }

    public interface SongInformationReceiver {

        Context getContext();

        void scheduleNextCheck(Runnable runnable);

        void setSongInfo(RadioHistorySongItem songItem, boolean repeated);

    }

    /**
     * Sends onDone with completed true even when nothing was playing, and clears the paused flag.
     */
    public void stopMp3() {
        mediaPlayer.reset();
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
        }
        dispatchEvent(2, true);
        mp3Paused = false;
    }

    /**
     * Lets the caller choose the completed flag and leaves mp3Paused unchanged.
     */
    public void stopMp3(boolean completed) {
        mediaPlayer.reset();

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
        }
        dispatchEvent(2, completed);
    }

    /*
     Stop radio completely
     */
    public synchronized void stopRadio() {

        // exoPlayer is non-null here because toggleRadio only sets radioPlaying after
        // prepareStream has built it.
        if (radioPlaying) {
            exoPlayer.stop();

            radioPlaying = false;
            if (notificationManager != null) {
                // Cancels notification id 123, but only if registerSongInformationReceiver has
                // already obtained the manager.
                notificationManager.cancel(123);
            }
        }
    }

    /*
     Method to toggle radio in and out
      */
    public synchronized void toggleRadio(Context context, String streamUrl, final AudioPlayer.MetaDataCallback callback) {

        // Playing radio is stopped; otherwise a playing track is stopped with completed false and
        // then the stream starts, so listeners get onDone before the radio begins.
        if (isRadioPlaying()) { //currently playing, stop it
            stopRadio();
            radioPlaying = false;
        } else if (isMp3Playing()) { //if Mp3 is playing then stop it first
            stopMp3(false);
            prepareStream(context, streamUrl);
            radioPlaying = true;
        } else {
            prepareStream(context, streamUrl);
            radioPlaying = true;
        }

        //Reset history
        history.clear();
    }
    
    /**
     * doInBackground returns null when no info URL is set, when the download gives no stream, or
     * when parsing throws.
     */
    public class RadioInfoTask extends AsyncTask<Void, Void, RadioHistorySongItem> {
        public final AudioPlayer audioPlayer = AudioPlayer.this;

        @Override
        public RadioHistorySongItem doInBackground(Void... params) {
            RadioHistorySongItem historySongItem = null;

            String radioInfoUrl = PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl();
            //If there is no url supplied then skip this updater
            if (TextUtils.isEmpty(radioInfoUrl)) {
                return historySongItem;
            }

            InputStream stream = null;
            stream = Downloader.download(radioInfoUrl);

            //null check on stream. This means the download didn't work
            if (stream != null) {
                RadioXmlParser xmlParser = null;
                // Chosen by the enum's ordinal: 1 uses OSLRadioXmlParser, 2 uses
                // IHeartRadioParser, and any other value uses DefaultRadioXmlParser. Reordering
                // RadioParseMode therefore changes which parser runs.
                switch (PreferencesFactory.getGlobalPreferences().getRadioParseMode().ordinal()) {
                    case 1:
                        xmlParser = new OSLRadioXmlParser();
                        break;
                    case 2:
                        xmlParser = new IHeartRadioParser();
                        break;
                    default:
                        xmlParser = new DefaultRadioXmlParser();
                }
                try {
                    historySongItem = xmlParser.parse(stream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return historySongItem;
        }
    
        @Override
        public void onPostExecute(RadioHistorySongItem result) {
            super.onPostExecute(result);
            final SongInformationReceiver receiver = songInfoReceiver.get();
            if (result == null) {
                if (receiver != null) {
                    receiver.setSongInfo(result, true);
                }
            } else {
                //Skip the "nonmusic" entries from the ticker
                if (!"@nonmusic".equalsIgnoreCase(result.album)) {
                    // check if the current item in history is equal
                    boolean repeatedItem = isRadioHistorySongItemRepeated(result);

                    // Only add to the history if not repeated
                    if (!repeatedItem) {
                        if (receiver != null) {
                            // Items are recorded only while a receiver is attached, so nothing is
                            // stored after the receiver has been collected.
                            getHistory().add(0, result);
                        }
                    }

                    if (receiver != null && isRadioPlaying())
                        receiver.setSongInfo(result, repeatedItem);
                }

                //Last but not least, schedule the next run of checking song metadata
                if (receiver != null && isRadioPlaying())
                    receiver.scheduleNextCheck(new PlayerRunnable(this));
            }
        }
    }

    /**
     * Built from the song, artist and album names, which are never null after construction.
     */
    public static class RadioHistorySongItem {
        public String song;
        public String artist;
        public String album;
        public String imageUrl;
        public String imageSearchUrl;

        public RadioHistorySongItem(String song, String artist, String album) {
            imageUrl = null;

            this.song = song;
            this.artist = artist;
            this.album = album;

            // Build the iTunes search URL only if there is an artist name and a song name
            if (artist != null && song != null) {
                // Spaces become '+', so artist "The Band" and song "Hi There" give the search term
                // "The+Band+Hi+There".
                String normArtist = this.artist.replaceAll(" ", "+");
                String normSong = this.song.replaceAll(" ", "+");

                imageSearchUrl = String.valueOf("http://itunes.apple.com/search?term=").concat(normArtist).concat("+").concat(normSong);
            } else {
                imageSearchUrl = null;
            }

            // Make sure we don't have NULL members
            if (this.song == null) {
                this.song = "";
            }
            if (this.artist == null) {
                this.artist = "";
            }
            if (this.album == null) {
                this.album = "";
            }
        }

        public static RadioHistorySongItem make(String song, String artist, String album) {
            return new RadioHistorySongItem(song, artist, album);
        }

        /**
         * Method used for comparing when an item is already on the history
         * We only compare the song, artist and album attributes
         *
         * @return TRUE if they are considered equal. FALSE if they are no considered equal
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof RadioHistorySongItem)) {
                return false;
            }
            RadioHistorySongItem items = (RadioHistorySongItem) o;
            // The image URLs are ignored, and hashCode sums the hashes of the same three fields,
            // so the two stay consistent.
            return song.equals(items.song) && artist.equals(items.artist) && album.equals(items.album);
        }

        @Override
        public int hashCode() {
            return song.hashCode() + artist.hashCode() + album.hashCode();
        }

        @Override
        public String toString() {
            return TextHelper.appendTwoStrings(TextHelper.newBuilder(
                    "{").append(imageUrl).append(", "), imageSearchUrl, "}");
        }
    }
}
