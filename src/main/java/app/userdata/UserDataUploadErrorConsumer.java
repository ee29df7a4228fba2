/*
 * Reports an upload stream error by broadcasting upload-failed, the same action the upload
 * consumer sends on a bad status, and then calling the optional listener's onError.
 */
package app.userdata;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.TextHelper;

import com.bridania.master.user.UserDataUtils;

import io.reactivex.functions.Consumer;

public final class UserDataUploadErrorConsumer implements Consumer<Throwable> {
    public final Context context;
    public final UserDataUtils.OnCompleteListener listener;

    public UserDataUploadErrorConsumer(final Context context,
                                       final UserDataUtils.OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void accept(final Throwable throwable) throws Exception {
        TextHelper.broadcastAction("user_data_upload_failed", LocalBroadcastManager.getInstance(context));
        // A null listener is allowed, in which case only the broadcast is sent.
        if (listener != null) {
            listener.onError();
        }
    }
}
