/*
 * Maps a user data JSON string to the Retrofit call that posts it as plain text, and picks the
 * citizen auth header value from the sync settings.
 */
package app.userdata;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public final class UserScheduleUploader implements Function<String, Single<Response<String>>> {

    public static final UserScheduleUploader instance = new UserScheduleUploader();

    @Override
    public Single<Response<String>> apply(final String json) {
        Map<String, String> headersMap = new HashMap<>();
        headersMap.put("Content-Type", "text/plain");

        // The real token is sent only when all four conditions hold: the sync mode is WEB_EMBED,
        // the active app reports a sync login, and the token is non-null and non-empty.
        if (PreferencesFactory.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.WEB_EMBED &&
                PreferencesFactory.getActiveAppPreferences().isSyncLoggedIn() &&
                CitizenManager.getUserToken() != null &&
                !CitizenManager.getUserToken().isEmpty()) {
            headersMap.put("citizenauthtoken", CitizenManager.getUserToken());
        } else {
            // In every other case the header is still present but empty, so the request always
            // carries citizenauthtoken.
            headersMap.put("citizenauthtoken", "");
        }
        // Nothing is subscribed here; the returned Single sends the request when the caller
        // subscribes to it.
        return FestApiClient.getInstance().getService().postUserScheduleData(headersMap, json);
    }
}
