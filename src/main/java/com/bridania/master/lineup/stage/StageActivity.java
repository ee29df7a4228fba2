/*
 * Screen for one stage. It reads the stage id and optional event-type filters from the launch
 * intent and places a StageFragment built from them into the content frame. It answers the
 * fragment's callbacks by opening artist or event details, or a web page for tickets.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;

public class StageActivity extends ProfileActivity implements StageFragment.Callback {

    public static final String EXTRA_STAGE_ID = "StageId";

    public long mStageId;
    public long[] eventTypeFilterIds; //maintain eventTypeIds when going to artistdetailsactivity
    public String eventFilterType;

    /**
     * In fest-tour mode the tour event detail screen opens without the filter values; otherwise
     * artist details receive them so filtering carries over.
     */
    @Override
    public void displayArtistDetails(long artistId, long eventId) {
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        if (prefs.getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            startActivity(TourEventDetailActivity.createEventIntent(this, artistId, eventId));
        } else {
            startActivity(ArtistDetailActivity.createEventIntent(this, artistId, eventId, eventTypeFilterIds, eventFilterType));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        mStageId = BundleChecker.getExtraOrThrow(EXTRA_STAGE_ID, Long.class, extras);

        // These keys match the extras StageAdapter adds only when it has a filtering manager, so
        // both values may be null.
        eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        eventFilterType = extras.getString("event_filter_type");

        StageFragment stageFragment = StageFragment.newInstance(mStageId, eventTypeFilterIds, eventFilterType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.content_frame, stageFragment);
        ft.commit();

    }

    /**
     * Opens WebActivity directly with the URL under the webview_url extra rather than through
     * WebActivity.createIntent.
     */
    @Override
    public void onClickTickets(String ticketUrl) {
        final Intent ticketUrlIntent = new Intent(this, WebActivity.class);
        ticketUrlIntent.putExtra("webview_url", ticketUrl);
        startActivity(ticketUrlIntent);
    }
}
