/*
 * RxJava consumer for the presence configuration response: on success with a body it saves the
 * Etag header to the active app preferences and passes the body to the callback as JSON; otherwise
 * it reports failure with code -1.
 */
package app.proximity.network.callbacks;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.network.ProximityClient;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public final class PresenceConfigResponseConsumer implements Consumer {
    public final ProximityClient.ProximityResponseCallback callback;

    public PresenceConfigResponseConsumer(ProximityClient.ProximityResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object it) throws JSONException {
        Response response = (Response) it;
        if (response.isSuccessful() && response.body() != null) {
            String body = (String) response.body();
            String etag = response.headers().get("Etag");
            PreferencesFactory.getActiveAppPreferences().setPresenceConfigurationEtag(etag);
            // A body that is not valid JSON makes this throw JSONException after the Etag is
            // already saved, so onSuccess is never reached.
            this.callback.onSuccess(new JSONObject(body));
        } else {
            this.callback.onFailure(-1, "", new JSONObject());
        }
    }
}
