package com.bridania.master.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.master.AppTestCase;
import com.bridania.master.push.PushTest;
import com.bridania.master.sharing.standin.ParseServer;
import com.parse.Parse;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

public class SharingTest extends AppTestCase {

    /** Runs the main looper until the condition holds (callbacks of Parse's background calls land there). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms, about five seconds. The final check fails with "timed out"
        // if the condition never held.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** The managers' blocking queries must run off the main thread, as the app runs them. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        // An exception in the query is thrown on this thread, not the test's, so the test sees a
        // null result instead.
        Thread thread = new Thread(() -> {
            try {
                result.set(query.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        thread.start();
        // After ten seconds the result is taken as it stands, null if the query has not finished.
        thread.join(10000);
        return result.get();
    }

    @Test
    public void myLocationAndScheduleAreSharedOnceEachAndFriendsAreRead() throws Exception {
        PushTest.forgetEarlierRuns();
        ParseServer parse = new ParseServer("rsf-sharing");
        try {
            // Parse set up as MyApplication sets it up when sharing is available, at the stand-in's address.
            Parse.initialize(new Parse.Configuration.Builder(context()).applicationId("rsf-sharing")
                    .clientKey("rsf-client").server(parse.url()).build());

            LocationShare here = new LocationShare();
            here.facebook_id = "1001";
            here.latitude = 41.88;
            here.longitude = -87.62;
            LocationShareManager.createOrUpdateLocationShare(here);
            // Sharing returns before the row reaches the server, so each step waits for it.
            await(() -> parse.objects("Location").size() == 1);
            // Sharing again moves my one row rather than adding another.
            here.latitude = 41.89;
            LocationShareManager.createOrUpdateLocationShare(here);
            // Checked on the row's stored text, which holds the new latitude once the update
            // lands.
            await(() -> parse.objects("Location").get(0).contains("41.89"));
            assertEquals(1, parse.objects("Location").size());
            // Two more rows of mine, left by earlier pushes, go when I share again.
            parse.add("Location", "{\"facebook_id\":\"1001\",\"location\":{\"__type\":\"GeoPoint\",\"latitude\":41.8,\"longitude\":-87.6}}");
            parse.add("Location", "{\"facebook_id\":\"1001\",\"location\":{\"__type\":\"GeoPoint\",\"latitude\":41.7,\"longitude\":-87.5}}");
            // This share leaves one row for the id, the other two having been removed.
            LocationShareManager.createOrUpdateLocationShare(here);
            await(() -> parse.objects("Location").size() == 1);

            Schedule mine = new Schedule();
            mine.facebook_id = "1001";
            mine.event_ids = Arrays.asList(101L, 102L);
            ScheduleShareManager.createOrUpdateSchedule(mine);
            await(() -> parse.objects("Schedule").size() == 1);

            // A friend reads my location; I read a friend's schedule and find who goes to an event.
            List<LocationShare> locations = offMain(() -> LocationShareManager.retrieveFriendsLocationsByIds(Collections.singletonList("1001")));
            assertEquals(1, locations.size());
            assertEquals(41.89, locations.get(0).latitude, 1e-9);
            // Added on the server directly, as another user's shared schedule.
            parse.add("Schedule", "{\"facebook_id\":\"2002\",\"event_ids\":[101,103]}");
            // No row exists for "3003", so only the one schedule comes back.
            List<Schedule> friends = offMain(() -> ScheduleShareManager.retrieveFriendsSchedulesByIds(Arrays.asList("2002", "3003")));
            assertEquals(1, friends.size());
            // 103 is only in the friend's schedule and 102 only in mine, which is not among those
            // read.
            assertEquals(1, ScheduleShareManager.getSchedulesWithMatchingEventId(103, friends).size());
            assertEquals(0, ScheduleShareManager.getSchedulesWithMatchingEventId(102, friends).size());
        } finally {
            parse.close();
        }
    }
}
