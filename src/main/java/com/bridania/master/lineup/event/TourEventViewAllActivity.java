/*
 * Hosts a TourEventViewAllFragment for an artist or a stage. onCreate reads the artist id, the
 * stage id and the event-type filter extras from the intent and places the fragment built from
 * them in the container.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class TourEventViewAllActivity extends BaseActivity {

    public final static String STAGE_ID = "STAGE_ID";
    public final static String ARTIST_ID = "ARTIST_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_event_view_all_activity);
        setDrawerAllEnabled(false);

        // -1 marks an id absent from the intent.
        long artistId = getIntent().getLongExtra(ARTIST_ID, -1);
        long stageId = getIntent().getLongExtra(STAGE_ID, -1);
        long[] eventTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        String eventTypeFilter = getIntent().getStringExtra("event_filter_type");

        // The fragment is added only when at least one id is present; with both missing, the
        // container stays empty. replace swaps out any fragment already in the container.
        if (artistId != -1 || stageId != -1) {
            TourEventViewAllFragment tourEventViewFrag = TourEventViewAllFragment.newInstance(artistId, stageId, eventTypeIds, eventTypeFilter);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, tourEventViewFrag);
            ft.commit();
        }
    }
}
