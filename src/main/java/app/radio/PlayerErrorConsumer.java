package app.radio;

import com.bridania.master.radio.AudioPlayerActivity;

import io.reactivex.functions.Consumer;

/**
 * Any stream error is reported to the activity as error code 400.
 */
public final class PlayerErrorConsumer implements Consumer {
    public final AudioPlayerActivity activity;

    public PlayerErrorConsumer(AudioPlayerActivity audioPlayerActivity) {
        this.activity = audioPlayerActivity;
    }

    @Override
    public final void accept(Object thr) {
        this.activity.onError(400);
    }
}
