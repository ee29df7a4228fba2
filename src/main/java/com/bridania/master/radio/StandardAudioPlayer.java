/*
 * Plays stream URLs with android.media.MediaPlayer behind the FestAudioPlayer interface.
 * initializePlayer creates the single MediaPlayer, clears currentUrl and links track completion to
 * listener.onSongEnd. play, playTrack and loadSource reset the player to a new source and prepare
 * it asynchronously, and playback starts only if the playing flag is still set when preparation
 * ends. pause and resume change that flag together with the MediaPlayer, and destroy stops and
 * releases it.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

public class StandardAudioPlayer extends FestAudioPlayer {

    public MediaPlayer mediaPlayer;
    public AudioPlayerListener listener;
    /**
     * Null means no source is loaded; initializePlayer and a failed loadSource both set it, and
     * play then loads the given URL.
     */
    public String currentUrl = "";

    @Override
    public void destroy() {
        listener = null;
        setIsPlaying(false);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // Nothing was started or prepared; reset below still returns it to idle.
            }
            // reset followed by release frees the native player; the field is then nulled so
            // position, duration and seek return their defaults.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public int getCurrentPosition() {
        // The currentUrl check makes the position 0 while no source has been loaded.
        return mediaPlayer != null && currentUrl != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getPlayingTrackDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void initializePlayer(Context context, AudioPlayerListener listener) {
        this.listener = listener;

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        currentUrl = null;

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer player) {
                if (StandardAudioPlayer.this.listener != null) {
                    StandardAudioPlayer.this.listener.onSongEnd();
                }
            }
        });

        this.listener.onInitialized();
    }

    @Override
    public void lowerVolume() {
        // Ducks both channels to 20 percent of full volume; raiseVolume restores 1.0.
        mediaPlayer.setVolume(0.2f, 0.2f);
    }

    @Override
    public void raiseVolume() {
        mediaPlayer.setVolume(1f, 1f);
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            // The flag can be true while the source is still preparing, and MediaPlayer.pause is
            // not allowed in that state. Clearing the flag anyway stops onPrepared from starting
            // playback.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            setIsPlaying(false);
        }
    }

    @Override
    public void play(String streamUrl) {
        // While playing, any URL pauses. While paused, the same URL resumes and a different one
        // loads; for example, paused on A, play(B) loads B.
        if (currentUrl == null) {
            currentUrl = streamUrl;
            loadSource(currentUrl);
            return;
        }
        // Already have a source
        if (isPlaying()) {
            pause();
        } else {
            if (currentUrl.equals(streamUrl)) {
                resume();
            } else {
                currentUrl = streamUrl;
                loadSource(currentUrl);
            }
        }
    }

    @Override
    public void playTrack(String streamUrl) {
        currentUrl = streamUrl;
        loadSource(currentUrl);
    }

    @Override
    public void resume() {
        if (isPlaying()) {
            return;
        }
        mediaPlayer.start();
        setIsPlaying(true);
    }

    @Override
    public void updateTrackPosition(final int newPosition) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(newPosition);
        }
    }

    /**
     * reset returns the player to idle so a new data source can be set. The flag is set before
     * preparation finishes, so onPrepared starts playback unless pause cleared it in the meantime.
     */
    public final void loadSource(String dataSource) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(dataSource);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    if (isPlaying()) {
                        mediaPlayer.start();
                    }
                }
            });
            setIsPlaying(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            // On any failure, a null currentUrl makes the next play call load a source again.
            setIsPlaying(false);
            currentUrl = null;
        }
    }
}
