package app.schedule.share;

import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Adapts a query result to RetrieveScheduleCallback: the first match is a success, no match is a
 * failure, and a failed lookup reports nothing.
 */
public final class ScheduleFindCallback implements FindCallback {
    public final ScheduleShareManager.RetrieveScheduleCallback callback;

    public ScheduleFindCallback(ScheduleShareManager.RetrieveScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Object list,
                     Throwable parseException) {
        // A failed lookup reports nothing, so no second row is saved; zero matches report
        // onFailure, and of several matches the first row is converted.
        if (parseException != null || list == null) {
            return;
        }
        if (((List) list).isEmpty()) {
            this.callback.onFailure();
        } else {
            this.callback.onSuccess(Schedule.toSchedule((ParseObject) ((List) list).get(0)));
        }

    }

    @Override
    public void done(List list, ParseException parseException) {
        // Same rule as the untyped overload.
        if (parseException != null || list == null) {
            return;
        }
        if (list.isEmpty()) {
            this.callback.onFailure();
        } else {
            this.callback.onSuccess(Schedule.toSchedule((ParseObject) list.get(0)));
        }

    }
}
