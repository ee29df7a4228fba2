/*
 * Builds the JSON body that reports locally changed user data, namely artist likes and scheduled
 * events marked dirty in the user database. It reads the dirty ids and turns each into a packet
 * with an id, a 0/1 flag and a phone-side time. The packets are nested under AllPackets together
 * with the device id. Any exception during the build is swallowed and the method returns null, so
 * callers must handle a null body.
 */
package app.userdata;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UserDataJsonBuilder implements Callable<String> {

    public static final UserDataJsonBuilder instance = new UserDataJsonBuilder();

    @Override
    public String call() {
        List<ArtistLike> artistLikesSent = new ArrayList<>();
        String result = null;

        try {
            String deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();
            JSONObject body = new JSONObject();
            body.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());

            JSONObject allPackets = new JSONObject();
            JSONObject likes = new JSONObject();
            JSONArray arrayLast = new JSONArray();
            Database db = DatabaseFactory.getUserDatabase();

            //1 Check for LIKES
            List<Long> artists = ArtistLike.getDirtyArtists(db);
            // The Likes section is added only when there are dirty artists; with none, AllPackets
            // has no Likes key at all.
            if (artists.size() > 0) {
                for (long id : artists) {
                    ArtistLike artistsLike = new ArtistLike(id);
                    artistLikesSent.add(artistsLike);

                    JSONObject likesObj = new JSONObject();
                    ArtistLike like = new ArtistLike(artistsLike.getId());
                    likesObj.put("ArtistId", artistsLike.getId());
                    // Booleans are sent as integers: a liked artist gives IsLike 1 and an unliked
                    // one gives 0.
                    likesObj.put("IsLike", like.isLiked() ? 1 : 0);
                    likesObj.put("PhoneDateUnix", like.getLikedTime());
                    arrayLast.put(likesObj);
                }

                likes.put("LikePackets", arrayLast);
                allPackets.put("Likes", likes);
            }


            //2 Check for SCHEDULE items
            List<Long> events = ScheduledEvent.getDirtyEvents(db);
            // Example: dirty events 7 and 9 yield two SchedulePackets, each with EventId,
            // IsScheduled 1 or 0 and PhoneDateUnix, and the Schedule object also carries the
            // device Udid.
            if (events.size() > 0) {
                JSONObject schedule = new JSONObject();
                JSONArray scheduleLast = new JSONArray();
                for (long eventId : events) {

                    ScheduledEvent dirtyEvent = new ScheduledEvent(eventId);

                    JSONObject scheduleObj = new JSONObject();
                    scheduleObj.put("EventId", dirtyEvent.getId());
                    scheduleObj.put("IsScheduled", dirtyEvent.isScheduled() ? 1 : 0);
                    scheduleObj.put("PhoneDateUnix", dirtyEvent.getScheduledTime());
                    scheduleLast.put(scheduleObj);
                }

                schedule.put("SchedulePackets", scheduleLast);
                schedule.put("Udid", deviceId);
                allPackets.put("Schedule", schedule);
            }

            // UserDeviceInfo is always added, so with nothing dirty the body is
            // {"AppId":…,"AllPackets":{"UserDeviceInfo":{"Udid":…}}}.
            JSONObject user = new JSONObject();
            user.put("Udid", deviceId);

            allPackets.put("UserDeviceInfo", user);

            body.put("AllPackets", allPackets);

            result = body.toString();
        } catch (Exception ignored) {}

        return result;
    }
}
