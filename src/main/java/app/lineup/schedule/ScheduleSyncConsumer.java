package app.lineup.schedule;

import com.bridania.master.lineup.ScheduleUtils;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.modelcore.ModelCore;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

import app.broadcast.TextHelper;

/**
 * Handles the sync response. Result 0 reloads the schedule and removes the sync banner, 2 shows
 * retry mode 1, and anything else shows retry mode 2.
 */
public final class ScheduleSyncConsumer implements Consumer {
    public final MyScheduleFragment fragment;

    public ScheduleSyncConsumer(final MyScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        final Response response = (Response) o;
        final int syncResult = ScheduleUtils.handleSyncResponse(response);
        if (syncResult == 0) {
            // A random suffix forces a fresh data set request
            ModelCore.getCore().requestDataSet(TextHelper.newBuilder("MySchedule")
                    .append(Math.random())
                    .toString(), fragment);
            fragment.scheduleList.removeHeaderView(fragment.syncBannerView);
        } else if (syncResult == 2) {
            fragment.showSyncRetryDialog(1);
        } else {
            fragment.showSyncRetryDialog(2);
        }
    }
}
