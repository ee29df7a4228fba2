package com.bridania.master.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ClassFinder;

import app.deeplink.DeepLinkClickListener;
import app.deeplink.DeepLinkCompleteCallback;
import app.deeplink.PendingDeepLinkRunner;

/**
 * Opens the screen a deep link names (see DeepLink). A content item that is not on the device yet
 * is fetched from the festival API first; while it loads the push message is shown, and when it
 * cannot be found a not-found view with a retry button is.
 */
public class DeepLinkActivity extends AppCompatActivity {

    /**
     * Both must be true before the target opens: itemFound once PendingDeepLinkRunner has run,
     * retryEnabled once the fetch has completed first.
     */
    public boolean itemFound;
    public boolean retryEnabled;
    public View itemNotFoundView;
    /**
     * Bound to the main looper, so posted runners touch views on the UI thread after the current
     * step returns.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_activity);
        itemNotFoundView = findViewById(R.id.deep_link_not_found);

        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        if (!TextUtils.isEmpty(message)) {
            ((TextView) findViewById(R.id.deep_link_message)).setText(message);
        }

        DeepLink deepLink;
        Intent target;
        // Any failure while reading the link or building its target, such as a non-numeric app id
        // or item id, ends in the not-found view.
        try {
            deepLink = new DeepLink(intent.getData());
            target = createTargetIntent(deepLink);
        } catch (Exception e) {
            deepLink = null;
            target = null;
        }
        if (target == null) {
            // The retry button is hidden: a malformed link or unknown screen cannot succeed on a
            // second try.
            findViewById(R.id.deep_link_retry_btn).setVisibility(View.GONE);
            itemNotFoundView.setVisibility(View.VISIBLE);
            return;
        }

        // Only content items are looked up on the device; screen links and items already stored
        // open at once.
        if (deepLink.isFestModel() && !ModelQueries.doesItemExistOnDevice(deepLink.getModel(), deepLink.getId())) {
            // Retry repeats the same fetch with the same id, intent and link.
            findViewById(R.id.deep_link_retry_btn).setOnClickListener(new DeepLinkClickListener(this, deepLink.getId(), target, deepLink));
            fetchItem(deepLink.getId(), target, deepLink);
        } else {
            launchIntent(target);
        }
    }

    /**
     * The intent of the screen the link names, or null when no such screen exists.
     */
    public Intent createTargetIntent(DeepLink deepLink) {
        if (!deepLink.isFestModel()) {
            // Any target that is not a served model is taken as a class name; a null class means
            // no screen, and the caller shows not-found.
            Class<?> screen = ClassFinder.findClass(this, deepLink.target);
            if (screen == null) {
                return null;
            }
            Intent intent = new Intent(this, screen);
            Uri uri = deepLink.uri;
            for (String name : uri.getQueryParameterNames()) {
                // Every query parameter, id included, goes in as a string extra.
                intent.putExtra(name, uri.getQueryParameter(name));
            }
            return intent;
        }
        long id = deepLink.getId();
        switch (deepLink.getModel()) {
            case "artist":
                return ArtistDetailActivity.createArtistIntent(this, id);
            case "event":
                // The artist is looked up when the event is on the device (see launchIntent).
                return ArtistDetailActivity.createEventIntent(this, ArtistDetailActivity.NO_ID, id);
            case "news":
                return NewsDetailActivity.createIntent(this, id, deepLink.getAppId());
            case "stage":
                return new Intent(this, LaunchManager.getStageActivity(this)).putExtra(StageActivity.EXTRA_STAGE_ID, (Long) id);
            default:
                // Every other served model, now only mappin, opens a POI.
                return new Intent(this, POIDetailActivity.class).putExtra("poi_id", id);
        }
    }

    /**
     * Fetches and saves the item; the target opens once both the fetch and PendingDeepLinkRunner
     * are done.
     */
    public void fetchItem(long linkId, Intent intent, DeepLink deepLink) {
        // Both flags reset so a retry waits again for the fetch and the runner; the not-found view
        // hides while loading.
        itemFound = false;
        retryEnabled = false;
        itemNotFoundView.setVisibility(View.GONE);
        FestApiClient.getInstance().fetchAndSaveItem(deepLink.getModel(), linkId, deepLink.getAppId(), new DeepLinkCompleteCallback(this, intent));
        // Posted rather than run, so it runs after this method returns, possibly before the fetch
        // completes.
        handler.post(new PendingDeepLinkRunner(this, intent));
    }

    public void launchIntent(Intent intent) {
        // An event intent naming no artist gets the artist id looked up from the event in the
        // active app's database; an intent that already names one is left as it is.
        long eventId = intent.getLongExtra(ArtistDetailActivity.EXTRA_SPECIFIC_EVENT_REQUEST, ArtistDetailActivity.NO_ID);
        if (eventId != ArtistDetailActivity.NO_ID && intent.getLongExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, ArtistDetailActivity.NO_ID) == ArtistDetailActivity.NO_ID) {
            intent.putExtra(ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST, ModelQueries.getArtistIdFromEvent(DatabaseFactory.getAppDatabase(), eventId));
        }
        startActivity(intent);
        // Finishing removes this screen, so back from the target does not return here.
        finish();
    }
}
