/*
 * Hosts ParticipantsFragment for one id and sends participant taps on to the artist detail
 * screens. createParticipantsIntent stores the id passed as artistId under "event_id", the same
 * key as the fragment's argument, together with the event-type filter ids and the filter type.
 * onCreate unpacks these, hands the id to a new fragment, and keeps both filter values in fields
 * that the two click callbacks forward unchanged to ArtistDetailActivity.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.util.BundleChecker;

public class ParticipantsActivity extends BaseActivity implements ParticipantsFragment.Callback {
    public static final String TAG = ParticipantsActivity.class.getSimpleName();

    /**
     * These are read from the launching intent in onCreate. Either one is null if the intent
     * lacked that extra, and it is passed on as is.
     */
    public long[] eventTypeFilterIds;
    public String eventFilterType;

    public static Intent createParticipantsIntent(Context context, long artistId, long[] eventTypeFilterIds, String eventFilterType) {
        // The target activity class comes from LaunchManager.getParticipantsClass instead of
        // naming this class directly.
        Intent intent = new Intent(context, LaunchManager.getParticipantsClass(context));
        intent.putExtra("event_id", artistId);
        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", eventFilterType);

        return intent;
    }

    @Override
    public void onClickParticipant(long id) {
        // This one-id variant builds an artist intent. The two-id overload below builds an intent
        // for a specific artist and event pair.
        Intent intent = ArtistDetailActivity.createArtistIntent(this, id, eventTypeFilterIds, eventFilterType);

        startActivity(intent);
    }

    @Override
    public void onClickParticipant(long artistId, long eventId) {
        Intent intent = ArtistDetailActivity.createEventIntent(this, artistId, eventId, eventTypeFilterIds, eventFilterType);

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items and without calling the base-class menu handling.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        // The id is read through BundleChecker, while the two filter extras below are read
        // straight from the intent.
        long artistId = BundleChecker.getExtraOrThrow("event_id", Long.class, args);

        eventTypeFilterIds = intent.getLongArrayExtra("event_type_filter_ids");
        eventFilterType = intent.getStringExtra("event_filter_type");


        // The fragment is added only on a fresh create; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content_frame, ParticipantsFragment.newInstance(artistId));
            transaction.commit();
        }
    }
}
