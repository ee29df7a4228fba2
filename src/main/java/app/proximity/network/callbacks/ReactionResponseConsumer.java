/*
 * RxJava consumer that turns a successful reaction response body into a Reaction for the live
 * message callback; any other response never reaches the callback.
 */
package app.proximity.network.callbacks;

import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.network.ProximityClient;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public final class ReactionResponseConsumer implements Consumer {
    public final ProximityClient.LiveMsgRetrieverCallback callback;

    public ReactionResponseConsumer(ProximityClient.LiveMsgRetrieverCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object it) throws JSONException {
        Response response = (Response) it;
        // Example: a 200 with a body is parsed, while a 204 or any response with a null body is
        // skipped.
        if ((response.code() != 204 || response.body() == null) && response.isSuccessful() && response.body() != null) {
            this.callback.onSuccess(Reaction.fromJson(new JSONObject((String) response.body())));
        }
    }
}
