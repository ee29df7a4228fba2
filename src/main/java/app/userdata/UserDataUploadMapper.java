/*
 * Turns a server response carrying user data into a Completable that saves its body. When
 * clearExisting is set, it first clears the existing artist likes and scheduled events in the user
 * database.
 */
package app.userdata;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.user.UserDataUtils;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class UserDataUploadMapper implements Function<Response<String>, Completable> {
    public final boolean clearExisting;

    public UserDataUploadMapper(final boolean clearExisting) {
        this.clearExisting = clearExisting;
    }

    @Override
    public Completable apply(final Response<String> response) throws Exception {
        // A failed status or a null body yields an error Completable, so the chain fails without
        // touching the database.
        if (response.isSuccessful() && (response.body() != null)) {
            // Clearing runs right away inside apply, before the save Completable is created, so
            // old likes and events are already gone even if the save later fails.
            if (clearExisting) {
                Database userDatabase = DatabaseFactory.getUserDatabase();
                ArtistLike.clearLikedArtists(userDatabase);
                ScheduledEvent.clearScheduledEvents(userDatabase);
            }
            return UserDataUtils.saveUserData(response.body());
        }
        return Completable.error(new Throwable());
    }
}
