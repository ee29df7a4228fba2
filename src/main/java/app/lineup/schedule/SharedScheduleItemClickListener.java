/*
 * Opens the detail screen for an event tapped in a friend's shared schedule. The list row id is
 * treated as an event id, and the event is loaded to find its artist. The app mode then picks the
 * screen: the tour event detail in FEST_TOUR mode, the artist detail otherwise.
 */
package app.lineup.schedule;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.schedule.MyScheduleSharingFriendActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

public class SharedScheduleItemClickListener implements AdapterView.OnItemClickListener {
    public final MyScheduleSharingFriendActivity activity;

    public SharedScheduleItemClickListener(final MyScheduleSharingFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {
        final long artistId;
        // artistId is final and assigned only inside the try, so a failed load must return rather
        // than fall through.
        try {
            final Event event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, id);
            artistId = event.getArtistId();
        } catch (Exception e) {
            // Ignore events that can't be loaded on this device
            return;
        }

        Intent intent;

        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            // Both screens are created with the application context rather than the activity,
            // while startActivity is still called on the activity.
            intent = TourEventDetailActivity.createEventIntent(activity.getApplicationContext(), artistId, id);
            activity.startActivity(intent);
        } else {
            intent = ArtistDetailActivity.createEventIntent(activity.getApplicationContext(), artistId, id);
            activity.startActivity(intent);
        }
    }
}
