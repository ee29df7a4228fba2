/*
 * Handles a new location fix for proximity work. It stores the latitude and longitude in global
 * preferences and stamps each group's status with the location. It then sends any pending
 * reaction, check-in and ping logs with that location. The ProximityManager argument is accepted
 * but not stored.
 */
package proximity;

import android.location.Location;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.LocationRequestUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class LocationRetrievedCallback implements LocationRequestUtil.LocationCallback{
    /**
     * A raw list that is cast to Group when read. It may be null or empty.
     */
    public final ArrayList groups;
    /**
     * The three log lists are read without a null check in onRetrieved, so callers must pass
     * non-null lists, even when they are empty.
     */
    public final ArrayList reactionLogs;
    public final ArrayList checkinLogs;
    public final ArrayList pingLogs;

    public LocationRetrievedCallback(final ProximityManager manager, final ArrayList groups,
                              final ArrayList reactionLogs, final ArrayList checkinLogs,
                              final ArrayList pingLogs) {
        this.groups  = groups;
        this.reactionLogs = reactionLogs;
        this.checkinLogs = checkinLogs;
        this.pingLogs = pingLogs;
    }

    @Override
    public void onRetrieved(Location location) {
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        PreferencesFactory.getGlobalPreferences().setLatitude(lat);
        PreferencesFactory.getGlobalPreferences().setLongitude(lng);

        if (groups != null && groups.size() > 0) {
            for (Group group : (ArrayList<Group>) groups) {
                // Each group's status is looked up by group id, given the new location, and
                // persisted with createOrUpdate, so a status row is created if none exists.
                GroupStatus status = GroupStatus.getGroupStatusForGroupId(group.id);
                status.setLocation(location);
                ProximityBaseModel.createOrUpdate(status);
            }
        }

        // One non-empty list is enough to send all three. For example, 0 reactions, 2 check-ins
        // and 0 pings still posts the two empty lists with the check-ins. Both response handlers
        // are empty, so nothing here changes after success or failure.
        if (reactionLogs.size() > 0 || checkinLogs.size() > 0 || pingLogs.size() > 0) {
            ProximityClient.postLogs(reactionLogs, checkinLogs, pingLogs, location,
                    new ProximityClient.ProximityResponseCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                        }

                        @Override
                        public void onFailure(int responseCode, String errorResponse, JSONObject response) {
                        }
                    });
        }
    }

    @Override
    public void onError() { }
}
