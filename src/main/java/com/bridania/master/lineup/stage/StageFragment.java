package com.bridania.master.lineup.stage;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.ImageLoader;

/**
 * One stage (festival mode): its image, name and description over the list of its events, within
 * the event type filter handed on from the list the stage was opened from.
 */
public class StageFragment extends Fragment {

    public Callback mCallback;
    public EventsAdapter mAdapter;

    public static StageFragment newInstance(long stageId, long[] eventTypeFilterIds, String eventFilterType) {
        StageFragment fragment = new StageFragment();
        Bundle args = new Bundle();
        args.putLong(StageActivity.EXTRA_STAGE_ID, stageId);
        args.putLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS, eventTypeFilterIds);
        args.putString(EventTypeFilteringManager.EVENT_FILTER_TYPE, eventFilterType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback; any other activity throws ClassCastException
        // here on attach.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this keeps an event tap after detaching from reaching the old activity; the
        // click handler checks for null.
        mCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.stage_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are required, so the fragment must be created through newInstance.
        long stageId = getArguments().getLong(StageActivity.EXTRA_STAGE_ID);
        EventTypeFilteringManager filter = new EventTypeFilteringManager(
                getArguments().getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS),
                getArguments().getString(EventTypeFilteringManager.EVENT_FILTER_TYPE));

        try {
            Stage stage = (Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, stageId);
            getActivity().setTitle(stage.getName());
            ((TextView) view.findViewById(R.id.stage_fragment_name)).setText(stage.getName());
            TextView description = (TextView) view.findViewById(R.id.stage_fragment_description);
            if (TextUtils.isEmpty(stage.getDescription())) {
                description.setVisibility(View.GONE);
            } else {
                // The description holds HTML and is shown with its markup rendered.
                description.setText(Html.fromHtml(stage.getDescription()));
            }
            ImageLoader.loadImageWithPlaceholder(getActivity(), stage.getBigImageUrl(),
                    (ImageView) view.findViewById(R.id.stage_fragment_image), R.drawable.stage_fragment_image_default);
        } catch (Exception e) {
            // A stage that fails to load leaves the header empty; its events still list.
            e.printStackTrace();
        }

        Database database = DatabaseFactory.getAppDatabase();
        EventsDataSet dataSet = new EventsDataSet();
        // An excluding filter lists the stage's events of all other types. A non-excluding filter
        // lists only events of the given types, and no filter lists every event of the stage.
        if (filter.isFiltering() && filter.isExcluding()) {
            dataSet.eventCellData = ModelQueries.getEventsByStageAndNotWithType(database, stageId, filter.getIdListString());
        } else if (filter.isFiltering()) {
            dataSet.eventCellData = ModelQueries.getEventsByStageAndWithType(database, stageId, filter.getIdListString());
        } else {
            dataSet.eventCellData = ModelQueries.getEventsByStage(database, stageId);
        }

        mAdapter = new EventsAdapter(dataSet);
        mAdapter.setOnEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventItemClicked(long eventId, long artistId) {
                if (mCallback != null) {
                    mCallback.displayArtistDetails(artistId, eventId);
                }
            }
        });
        ListView list = (ListView) view.findViewById(R.id.stage_fragment_events);
        // The empty view shows when the stage has no events left after filtering.
        list.setEmptyView(view.findViewById(R.id.stage_fragment_empty));
        list.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is set only in onViewCreated, so it is null before the first view exists.
        if (mAdapter != null) {
            mAdapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    public interface Callback {
        void displayArtistDetails(long artistId, long eventId);

        void onClickTickets(String ticketUrl);
    }
}
