/*
 * RxJava error consumer for presence requests that discards the error and reports failure to the
 * callback with code -1, an empty message and an empty JSON object.
 */
package app.proximity.network.callbacks;

import com.bridania.master.proximity.network.ProximityClient;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public final class PresenceFailureConsumer implements Consumer {
    public final ProximityClient.ProximityResponseCallback callback;

    public PresenceFailureConsumer(ProximityClient.ProximityResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object it) {
        this.callback.onFailure(-1, "", new JSONObject());
    }
}
