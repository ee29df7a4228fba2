/*
 * Opens the tour performer detail screen. The intent factories store an artist id and optional
 * event-type filters. onCreate reads these back and places a TourPerformerDetailFragment built
 * from them into the content container of tour_detail_activity.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class TourPerformerDetailActivity extends BaseActivity {

    /**
     * The same key string as ArtistDetailActivity.EXTRA_OPEN_ARTIST_REQUEST.
     */
    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";

    public static Intent createPerformerIntent(Context context, long artistId) {
        final Intent intent = new Intent(context, TourPerformerDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        return intent;
    }

    public static Intent createPerformerIntent(Context context,
                                               long artistId,
                                               long[] eventTypeFilters,
                                               String eventFilterType) {
        final Intent intent = new Intent(context, TourPerformerDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra("event_type_filter_ids", eventTypeFilters);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_detail_activity);

        // -1 stands for a missing artist id and is passed to the fragment unchanged. Both
        // factories add extras, so getExtras() is non-null for intents built by them.
        long artistId = getIntent().getExtras().getLong(EXTRA_OPEN_ARTIST_REQUEST, -1);

        // Both filter values are null when the intent comes from the two-argument factory.
        final long[] eventTypeIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        final String eventFilterType = getIntent().getExtras().getString("event_filter_type");

        setDrawerAllEnabled(false);

        // Each run of onCreate replaces whatever fragment R.id.content already holds.
        TourPerformerDetailFragment fragment = TourPerformerDetailFragment.newInstance(artistId, eventTypeIds, eventFilterType);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }
}
