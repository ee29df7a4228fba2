/*
 * Passes every sync response, whether successful or not, to ScheduleUtils.handleSyncResponse; it
 * holds no state, so a single static instance is provided.
 */
package app.sync.handlers;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class SyncResponseConsumer implements Consumer<Response<String>> {
    public static final SyncResponseConsumer instance = new SyncResponseConsumer();

    @Override
    public void accept(final Response<String> response) throws Exception {
        ScheduleUtils.handleSyncResponse(response);
    }
}
