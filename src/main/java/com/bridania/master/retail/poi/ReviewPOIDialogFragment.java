/*
 * Shows a dialog where the user picks a rating from 1 to 4, optionally types a review and title,
 * and submits them for one point of interest. onViewCreated reads the point's id and name from the
 * arguments and resets the rating to "0". onClick stores each chosen rating as the rating box's
 * tag, which onClickSubmit later reads. onClickSubmit records the review through POISaved and
 * starts SubmitReviewTask with a positional string array. The task posts that array as JSON, sets
 * result flags on the background thread, and onPostExecute turns those flags into a toast and, on
 * success, dismisses the dialog and notifies the callback.
 */
package com.bridania.master.retail.poi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewPOIDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {

    public static final String TAG = ReviewPOIDialogFragment.class.getSimpleName();

    /**
     * Argument keys; newInstance writes the id and name and onViewCreated reads them back with
     * getExtraOrThrow.
     */
    public static final String EXTRA_POI_ID = "poi_id";
    public static final String EXTRA_POI_NAME = "poi_name";
    public static final String EXTRA_PIN_CATEGORY_NAME = "pin_category";

    /**
     * The rating box's tag holds the chosen rating as a string from "0" to "4", where "0" means
     * nothing was picked yet.
     */
    public RatingHolder ratingBox;
    public TextView noRatingText;
    public EditText reviewEditText, reviewTitleEditText;

    /**
     * Filled in onViewCreated, so they are set before any submit button click can reach
     * onClickSubmit.
     */
    public long poiId;
    public String deviceId;
    public String submittingMessage;
    public String poiName;

    /**
     * May be null; onPostExecute checks it before calling.
     */
    public Callback submitCallback;

    public interface Callback {
        void onSubmitPOIReview(long poiId);
    }

    @Override
    public void onClick(View v) {
        // Each rate button sets both the shown rating and the tag, but onClickSubmit reads only
        // the tag, so the two must be kept in step.
        int id = v.getId();
        if (id == R.id.rate1) {
            ratingBox.setRating(1);
            ratingBox.setTag("1");
        } else if (id == R.id.rate2) {
            ratingBox.setRating(2);
            ratingBox.setTag("2");
        } else if (id == R.id.rate3) {
            ratingBox.setRating(3);
            ratingBox.setTag("3");
        } else if (id == R.id.rate4) {
            ratingBox.setRating(4);
            ratingBox.setTag("4");
        } else if (id == R.id.rating_cancel) {
            dismiss();
        } else if (id == R.id.rating_submit) {
            onClickSubmit();
        } else {
            // Ids not handled here fall through to the base class.
            super.onClick(v);
        }
    }

    public void onClickSubmit() {
        // After the user taps rate3, for example, this is "3".
        String rating = ratingBox.getTag().toString();
        Integer appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        // Default to empty strings so the request always carries both text fields, even when
        // nothing was typed.
        String review = "";
        String reviewTitle = "";

        if(reviewEditText.getText() != null) {
            review = reviewEditText.getText().toString();
        }

        //the title field may be missing from the layout
        if(reviewTitleEditText != null && reviewTitleEditText.getText() != null)
            reviewTitle = reviewTitleEditText.getText().toString();

        // "0" is the value set in onViewCreated, so submitting before tapping a rating only shows
        // the prompt, sends nothing and leaves the dialog open.
        if(rating == null || rating.equals("0")){
            noRatingText.setVisibility(View.VISIBLE);
        }else{
            // The order matters: doInBackground reads indexes 0 to 6 as Udid, MapPinId, Rating,
            // ReviewText, ReviewTitle, AppId and CreatedOn, so both places must change together.
            // CreatedOn is whole seconds, e.g. 5250 ms / 1000 gives 5.
            String[] args = new String[]{
                    deviceId,
                    String.valueOf(poiId),
                    rating,
                    review,
                    reviewTitle,
                    appId.toString(),
                    String.valueOf(System.currentTimeMillis() / 1000L)
            };

            // setReview runs before the task starts, so it happens whatever the upload's outcome.
            POISaved poi = new POISaved(poiId);
            poi.setReview(rating, review);

            Utils.executeSafely(new SubmitReviewTask(), args);
        }

        // The event is sent on every submit tap, including the no-rating case, where the value is
        // "0".
        try {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi));
            bundle.putString(getString(R.string.analytics_param_key_name), poiName);
            bundle.putString(getString(R.string.analytics_param_key_value), rating);
            String analyticsEventName = getString(R.string.analytics_event_review);
            AnalyticsManagerVersion4.trackEvent(getContext(), analyticsEventName, bundle);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        //hides the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.review_vendor_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        poiId = BundleChecker.getExtraOrThrow(EXTRA_POI_ID, Long.class, getArguments());
        // The name is an empty string when the one-argument newInstance was used.
        poiName = BundleChecker.getExtraOrThrow(EXTRA_POI_NAME, String.class, getArguments());
        deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();

        noRatingText =  view.findViewById(R.id.no_rating);
        reviewEditText = view.findViewById(R.id.write_review);
        // May be null when the layout has no title field; onClickSubmit checks for that.
        reviewTitleEditText = view.findViewById(R.id.review_title);

        ratingBox = view.findViewById(R.id.rating_box);
        // Starting at 0 makes the no-rating check in onClickSubmit apply until a rate button is
        // tapped.
        ratingBox.setRating(0);
        ratingBox.setTag("0");

        // The rate buttons are looked up inside the rating box rather than the whole view.
        registerForClickListener(
                ratingBox.findViewById(R.id.rate1),
                ratingBox.findViewById(R.id.rate2),
                ratingBox.findViewById(R.id.rate3),
                ratingBox.findViewById(R.id.rate4));
        registerForClickListener(R.id.rating_submit, R.id.rating_cancel);
    }

    public void setSubmitCallback(Callback callback) {
        this.submitCallback = callback;
    }

    /**
     * Raw AsyncTask: doInBackground casts its parameters back to String[], so callers must pass a
     * String array, as onClickSubmit does.
     */
    public class SubmitReviewTask extends AsyncTask {
        public ProgressDialog unHideProgressDialog;
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes writes from the
         * background step visible to the UI-thread step.
         */
        public boolean success = false;
        public boolean badRequest = false;
        public boolean serverError = false;
        public boolean networkAvailable = false;
        public int statusCode = 0;

        @Override
        public void onPreExecute() {
            // onPreExecute runs on the UI thread, so the progress dialog is shown before the
            // request starts.
            submittingMessage = getString(R.string.progress_submitting);
            unHideProgressDialog = new ProgressDialog(getActivity());
            unHideProgressDialog.setMessage(submittingMessage);
            unHideProgressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] args = (String[]) params;

            // Check if there is a data connection
            if (!Utils.hasNetwork(getContext())) {
                return null;
            }
            networkAvailable = true;

            DefaultHttpClient connection = new DefaultHttpClient();
            String json;

            try {
                String host = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews/add";
                HttpPost submit = new HttpPost(host);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("Udid", args[0]);
                jsonObject.put("MapPinId", args[1]);
                jsonObject.put("Rating", args[2]);
                jsonObject.put("ReviewText", args[3]);
                jsonObject.put("ReviewTitle", args[4]);
                jsonObject.put("AppId", args[5]);
                jsonObject.put("CreatedOn", args[6]);
                json = jsonObject.toString();

                // UTF-8 so that non-ASCII review text is encoded correctly in the body.
                StringEntity jsonEntity = new StringEntity(json, "UTF-8");
                submit.setEntity(jsonEntity);
                submit.addHeader("Content-Type", "text/plain");

                HttpResponse response = connection.execute(submit);
                statusCode = response.getStatusLine().getStatusCode();

                // Reads the response body to the end so the client can release the connection.
                response.getEntity().consumeContent();

                //Throw exception if statusCode is not successful, so we deal with errors
                if (statusCode >= 200 && statusCode <= 299) {
                    success = true;
                } else if (statusCode >= 400 && statusCode <= 499) {
                    badRequest = true;
                    throw new Exception();
                } else if (statusCode >= 500 && statusCode <= 599) {
                    serverError = true;
                    throw new Exception();
                }

            } catch (Exception e) {
                // the result flags tell onPostExecute which message to show
            }
            return null;
        }

        @Override
        public void onPostExecute(Object unused) {
            // Dismissed first, whatever the outcome.
            unHideProgressDialog.dismiss();
            // Checked in this order: no network, 4xx, success, 5xx, anything else. For example, a
            // 404 shows toast_400.
            if (!networkAvailable) {
                Toast.makeText(getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (badRequest) {
                Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
            } else if (success) {
                Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.putExtra("menuItemId", poiId);
                // The dialog is dismissed before the callback runs, and the callback gets the same
                // poiId that was submitted.
                dismiss();

                if(submitCallback != null){
                    submitCallback.onSubmitPOIReview(poiId);
                }
            } else if (serverError) {
                Toast.makeText(getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Passes an empty name. The two-argument form in turn passes a null callback.
     */
    public static ReviewPOIDialogFragment newInstance(final long poiId) {
        return newInstance(poiId, "");
    }

    public static ReviewPOIDialogFragment newInstance(final long poiId, final String poiName) {
        return newInstance(poiId, poiName, null);
    }

    public static ReviewPOIDialogFragment newInstance(final long poiId, final String poiName, final Callback submitCallback) {
        ReviewPOIDialogFragment fragment = new ReviewPOIDialogFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_POI_ID, poiId);
        args.putString(EXTRA_POI_NAME, poiName);
        fragment.setArguments(args);
        // The callback is held in a field rather than in the arguments bundle.
        fragment.setSubmitCallback(submitCallback);
        return fragment;
    }
}
