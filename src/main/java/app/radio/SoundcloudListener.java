/*
 * Receives results of a Soundcloud request for an audio player fragment: a non-empty track list is
 * shown, while an empty list or a failure goes to the fragment's error listener with a code.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayerFragment;
import com.bridania.master.radio.FestAudioConstants;
import com.bridania.master.radio.Track;
import com.bridania.master.soundcloud.SoundcloudApiClient;

import java.util.ArrayList;

public class SoundcloudListener implements SoundcloudApiClient.OnSoundcloudListener {
    public final AudioPlayerFragment fragment;

    public SoundcloudListener(AudioPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished(ArrayList<Track> soundcloudTracks) {
        // An empty track list is reported with the same code Spotify uses for an empty playlist.
        if (soundcloudTracks.size() == 0) {
            this.fragment.errorListener.onError(FestAudioConstants.ERROR_NO_TRACKS);
            return;
        }
        AudioPlayerFragment audioPlayerFragment = this.fragment;
        // The tracks are passed on unchanged, in the order received.
        audioPlayerFragment.showTracks(soundcloudTracks, true);
    }

    @Override
    public void onError() {
        // onError carries no details, so every failure maps to the generic code.
        this.fragment.errorListener.onError(FestAudioConstants.ERROR_GENERIC);
    }
}
