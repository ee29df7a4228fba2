package app.lineup.schedule;

import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.sync.SyncRetryDialogFragment;

import io.reactivex.functions.Consumer;

/**
 * Any schedule sync error shows the general failure retry dialog. The throwable itself is ignored.
 */
public final class ScheduleErrorConsumer implements Consumer {
    public final MyScheduleFragment fragment;

    public ScheduleErrorConsumer(final MyScheduleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(Object o) {
        fragment.showSyncRetryDialog(SyncRetryDialogFragment.GENERAL_FAILED);
    }
}
