/*
 * Turns a schedule sync HTTP response into UI changes. Success reloads the schedule data set and
 * removes the sync banner header, invalid credentials show the authentication retry dialog, and
 * any other result shows the general failure dialog.
 */
package app.lineup.schedule;

import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

import app.broadcast.TextHelper;

/**
 * Handles the sync response.
 */
public final class ScheduleSyncConsumer implements Consumer {
    public final MyScheduleFragment fragment;

    public ScheduleSyncConsumer(final MyScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        final Response response = (Response) o;
        // handleSyncResponse reduces the response to a ScheduleUtils result code; only
        // SYNC_SUCCESSFUL and SYNC_INVALID_CREDENTIALS are singled out, and every other code falls
        // to the general failure dialog.
        final int syncResult = ScheduleUtils.handleSyncResponse(response);
        if (syncResult == ScheduleUtils.SYNC_SUCCESSFUL) {
            // A random suffix forces a fresh data set request
            ModelCore.getCore().requestDataSet(TextHelper.newBuilder("MySchedule")
                    .append(Math.random())
                    .toString(), fragment);
            fragment.scheduleList.removeHeaderView(fragment.syncBannerView);
        } else if (syncResult == ScheduleUtils.SYNC_INVALID_CREDENTIALS) {
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.AUTHENTICATION_FAILED);
        } else {
            fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
        }
    }
}
