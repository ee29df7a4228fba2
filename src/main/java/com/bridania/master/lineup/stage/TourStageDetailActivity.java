package com.bridania.master.lineup.stage;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * Opens the tour variant of the stage detail screen (StageAdapter in tour mode) with optional
 * event type filters.
 */
public class TourStageDetailActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tour_detail_activity);

        // getExtras() must not be null, so the activity has to be started with extras. Without the
        // stage extra, the id is -1.
        long stageId = getIntent().getExtras().getLong(TourStageDetailFragment.EXTRA_OPEN_STAGE_REQUEST, -1);
        // Either filter extra may be absent and is then passed on to the fragment as null.
        long[] eventTypeIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        String eventFilterType = getIntent().getExtras().getString("event_filter_type");

        setDrawerAllEnabled(false);

        TourStageDetailFragment fragment = TourStageDetailFragment.newInstance(stageId, eventTypeIds, eventFilterType);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content, fragment);
        fragmentTransaction.commit();
    }
}
