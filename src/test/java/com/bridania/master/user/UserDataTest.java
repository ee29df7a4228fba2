package com.bridania.master.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridania.citizen.Citizen;
import com.bridania.citizen.models.TokenResponse;
import com.bridania.master.AppTestCase;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.modelcore.Model;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.StartupTasks;

import org.junit.Test;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/** The user's likes and schedule go up to the festival API and come back down for the signed-in user. */
public class UserDataTest extends AppTestCase {

    /** Waits for one upload or download to report back, as the app's own listener would hear it. */
    private static void await(Function<UserDataUtils.OnCompleteListener, Object> call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        boolean[] failed = {false};
        // The anonymous listener cannot assign locals, so the failure flag is a one-element array.
        call.apply(new UserDataUtils.OnCompleteListener() {
            @Override public void onComplete() { done.countDown(); }
            // An error also counts down, so a failed call fails the assert below at once instead
            // of waiting out the timeout.
            @Override public void onError() { failed[0] = true; done.countDown(); }
        });
        // Twenty seconds at most; a call that never reports back fails here.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertFalse(failed[0]);
    }

    @Test
    public void likesGoUpWithTheSignInAndComeBackAfterTheyAreLostOnTheDevice() throws Exception {
        startAtLanding();
        Citizen.getInstance().saveTokenResponse(new TokenResponse("token-7", Long.MAX_VALUE, false, "user-7"));
        PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);
        // The device's own data is kept under this id, apart from the signed-in user's token.
        String device = "udid:" + PreferencesFactory.getGlobalPreferences().getDeviceId();

        app.start(ArtistDetailActivity.createArtistIntent(context(), 1));
        app.settle("artist");
        act("tap:profile_like_button");
        // A new like stays unsynced until the upload below has finished.
        assertFalse(UserDataUtils.isDataSynced());
        await(listener -> UserDataUtils.uploadUserScheduleData(context(), listener));
        // Only artist 1 is stored for the token, since it is the only artist liked here.
        assertEquals(Set.of(1L), api.getUserEntities(1, "token-7", "Artist"));
        assertTrue(UserDataUtils.isDataSynced());

        // A liked food stall goes up with the device's other data when the app starts its startup tasks.
        ((POI) ModelCore.getCore().requestModel(Model.ModelType.POI, 201, false)).setIsFavorited(true);
        new StartupTasks(context());
        // Startup tasks upload in the background; this settles the app up to 20 times until the
        // pin arrives.
        for (int i = 0; i < 20 && api.getUserEntities(1, device, "MapPins").isEmpty(); i++) app.settle("upload");
        assertEquals(Set.of(201L), api.getUserEntities(1, device, "MapPins"));

        // Drops the like on the device only, so only the download below can bring it back.
        new ArtistLike(1).toggleLikeNotDirty(false);
        await(listener -> UserDataUtils.downloadUserData(context(), "token-7", 1, false, listener));
        assertTrue(new ArtistLike(1).isLiked());
    }
}
