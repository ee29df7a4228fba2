/*
 * Keeps the user's scheduled events in step with a server in both directions. postSyncData sends
 * credentials plus the difference between the events scheduled locally and a baseline list of ids
 * stored in preferences after the last sync. handleSyncResponse turns the server's reply into a
 * status code and, on success, applySyncResponse replaces the local schedule with the server's
 * list and stores it as the new baseline. The next postSyncData therefore diffs against what the
 * last successful sync left, and the baseline is written only after the local schedule has been
 * rebuilt.
 */
package com.bridania.master.lineup;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestApiClientService;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.schedule.sync.model.SyncResponse;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.Utils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ScheduleUtils {

    public static String TAG = "ScheduleUtils";

    /**
     * Status codes returned by handleSyncResponse.
     */
    public static final int SYNC_SUCCESSFUL = 0;
    public static final int SYNC_FAILED = 1;
    public static final int SYNC_INVALID_CREDENTIALS = 2;

    /**
     * Clears every locally scheduled event, adds each id the server returned, then reads the
     * database back to save the baseline, so the stored ids are those actually written rather than
     * the raw response list.
     */
    public static void applySyncResponse(SyncResponse response) {

        List<Long> localFavoritedEvents = getScheduledEventIds();

        for (int i = 0; i<localFavoritedEvents.size(); i++) {
            Long localFavoritedEvent = localFavoritedEvents.get(i);
            ScheduledEvent scheduledEvent = new ScheduledEvent(localFavoritedEvent);
            scheduledEvent.remove();
        }

        for (Long serverFavoritedEvent : response.getUserEvents()) {
            ScheduledEvent scheduledEvent = new ScheduledEvent(serverFavoritedEvent);
            scheduledEvent.putOnScheduleFromSync();
        }

        PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);

        String syncedEventsString = Utils.convertLongArrayListToString(getScheduledEventIds());
        PreferencesFactory.getActiveAppPreferences().setSyncedEventIds(syncedEventsString);
    }

    /**
     * Ids scheduled locally but absent from the baseline, comma separated: local [1, 2, 3] with
     * baseline [2] gives "1,3", and nothing to add gives an empty string.
     */
    public static String getEventsToAdd() {

        List<Long> syncedEventIds = Utils.convertStringToLongArrayList(PreferencesFactory.getActiveAppPreferences().getSyncedEventIds());
        List<Long> localEventIds = ScheduleUtils.getScheduledEventIds();

        localEventIds.removeAll(syncedEventIds);

        StringBuilder eventsToAdd = new StringBuilder();

        for (int i = 0; i<localEventIds.size(); i++) {

            long eventToAdd = localEventIds.get(i);
            eventsToAdd.append(eventToAdd);

            if (i<localEventIds.size()-1) {
                eventsToAdd.append(",");
            }
        }

        return eventsToAdd.toString();
    }

    /**
     * The reverse diff: baseline [2, 4] with local [2, 3] gives "4".
     */
    public static String getEventsToRemove() {

        List<Long> syncedEventIds = Utils.convertStringToLongArrayList(PreferencesFactory.getActiveAppPreferences().getSyncedEventIds());
        syncedEventIds.removeAll(ScheduleUtils.getScheduledEventIds());

        StringBuilder eventsToRemove = new StringBuilder();

        for (int i = 0; i<syncedEventIds.size(); i++) {

            long eventToRemove = syncedEventIds.get(i);
            eventsToRemove.append(eventToRemove);

            if (i<syncedEventIds.size()-1) {
                eventsToRemove.append(",");
            }
        }

        return eventsToRemove.toString();
    }

    public static List<Long> getScheduledEventIds() {
        return ScheduledEvent.getScheduledEvents(DatabaseFactory.getUserDatabase());
    }


    public static int handleSyncResponse(Response<String> response) {

        try {
            // A parse failure here, such as a missing ResponseMessage or UserEvents key, is caught
            // below and reported as SYNC_FAILED before the local schedule is touched.
            if (response.isSuccessful() ) {

                JSONObject json = new JSONObject(response.body());
                String responseMessage = json.getString("ResponseMessage");
                SyncResponse newResponse = new SyncResponse();
                newResponse.setResponse(responseMessage);

                JSONArray userEventsArray = json.getJSONArray("UserEvents");
                List<Long> userEvents = new ArrayList<>();

                for (int i=0; i<userEventsArray.length(); i++) {
                    Long currentId = userEventsArray.getLong(i);
                    userEvents.add(currentId);
                }

                newResponse.setResponse(responseMessage);
                newResponse.setUserEvents(userEvents);

                applySyncResponse(newResponse);

                PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(true);

                return SYNC_SUCCESSFUL;

            } else {
                int errorCode;

                // Only HTTP 401 counts as bad credentials and clears the stored login flag,
                // username and password; every other error status keeps them and returns
                // SYNC_FAILED.
                if (response.code() == 401) {
                    errorCode = SYNC_INVALID_CREDENTIALS;
                } else {
                    errorCode = SYNC_FAILED;
                }

                if (errorCode == SYNC_INVALID_CREDENTIALS) {
                    PreferencesFactory.getActiveAppPreferences().setSyncLoggedIn(false);
                    PreferencesFactory.getActiveAppPreferences().setSyncUsername(null);
                    PreferencesFactory.getActiveAppPreferences().setSyncPassword(null);
                }

                return errorCode;
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            return SYNC_FAILED;
        }

    }

    /**
     * Builds the JSON body from stored credentials, device and app ids and the current add and
     * remove lists, and returns the post to Schedule.svc/sync as an Observable.
     */
    public static Observable<Response<String>> postSyncData() {

        FestApiClientService service = FestApiClient.getInstance().getService();
        String username = PreferencesFactory.getActiveAppPreferences().getSyncUsername();
        String pw = PreferencesFactory.getActiveAppPreferences().getSyncPassword();
        boolean sendFacebookParams = false;

        JSONObject json = new JSONObject();

        String accessToken = FacebookUtil.getAccessToken();
        String fbId = null;
        boolean hasFacebookToken = false;

        //only send DoStuff params if linked facebook account
        if (accessToken != null) {
            fbId = FacebookUtil.getFacebookId();
            hasFacebookToken = true;
        }

        // facebook params are only used when no username/password credentials are stored
        if(username == null || username.isEmpty() || pw == null || pw.isEmpty()){
            // Example: an empty password with a Facebook token sets sendFacebookParams to true,
            // while a stored username and password leave it false even with a token.
            sendFacebookParams = hasFacebookToken;
        }

        try {
            // Facebook fields are added only in DO_STUFF sync mode, even when sendFacebookParams
            // is true.
            if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.DO_STUFF) {

                if (sendFacebookParams) {
                    json.put("FacebookId", fbId);
                    json.put("AccessToken", accessToken);
                }
            }

            // A null username or password makes org.json drop that key instead of sending a null
            // value.
            json.put("Username", username);
            json.put("Password", pw);
            json.put("AppId", String.valueOf(PreferencesFactory.getActiveAppPreferences().getAppId()));
            json.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
            // Both lists are computed from the database and baseline as they stand when the body
            // is built.
            json.put("EventsToAdd", getEventsToAdd());
            json.put("EventsToRemove", getEventsToRemove());

        } catch (JSONException exception) {
        }

        return service.postEventSyncList("Schedule.svc/sync", json.toString());
    }
}
