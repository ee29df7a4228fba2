package app.livechat.push.settings;

import com.bridania.master.push.citizen.LiveChatPushTagSelectionFragment;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type token for List&lt;CitizenPushNotification&gt;; the generic type is
 * resolved from this subclass's superclass at runtime.
 */
public class CitizenPushNotificationListType
        extends TypeToken<List<CitizenPushNotification>> {
    /**
     * TypeToken captures the generic type from the superclass declaration; the constructor body
     * does nothing.
     */
    public CitizenPushNotificationListType(LiveChatPushTagSelectionFragment fragment) {
        // the fragment argument is not used
    }
}
