/*
 * Lists the participants of one event, whose id arrives as the "event_id" argument. onCreateView
 * reads the id and asks ModelCore for a data set keyed by TAG plus that id, with this fragment as
 * the loader. load picks participants either by the user's selected categories or from the event's
 * full list, depending on the track-schedule preference. onReady builds the adapter once, wraps it
 * in a SeparatorAdapter with artist-name separators, and on later deliveries only swaps its data.
 * Taps go through ParticipantItemClickListener, and the host activity is cast to Callback in
 * onAttach.
 */
package com.bridania.master.lineup.participant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.artist.ArtistNameSeparatorFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import app.lineup.participant.ParticipantItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ParticipantsFragment extends BaseFragment implements DataSet.DataSetLoader {
    public static final String TAG = ParticipantsFragment.class.getSimpleName();

    public static String mUrl;
    /**
     * This is the argument key for the event id. It is the same string ParticipantsActivity uses
     * for its intent extra.
     */
    public static String ARG_EVENT_ID = "event_id";

    public ParticipantsAdapter adapter = null;
    public SeparatorAdapter<Artist> separatorAdapter = null;
    public ListView listView;
    /**
     * This is set from the arguments in onCreateView. load uses it, so it must be read before the
     * data set is requested.
     */
    public long eventId;
    public Callback mCallback;

    /**
     * The one-id form passes a participant id. The two-id form passes an artist id together with
     * an event id.
     */
    public interface Callback {
        void onClickParticipant(long id);

        void onClickParticipant(long artistId, long eventId);
    }

    public static ParticipantsFragment newInstance(long eventId) {
        ParticipantsFragment fragment = new ParticipantsFragment();
        Bundle args = new Bundle();

        args.putLong(ARG_EVENT_ID, eventId);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public DataSet load() {
        ParticipantsAdapter.ParticipantDataSet participantDataSet = new ParticipantsAdapter.ParticipantDataSet();

        Database db = DatabaseFactory.getAppDatabase();
        List<Artist> artistList;

        // The track-schedule preference chooses the query. When it is on, the categorized query
        // uses the category ids from the user database. When it is off, Event.LOADER returns every
        // participant of the event.
        if (PreferencesFactory.getActiveAppPreferences().getTrackScheduleEnabled()) {
            //load participants for the categories selected in the user db
            artistList = ModelQueries.getParticipantsCategorized(db, eventId,
                    Utils.convertLongArrayListToString(ModelQueries.getSelectedCategories(DatabaseFactory.getUserDatabase())));
        } else {
            artistList = Event.LOADER.getParticipants(db, eventId);
        }

        // The results are appended to the set's own list rather than replacing it.
        participantDataSet.artistList.addAll(artistList);

        return participantDataSet;
    }

    @Override
    public void process(DataSet tokens, Object data) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is taken as the Callback. ParticipantsActivity implements that
        // interface, which lets it host this fragment.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a container, so the root's layout params are not taken
        // from a parent.
        View view = inflater.inflate(R.layout.participants_activity, null);

        String title = getString(R.string.participants_title);

        listView = (ListView) view.findViewById(R.id.participants_list_view);

        eventId = BundleChecker.getExtraOrThrow(ARG_EVENT_ID, Long.class, getArguments());

        // For example, event 42 gives the key "ParticipantsFragment-42", so each event id gets its
        // own request key.
        ModelCore.getCore().requestDataSet(TAG + "-" + eventId, this);

        setTitle(title);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReady(DataSet data) {
        ParticipantsAdapter.ParticipantDataSet dataSet = (ParticipantsAdapter.ParticipantDataSet) data;

        // The first delivery with a list creates the adapter and its separator wrapper. Later
        // deliveries reuse both and only swap the data. A delivery whose artistList is null leaves
        // the adapter as it was.
        if (adapter == null && dataSet.artistList != null) {
            adapter = new ParticipantsAdapter(dataSet);
            adapter.onResume();

            ArrayList factories = new ArrayList<>();
            factories.add(new ArtistNameSeparatorFactory(getActivity()));

            separatorAdapter = new SeparatorAdapter<>(adapter, factories);
        } else if (dataSet.artistList != null) {
            adapter.setData(dataSet);
        }

        // The listener and adapter are set on every delivery. Re-setting the adapter lets the list
        // show data swapped in by setData, which sends no notification.
        listView.setOnItemClickListener(new ParticipantItemClickListener(this));
        listView.setAdapter(separatorAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public DataSet reload(DataSet tokens) {
        ParticipantsAdapter.ParticipantDataSet dataSet = (ParticipantsAdapter.ParticipantDataSet) tokens;

        // For example, a set holding three artists is returned as is, while a null set or an empty
        // list triggers a fresh load.
        return (dataSet == null || dataSet.artistList.isEmpty()) ? load() : tokens;
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }
}
