package app.sync.handlers;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.functions.Consumer;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Stateless, so the single shared instance can be reused by every sync subscription.
 */
public final class SyncResponseConsumer implements Consumer<Response<ResponseBody>> {
    public static final SyncResponseConsumer instance = new SyncResponseConsumer();

    @Override
    public void accept(final Response<ResponseBody> response) throws Exception {
        // All handling of the sync response happens in ScheduleUtils.
        ScheduleUtils.handleSyncResponse(response);
    }
}
