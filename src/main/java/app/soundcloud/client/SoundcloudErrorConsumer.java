/*
 * Error consumer that ignores the throwable and reports null to the listener, the same result
 * SoundcloudResponseConsumer gives for an unsuccessful response.
 */
package app.soundcloud.client;

import com.bridania.master.soundcloud.SoundcloudApiClient;

import io.reactivex.functions.Consumer;

public final class SoundcloudErrorConsumer implements Consumer {
    public final SoundcloudApiClient.ResponseListener callback;

    public SoundcloudErrorConsumer(SoundcloudApiClient.ResponseListener callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object throwable) {
        this.callback.onComplete(null);
    }
}
