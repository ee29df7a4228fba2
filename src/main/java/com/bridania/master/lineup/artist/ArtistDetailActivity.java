/*
 * Hosts the artist detail fragment and turns its callbacks into navigation. onCreate reads the
 * artist id, an optional event id and optional event-type filters from the intent. It keeps the
 * filters in an EventTypeFilteringManager and places an ArtistDetailFragment built from the same
 * values into content_frame. Each Callback method then opens another screen: web pages, a Custom
 * Tab, audio players, stage, participants, event type lists or a review dialog. The static
 * factories build the intents that open this screen, and LaunchManager chooses the target class;
 * the stored filters are passed on when stages and participants are opened.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.FestAudioConstants;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.web.DeezerWebActivity;
import com.bridania.master.web.WebActivity;

public class ArtistDetailActivity 
		extends ProfileActivity
		implements ArtistDetailFragment.Callback {

    public static final String TAG = ArtistDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys; onCreate reads these same keys back.
     */
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String EXTRA_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";
    /**
     * Marks an id extra that was not supplied.
     */
    public static final long NO_ID = -1;

    public EventTypeFilteringManager filterManager;

    /**
     * Opens the artist with no event named and no filters.
     */
    public static Intent createArtistIntent(Context context, long artistId) {
        Intent intent = new Intent(context, LaunchManager.getArtistDetailClass(context));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        return intent;
    }

    /**
     * Opens the artist and names one event through EXTRA_SPECIFIC_EVENT_REQUEST.
     */
    public static Intent createEventIntent(Context context, long artistId, long eventId) {
        Intent intent = new Intent(context, LaunchManager.getArtistDetailClass(context));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        return intent;
    }

    /**
     * Adds the event-type filter ids and the filter type under the plain keys that onCreate reads.
     * From there they reach both the fragment and the EventTypeFilteringManager.
     */
    public static Intent createArtistIntent(Context context,
                                            long artistId,
                                            long[] eventTypeFilters,
                                            String eventFilterType) {
        final Intent intent = new Intent(context, LaunchManager.getArtistDetailClass(context));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra("event_type_filter_ids", eventTypeFilters);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    /**
     * Combines the event id with the filter extras; onClickEvent calls this with null ids and the
     * type "include".
     */
    public static Intent createEventIntent(Context context,
                                           long artistId,
                                           long eventId,
                                           long[] eventTypeFilters,
                                           String eventFilterType) {
        final Intent intent = new Intent(context, LaunchManager.getArtistDetailClass(context));
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        intent.putExtra("event_type_filter_ids", eventTypeFilters);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // NO_ID is given as the fallback for both id extras.
        final long artistId = BundleChecker.getExtra(EXTRA_OPEN_ARTIST_REQUEST, NO_ID, extras);
        final long requestId = BundleChecker.getExtra(EXTRA_SPECIFIC_EVENT_REQUEST, NO_ID, extras);
        // The filter extras are optional. A plain artist intent leaves both null, and that null
        // goes to the manager and to the fragment alike.
        final long[] eventTypeIds = extras.getLongArray("event_type_filter_ids");
        final String eventFilterType = extras.getString("event_filter_type");

        // Kept so that stage and participant screens opened from here get the same filters.
        filterManager = new EventTypeFilteringManager(eventTypeIds, eventFilterType);

        ArtistDetailFragment fragment = ArtistDetailFragment.newInstance(artistId, requestId, eventTypeIds, eventFilterType);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Each run of onCreate replaces whatever fragment content_frame already holds.
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Logs the button's event name, name and URL first, then opens the URL in WebActivity titled
     * with the button name.
     */
    @Override
    public void onClickCommonButton(String url, String name, String eventName) {
        Bundle data = new Bundle();
        data.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
        data.putString(getString(R.string.analytics_param_value_event_name), eventName);
        data.putString(getString(R.string.analytics_param_value_button_name), name);
        data.putString(getString(R.string.analytics_param_value_button_url), url);
        AnalyticsManagerVersion4.trackEvent(ArtistDetailActivity.this, getString(R.string.analytics_event_commonbutton), data);

        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("title_string", name);
        startActivity(intent);
    }

    @Override
    public void onClickDeezer(String url) {
        Intent intent = new Intent(ArtistDetailActivity.this, DeezerWebActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("title_string", getString(R.string.detail_about_deezer));
        startActivity(intent);
    }
    
    /**
     * Opens a new instance of the detail screen for the tapped event. It does not carry the
     * filters held here and uses the filter type "include".
     */
    @Override
    public void onClickEvent(long eventId, long artistId) {
        final Intent intent = createEventIntent(this, artistId, eventId,
                null,
                "include");
        startActivity(intent);
    }

    @Override
    public void onClickEventType(long eventTypeId) {
        Intent intent = EventTypeListActivity.createIntent(this, eventTypeId);
        startActivity(intent);
    }

    /**
     * Facebook and Instagram links open like any website, in WebActivity.
     */
    @Override
    public void onClickFacebook(String url) {
        onClickWebsite(url);
    }

    @Override
    public void onClickInstagram(String url) {
        onClickWebsite(url);
    }

    /**
     * Music links open in a Custom Tab instead of the in-app WebActivity.
     */
    @Override
    public void onClickMusicUrl(String musicUrl) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.launchUrl(this, Uri.parse(musicUrl));
    }

    /**
     * Passes the current filters on, so the participants list is filtered the same way as this
     * screen.
     */
    @Override
    public void onClickParticipants(long artistId) {
        Intent intent = ParticipantsActivity.createParticipantsIntent(this, artistId,
                filterManager.getEventTypeIds(),
                filterManager.getEventFilterType());
        startActivity(intent);
    }

    @Override
    public void onClickRegister(String url) {
        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("title_string", getString(R.string.onboarding_register));
        startActivity(intent);
    }

    @Override
    public void onClickReviews(long artistId) {
        Intent intent = new Intent(ArtistDetailActivity.this, EventReviewActivity.class);
        intent.putExtra("event_id", artistId);
        startActivity(intent);
    }

    @Override
    public void onClickSoundCloud(String url) {
        Intent intent = new Intent(ArtistDetailActivity.this, AudioPlayerActivity.class);
        Bundle args = new Bundle();
        // "type" picks the player; both pass the link as "data".
        args.putInt("type", FestAudioConstants.SOUNDCLOUD);
        args.putString("data", url);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onClickSpotify(String url) {
        Intent intent = new Intent(ArtistDetailActivity.this, AudioPlayerActivity.class);
        Bundle args = new Bundle();
        args.putInt("type", FestAudioConstants.SPOTIFY);
        args.putString("data", url);
        intent.putExtras(args);
        startActivity(intent);
    }

    @Override
    public void onClickStage(long stageId) {
        Intent intent = new Intent(ArtistDetailActivity.this, StageActivity.class);
        // The stage id goes under the key "StageId", next to the current filter extras.
        intent.putExtra("StageId", stageId);
        intent.putExtra("event_type_filter_ids", filterManager.getEventTypeIds());
        intent.putExtra("event_filter_type", filterManager.getEventFilterType());
        startActivity(intent);
    }

    /**
     * Ticket pages open without a title extra, unlike the register and common-button pages.
     */
    @Override
    public void onClickTickets(String url) {
        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickTwitter(String handle) {
        String url = "https://www.twitter.com/" + handle;

        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickVideo(String videoLink) {
        // Stays false when YouTube is not installed, when the package lookup throws, or when the
        // app is disabled. Each of these cases sends the link to the in-app WebActivity.
        boolean youtubeEnabled = false;

        try {
            // The enabled flag is read only after Utils reports the package as present. Any
            // exception from the lookup is printed, and the flag stays false.
            if (Utils.isAppInstalled(ArtistDetailActivity.this, getString(R.string.youtube_package_name))) {
                ApplicationInfo app = getPackageManager().getApplicationInfo(getString(R.string.youtube_package_name), 0);
                youtubeEnabled = app.enabled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (youtubeEnabled) {
            // Hands the link to the system as a view intent.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoLink));
            startActivity(intent);
        } else {
            Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
            intent.putExtra("webview_url", videoLink);
            startActivity(intent);
        }
    }

    @Override
    public void onClickWebsite(String url) {
        Intent intent = new Intent(ArtistDetailActivity.this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long eventId) {
        Event event = null;
        // If the event cannot be loaded, the trace is printed and the tap is ignored.
        try {
            event = (Event) ModelCore.getCore().requestModel(
                    Model.ModelType.EVENT,
                    eventId
            );
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Reviews are allowed only once the event has started. Before its UTC start, the user sees
        // a come-back message whose OK button just closes it.
        if (TimeUtils.getCurrentUserTime() < event.getUTCStart()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.artist_detail_come_back_review);
            builder.setPositiveButton(getString(R.string.camera_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // From the start time on, the review dialog is shown for the loaded event, added with
            // no tag.
            ReviewDialogFragment reviewDialogFragment = ReviewDialogFragment.newEventInstance(event);
            reviewDialogFragment.show(getSupportFragmentManager(), null);
        }
    }
}
