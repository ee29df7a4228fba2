/*
 * RxJava consumer for the presence log upload response: any successful status reports success with
 * an empty JSON object, while an error status saves the log JSON to a timestamped cache file, as
 * PresenceLogRetryConsumer does, and reports failure with code -1.
 */
package app.proximity.network.callbacks;

import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import retrofit2.Response;

public final class PresenceResponseConsumer implements Consumer {
    public final ProximityClient.ProximityResponseCallback callback;
    public final JSONObject json;

    public PresenceResponseConsumer(ProximityClient.ProximityResponseCallback callback, JSONObject json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public final void accept(Object it) {
        Response response = (Response) it;
        if (response.isSuccessful()) {
            // The response body is never read here, so the callback receives no server data even
            // when one was sent.
            this.callback.onSuccess(new JSONObject());
        } else {
            // cache the unsent log
            String fileName = "failed_presence_logs_" + System.currentTimeMillis();
            Utils.saveToCacheFile(ContextHelper.getApplicationContext(), fileName, this.json.toString());
            this.callback.onFailure(-1, "", new JSONObject());
        }
    }
}
