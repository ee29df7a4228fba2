/*
 * Reports a failed user data sync by broadcasting the download-failed action locally and then
 * calling the optional listener's onError.
 */
package app.userdata;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.TextHelper;

import com.bridania.master.user.UserDataUtils;

import io.reactivex.functions.Consumer;

public final class UserDataSyncErrorConsumer implements Consumer<Throwable> {
    public final Context context;
    public final UserDataUtils.OnCompleteListener listener;

    public UserDataSyncErrorConsumer(final Context context,
                                     final UserDataUtils.OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void accept(final Throwable throwable) throws Exception {
        // A sync failure reuses the download-failed action, so receivers of that action also hear
        // of sync failures. The broadcast goes out before the listener runs.
        TextHelper.broadcastAction("user_data_download_failed", LocalBroadcastManager.getInstance(context));
        if (listener != null) {
            listener.onError();
        }
    }
}
