/*
 * Shows an event's title, date and stored reviews, newest first, and forwards the write-review tap
 * to the host activity through Callback. On view creation it starts an EventReviewFetcher for the
 * event. When the fetcher finishes, the fragment requests the data set "EVENT" plus the id from
 * ModelCore, with itself as loader. load then reads the reviews from the database, and onReady
 * drops blank or "null" texts before binding a ReviewsAdapter. The event comes from newInstance
 * or, after recreation, from the id in the arguments.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.profile.ReviewsAdapter;
import com.bridania.master.profile.ReviewsDataSet;
import com.bridania.master.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class EventReviewFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String TEST_EVENT_ID = "13180";
    public static final int REQUEST_REVIEW = 1;
    public static final String ARG_EVENT_ID = "event_id";
    public Event event;
    public ListView listView;
    public ReviewsDataSet reviewsDataSet;
    public Callback callback;
    public ReviewsAdapter adapter;

    /**
     * The event is set on the instance and its id in the arguments bundle, from which a recreated
     * fragment loads the event again.
     */
    public static EventReviewFragment newInstance(Event event) {
        EventReviewFragment fragment = new EventReviewFragment();
        Objects.requireNonNull(event, "You must provide a non null event to initialize the EventReviewFragment");
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_EVENT_ID, event.getId());
        fragment.setEvent(event);
        fragment.setArguments(bundle);
        return fragment;
    }

    public EventReviewFragment() {
    }

    /**
     * Removes, in place, reviews whose text is empty or the literal string null, stepping x back
     * after each removal so the element shifted into that index is checked too; removing index 2
     * of 5 rechecks the new index 2.
     */
    public void filterReviews(ReviewsDataSet reviewsDataSet){
        for(int x = 0; x< reviewsDataSet.reviewList.size(); x++) {
            String reviewText = reviewsDataSet.reviewList.get(x).getReviewText();
            if(reviewText.length() < 1  || "null".equals(reviewText)){
                reviewsDataSet.reviewList.remove(x);
                x--;
            }
        }
    }

    @Override
    public DataSet load() {
        ReviewsDataSet result = new ReviewsDataSet();
        // Reads the event's stored reviews from the app database, so event must already be set.
        result.reviewList = ModelQueries.getReviewsByEvent(DatabaseFactory.getAppDatabase(), event.getId());

        Collections.sort(result.reviewList, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                // Newest first. The long values are compared directly.
                return Long.compare(((ReviewModel) t1).getReviewDateTime(), ((ReviewModel) o).getReviewDateTime());
            }
        });

        // Kept so onResume can rebind the last loaded set without another query.
        reviewsDataSet = result;

        return result;
    }

    @Override
    public DataSet reload(DataSet dataSet) {
        // The reviews are read again, as the fetcher has just saved the server's latest.
        return load();
    }

    @Override
    public void process(DataSet ds, Object payload) {

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host's Callback is taken here so onClick can forward write-review taps.
        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_event_review_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment recreated by the system lacks the event set by newInstance, so the event is
        // loaded again from the id argument; if that fails, event stays null.
        if (event == null) {
            try {
                event = (Event) ModelCore.getCore().requestModel(Model.ModelType.EVENT, getArguments().getLong(ARG_EVENT_ID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listView = (ListView) view.findViewById(R.id.event_review_list_view);
        TextView eventName = (TextView) view.findViewById(R.id.event_review_name);
        eventName.setText(event.getTitle());
        TextView eventDate = (TextView) view.findViewById(R.id.event_review_date);
        eventDate.setText(Utils.getNewsDate(event.getStart()));

        // Registers the container so its taps reach onClick below.
        registerForClickListener(new int[]{R.id.event_review_write_review_container});

        // The fetch runs each time the view is created, and the data set is requested only after
        // it finishes, so the list is read after the server's reviews are saved, or from the
        // existing rows if the fetch failed.
        Utils.executeSafely(new EventReviewFetcher(new EventReviewFetcher.EventReviewCallback() {
            @Override
            public void finished() {
                // The data set key is EVENT followed by the id, for example EVENT42.
                ModelCore.getCore().requestDataSet(
                        "EVENT" + event.getId(),
                        EventReviewFragment.this);
            }
        }), new Long[]{event.getId()});

    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.event_review_write_review_container) {
            callback.onClickWriteReview(event, event.getId());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onReady(DataSet ds) {
        // A result that arrives after the fragment has left its activity is ignored.
        if (getActivity() == null) {
            return;
        }
        final ReviewsDataSet dataSet = (ReviewsDataSet)ds;
        // A null or empty set leaves any previous adapter in place.
        if (dataSet != null && !dataSet.reviewList.isEmpty()) {
            //  Sanitize reviews first
            for(int x = 0; x< dataSet.reviewList.size(); x++) {
                // Applies the same rule as filterReviews, but matches null case-insensitively and,
                // through TextUtils.isEmpty, also drops a null text.
                if(TextUtils.isEmpty(dataSet.reviewList.get(x).getReviewText()) ||
                        dataSet.reviewList.get(x).getReviewText().equalsIgnoreCase("null")){

                    dataSet.reviewList.remove(x);
                    x--;
                }
            }
            adapter = new ReviewsAdapter(dataSet);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the last loaded set when the screen returns; before the first load it is null
        // and nothing happens.
        if(reviewsDataSet != null) {
            onReady(reviewsDataSet);
        }
    }

    public interface Callback {
        void onClickWriteReview(Event event, long eventId);
    }
}
