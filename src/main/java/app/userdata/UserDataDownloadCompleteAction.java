/*
 * Runs when a user data download stream completes: it broadcasts the download-complete action
 * locally, then calls the optional listener.
 */
package app.userdata;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.TextHelper;

import com.bridania.master.user.UserDataUtils;

import io.reactivex.functions.Action;

public final class UserDataDownloadCompleteAction implements Action {
    public final Context context;
    public final UserDataUtils.OnCompleteListener listener;

    public UserDataDownloadCompleteAction(final Context context,
                                          final UserDataUtils.OnCompleteListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        TextHelper.broadcastAction("user_data_download_complete", LocalBroadcastManager.getInstance(context));
        // A null listener is allowed. The broadcast is sent first in either case, so local
        // receivers hear of completion before the callback runs.
        if (listener != null) {
            listener.onComplete();
        }
    }
}
