/*
 * Error consumer for the user data upload. On any throwable it broadcasts
 * user_schedule_data_upload_failed through the local broadcast manager and then notifies the
 * optional completion listener.
 */
package app.userdata;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridania.master.user.UserDataUtils;

import app.broadcast.TextHelper;

import io.reactivex.functions.Consumer;

public final class UserDataUploadErrorHandler implements Consumer<Throwable> {

    public final Context context;
    public final UserDataUtils.OnCompleteListener listener;

    public UserDataUploadErrorHandler(final Context context, final UserDataUtils.OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void accept(final Throwable throwable) {
        TextHelper.broadcastAction("user_schedule_data_upload_failed", LocalBroadcastManager.getInstance(context));

        // The broadcast goes out even when the listener is null, so receivers learn of the failure
        // either way.
        if (listener != null) {
            listener.onError();
        }
    }
}
