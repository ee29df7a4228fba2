/*
 * Holds the audio player activity and, as an RxJava consumer, calls its onError with one fixed
 * code each time it is invoked.
 */
package app.radio;

import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.FestAudioConstants;

import io.reactivex.functions.Consumer;

/**
 * Any stream error is reported to the activity as no connectivity.
 */
public final class PlayerErrorConsumer implements Consumer {
    public final AudioPlayerActivity activity;

    public PlayerErrorConsumer(AudioPlayerActivity audioPlayerActivity) {
        this.activity = audioPlayerActivity;
    }

    @Override
    public final void accept(Object thr) {
        // The Throwable is ignored, so callers cannot tell failure causes apart.
        this.activity.onError(FestAudioConstants.ERROR_NO_CONNECTIVITY);
    }
}
