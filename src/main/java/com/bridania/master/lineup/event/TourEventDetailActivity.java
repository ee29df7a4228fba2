/*
 * Hosts a TourEventDetailFragment for one artist and event, built from intent extras. Both static
 * createEventIntent methods write the extras that onCreate reads back, so the keys must match on
 * both sides. The longer method also passes event type filter ids and a filter type.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class TourEventDetailActivity extends BaseActivity {

    public static final String EXTRA_OPEN_ARTIST_REQUEST = "OPEN_ARTIST_BY_ID";
    public static final String EXTRA_SPECIFIC_EVENT_REQUEST = "SHOW_SPECIFIC_EVENT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_detail_activity);

        // The ids default to -1 when absent. The filter array and type are null when the intent
        // came from the shorter createEventIntent, because Bundle returns null for missing keys.
        long artistId = getIntent().getExtras().getLong(EXTRA_OPEN_ARTIST_REQUEST, -1);
        long eventId = getIntent().getExtras().getLong(EXTRA_SPECIFIC_EVENT_REQUEST, -1);
        long[] eventTypeFilterIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        String eventFilterType = getIntent().getExtras().getString("event_filter_type");

        setDrawerAllEnabled(false);

        TourEventDetailFragment artistDetailFragment = TourEventDetailFragment.newInstance(artistId, eventId, eventTypeFilterIds, eventFilterType);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in the content container.
        fragmentTransaction.replace(R.id.content, artistDetailFragment);
        fragmentTransaction.commit();

    }

    /**
     * Called by EventsAdapter rows in tour mode; it carries no filter extras.
     */
    public static Intent createEventIntent(Context context, long artistId, long eventId) {

        Intent intent = new Intent(context, TourEventDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        return intent;
    }

    public static Intent createEventIntent(Context context, long artistId, long eventId, long[] eventTypeFilterIds, String eventFilterType) {

        Intent intent = new Intent(context, TourEventDetailActivity.class);
        intent.putExtra(EXTRA_OPEN_ARTIST_REQUEST, artistId);
        intent.putExtra(EXTRA_SPECIFIC_EVENT_REQUEST, eventId);
        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", eventFilterType);
        return intent;
    }
}
