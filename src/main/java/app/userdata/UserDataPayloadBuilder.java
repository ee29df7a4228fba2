/*
 * Builds the JSON body for a user data upload from preferences, the app and user databases, and
 * device state. The top-level object holds AppId, AppDeviceTypeId and AllPackets. AllPackets
 * gathers dirty map pin likes, menu item tries, dirty category changes, linked social accounts and
 * device info. Any exception during building makes call return null rather than throw. The builder
 * keeps no state between calls, so a single shared instance is exposed.
 */
package app.userdata;

import android.bluetooth.BluetoothAdapter;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.util.ContextHelper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "JavaDoc"})
public final class UserDataPayloadBuilder implements Callable<String> {
    // Shared instance; call reads everything it needs fresh on each invocation.
    public static final UserDataPayloadBuilder instance = new UserDataPayloadBuilder();

    /**
     * @return a String JSON object with the following within the AllPackets JSON object:
     * <p/>
     * MapPinLikes
     * MapPinItemTries
     * Categories
     * UserInfo
     * User Device Info
     */
    @SuppressWarnings({"TryCatchCanBeTryWithResources", "unchecked"})
    @Override
    public String call() {
        List<POI> poisLiked = new ArrayList<>();
        List<MapPinItemSaved> mapPinItemSavedsTried = new ArrayList<>();

        try {
            String deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();
            String facebookId = FacebookUtil.getFacebookId();

            String notificationToken = "";


            try {
                // The advertising id lookup can throw. The inner catch keeps that from discarding
                // the whole payload, and the variable keeps its initial value.
                notificationToken = AdvertisingIdClient.getAdvertisingIdInfo(ContextHelper.getApplicationContext()).getId();
            } catch (Exception exception) {
                // Not a fatal error.
            }

            String gcmRegistrationId = PreferencesFactory.getGCMPreferences().getGCMRegistrationId();
            boolean isFacebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

            JSONObject json = new JSONObject();

            // AppId and AppDeviceTypeId sit at the top level, outside AllPackets.
            json.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
            json.put("AppDeviceTypeId", PreferencesFactory.getGlobalPreferences().getAppDeviceType());
            JSONObject jsonAllPackets = new JSONObject();
            JSONObject jsonMapPinItemLikes = new JSONObject();
            JSONArray jsonArrayMapPinItemLikes = new JSONArray();
            Database database = DatabaseFactory.getUserDatabase();

            // Liked ids come from the app database, while tries and categories below use the user
            // database.
            List<Long> listLikedIds = POI.getAllDirtyMapPinItemIds(DatabaseFactory.getAppDatabase());
            // MapPinLikes is added only when there are dirty likes; with none, the key is absent
            // from AllPackets.
            if (listLikedIds.size() > 0) {
                JSONObject jsonLike;
                POI poi;
                ModelCore modelCore = ModelCore.getCore();
                for (long like : listLikedIds) {
                    poisLiked.add(new POI(like));
                    jsonLike = new JSONObject();
                    // The full POI is fetched through ModelCore to read its favorite state and
                    // liked time. IsLike is sent as 1 or 0, so an unlike is sent as a 0 packet
                    // rather than being dropped.
                    poi = (POI) modelCore.requestModel(Model.ModelType.POI, like, false);
                    jsonLike.put("IsLike", poi.isFavorited() ? 1 : 0);
                    jsonLike.put("MapPinId", like);
                    jsonLike.put("PhoneDateUnix", poi.getLikedTime());
                    jsonArrayMapPinItemLikes.put(jsonLike);
                }
                jsonMapPinItemLikes.put("LikePackets", jsonArrayMapPinItemLikes);
                jsonAllPackets.put("MapPinLikes", jsonMapPinItemLikes);
            }

            JSONObject jsonMapPinItemTries = new JSONObject();
            JSONArray jsonArrayMapPinItemTries = new JSONArray();

            // Tries are gathered only when the menu feature is enabled, and a null id list is
            // treated as having no tries.
            if (PreferencesFactory.getActiveAppPreferences().hasMyMenuEnabled()) {
                List<Long> savedIds = MapPinItemSaved.getDirtyMapPins(database);
                if (savedIds != null) {
                    MapPinItemSaved triedItem;
                    JSONObject jsonTry;
                    for (long saved : savedIds) {
                        // Each tried item is constructed from its id, and its tried flag and tried
                        // time are then read from it.
                        triedItem = new MapPinItemSaved(saved);
                        mapPinItemSavedsTried.add(triedItem);
                        jsonTry = new JSONObject();
                        jsonTry.put("MenuItemId", triedItem.getId());
                        jsonTry.put("IsTry", triedItem.isTried() ? 1 : 0);
                        jsonTry.put("PhoneDateUnix", triedItem.getTriedTime());
                        jsonArrayMapPinItemTries.put(jsonTry);
                    }
                }
            }

            // Unlike MapPinLikes, MapPinItemTries is added on every build. It carries an empty
            // TryPackets array when there are no tries, plus the device id and, when logged in to
            // Facebook, the Facebook id.
            jsonMapPinItemTries.put("TryPackets", jsonArrayMapPinItemTries);
            jsonMapPinItemTries.put("Udid", deviceId);
            if (isFacebookLoggedIn) {
                jsonMapPinItemTries.put("FacebookId", facebookId);
            }

            jsonAllPackets.put("MapPinItemTries", jsonMapPinItemTries);

            // Categories are sent only when some are dirty. Each dirty row goes into Selected or
            // Removed by its selected flag: rows 4 (selected) and 7 (deselected) give Selected [4]
            // and Removed [7].
            List<SelectedCategory> categories = ModelQueries.getDirtyCategories(database);
            if (categories.size() > 0) {
                JSONObject jsonCategories = new JSONObject();
                JSONArray jsonCatSelected = new JSONArray();
                JSONArray jsonCatRemoved = new JSONArray();
                for (SelectedCategory c : categories) {
                    if (c.isSelected()) {
                        jsonCatSelected.put(c.getId());
                    } else {
                        jsonCatRemoved.put(c.getId());
                    }
                }
                jsonCategories.put("Selected", jsonCatSelected);
                jsonCategories.put("Removed", jsonCatRemoved);
                jsonAllPackets.put("Categories", jsonCategories);
            }

            JSONObject jsonUserInfo = new JSONObject();

            // The Facebook block, holding the user id and access token, is included only while
            // logged in to Facebook.
            if (isFacebookLoggedIn) {
                JSONObject JSONFb = new JSONObject();
                JSONFb.put("UserId", facebookId);
                JSONFb.put("Token", FacebookUtil.getAccessToken());
                jsonUserInfo.put("Facebook", JSONFb);
            }

            String spotifyId = PreferencesFactory.getFestUserPreferences().getSpotifyId();

            // A Spotify block is added whenever a Spotify id is stored, independent of the
            // Facebook login.
            if (spotifyId != null) {
                JSONObject JSONSpot = new JSONObject();
                JSONSpot.put("UserId", spotifyId);
                JSONSpot.put("Token", PreferencesFactory.getFestUserPreferences().getSpotifyToken());
                jsonUserInfo.put("Spotify", JSONSpot);
            }

            // UserInfo carries the device id even when no social account is linked.
            jsonUserInfo.put("Udid", deviceId);
            jsonAllPackets.put("UserInfo", jsonUserInfo);

            JSONObject jsonUserDeviceInfo = new JSONObject();

            // DeviceTokenId is sent only when no citizen app token is stored.
            if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null) {
                // An empty stored registration id is replaced with one from GCMUtils before it is
                // sent.
                if (gcmRegistrationId.isEmpty()) {
                    gcmRegistrationId = GCMUtils.getRegistrationId();
                }
                jsonUserDeviceInfo.put("DeviceTokenId", gcmRegistrationId);

            }

            jsonUserDeviceInfo.put("Udid", deviceId);

            // GoogAdId follows the same citizen token rule as DeviceTokenId.
            if (PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null) {
                jsonUserDeviceInfo.put("GoogAdId", notificationToken);
            }
            // IDFA is present on every build, set to an empty string.
            jsonUserDeviceInfo.put("IDFA", "");

            double lastKnownLatitude = PreferencesFactory.getGlobalPreferences().getLastKnownLatitude();
            double lastKnownLongitude = PreferencesFactory.getGlobalPreferences().getLastKnownLongitude();

            // Location is sent only when both coordinates are nonzero and no citizen token is
            // stored. A coordinate of exactly 0.0 counts as unknown, so (0.0, 12.5) is left out
            // entirely.
            if (lastKnownLatitude != 0.0 && lastKnownLongitude != 0.0 && PreferencesFactory.getActiveAppPreferences().getCitizenAppToken() == null) {
                jsonUserDeviceInfo.put("Latitude", lastKnownLatitude);
                jsonUserDeviceInfo.put("Longitude", lastKnownLongitude);
            }
            // If the device has no Bluetooth adapter, IsBluetooth is sent as false.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The flag is true only when an adapter exists and is enabled.
            jsonUserDeviceInfo.put("IsBluetooth", bluetoothAdapter != null && bluetoothAdapter.isEnabled());
            jsonAllPackets.put("UserDeviceInfo", jsonUserDeviceInfo);

            // AllPackets is attached only after all of its sections are filled, and the whole
            // object is then serialized with toString.
            json.put("AllPackets", jsonAllPackets);
            return json.toString();

        } catch (Exception e) {
            // The payload could not be built.
        }
        // Reached only after an exception was caught above, so the caller receives null instead of
        // an exception.
        return null;
    }
}
