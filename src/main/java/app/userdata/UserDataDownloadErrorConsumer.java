/*
 * Reports a failed user data download by calling the optional listener's onError and then
 * broadcasting the download-failed action locally. The throwable itself is not examined.
 */
package app.userdata;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.TextHelper;

import com.bridania.master.user.UserDataUtils;

import io.reactivex.functions.Consumer;

public final class UserDataDownloadErrorConsumer implements Consumer<Throwable> {
    public final UserDataUtils.OnCompleteListener listener;
    public final Context context;

    public UserDataDownloadErrorConsumer(final UserDataUtils.OnCompleteListener listener,
                                         final Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void accept(final Throwable throwable) throws Exception {
        // Here the listener is called before the broadcast, the reverse of the order used by the
        // sync error consumer.
        if (listener != null) {
            listener.onError();
        }

        TextHelper.broadcastAction("user_data_download_failed", LocalBroadcastManager.getInstance(context));
    }
}
