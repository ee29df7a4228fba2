/*
 * Consumes the Spotify user response: a successful one is saved and the activity opens the audio
 * player, while any other status reports a generic error.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.FestAudioConstants;
import com.bridania.master.radio.spotify.SpotifyUtils;
import com.bridania.master.radio.spotify.model.SpotifyUser;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class SpotifyUserConsumer implements Consumer {
    public final AudioPlayerActivity activity;

    public SpotifyUserConsumer(AudioPlayerActivity audioPlayerActivity) {
        this.activity = audioPlayerActivity;
    }

    @Override
    public final void accept(Object obj) {
        AudioPlayerActivity audioPlayerActivity = this.activity;
        Response response = (Response) obj;
        if (response.isSuccessful()) {
            // The user is stored before showAudioPlayer, so the player is shown only after the
            // save call returns.
            SpotifyUtils.saveSpotifyUser((SpotifyUser) response.body());
            audioPlayerActivity.showAudioPlayer();
            return;
        }
        // Reached for any status outside 200–299; the body is not read.
        audioPlayerActivity.onError(FestAudioConstants.ERROR_GENERIC);
    }
}
