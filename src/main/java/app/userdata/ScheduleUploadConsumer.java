/*
 * Handles the HTTP response to a schedule upload. On success it clears the dirty marks on artist
 * likes and scheduled events in the user database, then broadcasts completion locally and notifies
 * the optional listener. On failure it broadcasts a failure action and reports an error to the
 * listener.
 */
package app.userdata;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.TextHelper;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.user.UserDataUtils;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class ScheduleUploadConsumer implements Consumer<Response<String>> {
    public final Context context;
    public final UserDataUtils.OnCompleteListener listener;

    public ScheduleUploadConsumer(final Context context,
                                  final UserDataUtils.OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void accept(final Response<String> response) throws Exception {
        if (response.isSuccessful()) {
            Database database = DatabaseFactory.getUserDatabase();

            // Dirty marks are cleared only after a successful status, so a failed upload keeps
            // them for a later attempt.
            ModelQueries.clearDirtyArtistLikes(database);
            ModelQueries.clearDirtyScheduledEvents(database);
            TextHelper.broadcastAction("user_schedule_data_upload_complete", LocalBroadcastManager.getInstance(context));
            // The listener is optional. When it is null the callback is skipped, but the broadcast
            // has already gone out.
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            TextHelper.broadcastAction("user_schedule_data_upload_failed", LocalBroadcastManager.getInstance(context));
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
