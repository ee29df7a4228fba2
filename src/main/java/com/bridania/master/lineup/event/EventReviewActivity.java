/*
 * Hosts the event review screen: it reads the event id from the launching intent, loads the Event
 * from ModelCore and adds an EventReviewFragment for it. The fragment reports taps on its
 * write-review control through Callback. The activity then either shows a come-back-later dialog,
 * if the event has not started, or opens the review dialog for the loaded event.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;

public class EventReviewActivity extends BaseActivity implements EventReviewFragment.Callback {

    public static final String EXTRA_EVENT_ID = "event_id";

    public Event event;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        long eventId = BundleChecker.getExtraOrThrow(EXTRA_EVENT_ID, Long.class, getIntent().getExtras());
        try {
            //  Ready our model for the fragment
            event = (Event)ModelCore.getCore().requestModel(Model.ModelType.EVENT, eventId);
        } catch (Exception e) {
            // If the model can't be loaded, the activity closes before any fragment is added.
            e.printStackTrace();
            finish();
            return;
        }

        // The fragment is added only on a fresh create; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.content_frame, EventReviewFragment.newInstance(event));
            fragmentTransaction.commit();
        }

    }

    @Override
    public void onClickWriteReview(Event event, long eventId) {
        long currentTimeStamp = TimeUtils.getCurrentUserTime();

        // Reviews can only be written once the event has started
        if(currentTimeStamp < event.getUTCStart()){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.artist_detail_come_back_review);
            // A null listener leaves the OK button to simply dismiss the dialog.
            dialog.setPositiveButton(getString(R.string.camera_ok), null);
            dialog.show();
        }else{
            // The review dialog is built from the activity's loaded event, not the event passed
            // in, and is registered under the tag review_dialog.
            if (this.event != null)
                ReviewDialogFragment.newEventInstance(this.event).show(getSupportFragmentManager(), "review_dialog");
        }

    }

}
