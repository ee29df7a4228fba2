/*
 * Applies a JSON array of synced user entities to local state and returns true once every element
 * has been processed. Each element must carry EntityName and EntityId. The name selects which
 * local record is marked, and unknown names are skipped silently. A missing key or malformed JSON
 * throws JSONException out of call, and the elements before the failing one stay applied.
 */
package app.userdata;

import com.bridania.master.model.POI;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncDataApplier implements Callable<Boolean> {

    public final String json;

    public SyncDataApplier(final String json) {
        this.json = json;
    }

    @Override
    public Boolean call() throws JSONException {
        JSONArray ja = new JSONArray(json);

        JSONObject jo;

        // Example: for [{"EntityName":"Artist","EntityId":12}] the loop builds ArtistLike(12) and
        // calls toggleLikeNotDirty(true).
        for (int index = 0; index < ja.length(); index++) {
            jo = ja.getJSONObject(index);

            String entityName = jo.getString("EntityName");
            long entityId = jo.getLong("EntityId");

            switch (entityName) {
                case "Event":
                    ScheduledEvent event = new ScheduledEvent(entityId);
                    event.toggleScheduledEventNotDirty(true);
                    break;
                case "Artist":
                    ArtistLike artist = new ArtistLike(entityId);
                    artist.toggleLikeNotDirty(true);
                    break;
                case "PushTag":
                    PushTag pushTag;
                    // A failed model lookup or cast is only printed, so one bad push tag does not
                    // stop the rest of the array.
                    try {
                        pushTag = (PushTag) ModelCore.getCore().requestModel(Model.ModelType.PUSH_TAG, entityId, false);
                        pushTag.setRegistered(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This line sits outside the try, so push notifications are enabled even when
                    // the tag lookup above failed.
                    PreferencesFactory.getGlobalPreferences().setPushNotificationsEnabled(true);
                    break;
                case "MapPins":
                    // A failing POI lookup is contained the same way: it is printed and the loop
                    // moves on to the next element.
                    try {
                        POI item = (POI)ModelCore.getCore().requestModel(Model.ModelType.POI, entityId, false);
                        item.setIsFavorited(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "MapPinsItem":

                    MapPinItemSaved item2 = new MapPinItemSaved(entityId);
                    item2.toggleTried(true);

                    break;
            }
        }
        // true is returned whenever the loop finishes; skipped or failed entries do not change it.
        return true;
    }
}
