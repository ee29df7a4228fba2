package app.livechat.push.settings;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bridania.master.push.citizen.CitizenPushSettingAdapter;
import com.bridania.master.push.citizen.LiveChatPushTagSelectionFragment;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Success consumer for the push settings request. On a successful response the
 * "push_notifications" array is deserialised into a list of
 * CitizenPushNotification via Gson, wrapped in a CitizenPushSettingAdapter and
 * attached to the fragment's RecyclerView with a LinearLayoutManager.
 * Otherwise showLoadError() is called.
 *
 * <p>Used as:
 *   subscribe(PushSettingsResponseHandler, PushSettingsErrorHandler)
 */
public final class PushSettingsResponseHandler implements Consumer<Object> {

    public final LiveChatPushTagSelectionFragment fragment;

    public PushSettingsResponseHandler(LiveChatPushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object obj) throws JSONException {
        // The unchecked cast assumes the service call emits Response<String>; any other emission
        // throws ClassCastException, which RxJava routes to the error consumer.
        Response<String> response = (Response<String>) obj;
        if (response.isSuccessful()) {
            String body = response.body();
            // Throws JSONException if the body is not an object or has no "push_notifications"
            // array, so the adapter is never set.
            JSONArray jsonArray = new JSONObject(body).getJSONArray("push_notifications");
            Gson gson = new Gson();
            // The anonymous-style subclass is needed so Gson sees the element type; a raw
            // ArrayList class would yield maps, not CitizenPushNotification.
            Type type = new CitizenPushNotificationListType(fragment).getType();
            ArrayList<CitizenPushNotification> pushNotificationList = gson.fromJson(jsonArray.toString(), type);
            CitizenPushSettingAdapter citizenPushSettingAdapter =
                    new CitizenPushSettingAdapter(pushNotificationList);
            // The layout manager is replaced on every success, so a repeated load rebuilds the
            // list instead of appending.
            fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            fragment.recyclerView.setAdapter(citizenPushSettingAdapter);
        } else {
            fragment.showLoadError();
        }
    }
}
