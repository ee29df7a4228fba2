/*
 * Stateless consumer that hands a Retrofit Response from the schedule sync to
 * ScheduleUtils.handleSyncResponse; any other item type fails the cast.
 */
package app.lineup.artist;

import com.bridania.master.lineup.ScheduleUtils;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

public final class ArtistSyncConsumer implements Consumer {
    public static final ArtistSyncConsumer INSTANCE = new ArtistSyncConsumer();

    @Override
    public final void accept(Object obj) {
        Response response = (Response) obj;
        ScheduleUtils.handleSyncResponse(response);
    }
}
