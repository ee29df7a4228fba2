/*
 * Abstract base for an audio player backend. Subclasses supply initialization, playlist or
 * single-track playback, pause and resume, volume and position queries, and report login,
 * permission, ready and song-end events through AudioPlayerListener. The base class only keeps the
 * playing flag.
 */
package com.bridania.master.radio;

import android.content.Context;

public abstract class FestAudioPlayer {
    /**
     * Written through setIsPlaying and read through isPlaying; nothing in this class changes it on
     * its own.
     */
    public boolean playing;

    public interface AudioPlayerListener {

        public void onLoginError();
        public void onInitialized();
        public void onSongEnd();
        public void onPermissionError(String requiredPermission);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setIsPlaying(boolean isPlaying) {
        playing = isPlaying;
    }

    public abstract void updateTrackPosition(int position);

    public abstract void initializePlayer(Context context, AudioPlayerListener listener);
    public abstract void play(String playlistId);
    public abstract void playTrack(String trackId);
    public abstract void pause();
    public abstract void resume();
    public abstract void destroy();
    public abstract void lowerVolume();
    public abstract void raiseVolume();
    public abstract long getPlayingTrackDuration();
    public abstract int getCurrentPosition();
}
