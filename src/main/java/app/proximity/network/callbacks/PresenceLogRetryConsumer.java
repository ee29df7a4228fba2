/*
 * RxJava error consumer for sending a presence log: it saves the log JSON to a cache file, then
 * reports failure with code -1 to the callback.
 */
package app.proximity.network.callbacks;

import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public final class PresenceLogRetryConsumer implements Consumer {
    public final JSONObject json;
    public final ProximityClient.ProximityResponseCallback callback;

    public PresenceLogRetryConsumer(JSONObject json, ProximityClient.ProximityResponseCallback callback) {
        this.json = json;
        this.callback = callback;
    }

    @Override
    public final void accept(Object it) {
        // cache the unsent log
        String fileName = "failed_presence_logs_" + System.currentTimeMillis();
        // The prefix is the one CacheCleanupConsumer matches when deleting; the millisecond suffix
        // separates saves made at different times.
        Utils.saveToCacheFile(ContextHelper.getApplicationContext(), fileName, this.json.toString());
        this.callback.onFailure(-1, "", new JSONObject());
    }
}
