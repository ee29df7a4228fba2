/*
 * Handles the HTTP response to a user data upload for one app. On success it clears the saved map
 * pin dirty marks and the liked POIs in that app's database, then broadcasts completion and
 * notifies the optional listener. Otherwise it broadcasts failure and reports an error.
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

public final class UserDataUploadConsumer implements Consumer<Response<String>> {
    public final int appId;
    public final Context context;
    public final UserDataUtils.OnCompleteListener listener;

    public UserDataUploadConsumer(final int appId,
                                  final Context context,
                                  final UserDataUtils.OnCompleteListener listener) {
        this.appId = appId;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void accept(final Response<String> response) throws Exception {
        if (response.isSuccessful()) {
            // The app database is looked up by the appId stored at construction, so clearing
            // targets the app given when this consumer was created.
            Database database = DatabaseFactory.getAppDatabase(appId);
            ModelQueries.clearDirtySavedMapPins(database);
            // Clearing happens only after a successful status, so a failed upload leaves the data
            // in place to be sent again.
            ModelQueries.clearLikedPois(database);
            TextHelper.broadcastAction("user_data_upload_complete", LocalBroadcastManager.getInstance(context));
            // A null listener is allowed; the broadcast is sent either way.
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            TextHelper.broadcastAction("user_data_upload_failed", LocalBroadcastManager.getInstance(context));
            if (listener != null) {
                listener.onError();
            }
        }
    }
}
