/*
 * Stateless Rx mapping step that ignores its input and returns whatever ScheduleUtils.postSyncData
 * produces as the next value.
 */
package app.lineup.artist;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.functions.Function;

public final class ArtistPostSyncFunction implements Function {
    public static final ArtistPostSyncFunction INSTANCE = new ArtistPostSyncFunction();

    @Override
    public final Object apply(Object obj) {
        return ScheduleUtils.postSyncData();
    }
}
