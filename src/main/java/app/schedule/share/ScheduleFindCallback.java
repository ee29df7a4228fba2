package app.schedule.share;

import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

/**
 * Adapts a query result to RetrieveScheduleCallback, treating anything but exactly one match as
 * failure.
 */
public final class ScheduleFindCallback implements FindCallback {
    public final ScheduleShareManager.RetrieveScheduleCallback callback;

    public ScheduleFindCallback(ScheduleShareManager.RetrieveScheduleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void done(Object list,
                     Throwable parseException) {
        // An error, a null list, zero matches or several matches all report onFailure; only a
        // single row is converted.
        if (parseException != null || list == null || ((List) list).size() != 1) {
            this.callback.onFailure();
        } else {
            this.callback.onSuccess(Schedule.toSchedule((ParseObject) ((List) list).get(0)));
            ((List) list).size();
        }

    }

    @Override
    public void done(List list, ParseException parseException) {
        // Same rule as the untyped overload: exactly one result or failure.
        if (parseException != null || list == null || list.size() != 1) {
            this.callback.onFailure();
        } else {
            this.callback.onSuccess(Schedule.toSchedule((ParseObject) list.get(0)));
            list.size();
        }

    }
}
