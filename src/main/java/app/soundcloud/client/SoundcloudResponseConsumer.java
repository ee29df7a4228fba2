/*
 * Consumer for a Retrofit Response that gives the listener the body, cast to String, on success
 * and null otherwise.
 */
package app.soundcloud.client;

import com.bridania.master.soundcloud.SoundcloudApiClient;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class SoundcloudResponseConsumer implements Consumer {
    public final SoundcloudApiClient.ResponseListener callback;

    public SoundcloudResponseConsumer(SoundcloudApiClient.ResponseListener callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object response) {
        SoundcloudApiClient.ResponseListener listener = this.callback;
        Response castedResponse = (Response)response;
        // isSuccessful covers status codes 200 to 299, so a 404, for example, delivers null. The
        // body must be a String, or the cast throws.
        if (castedResponse.isSuccessful()) {
            listener.onComplete((String) castedResponse.body());
        } else {
            listener.onComplete(null);
        }
    }
}
