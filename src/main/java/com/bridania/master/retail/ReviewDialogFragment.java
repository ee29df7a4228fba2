/*
 * Shows a dialog where the user picks a rating from 1 to 4 and writes a review for either an Event
 * or a MapPinItems model, then posts it to the server. A factory method stores the model through
 * setModel, which also puts its type and id into the arguments so onCreateView can load it again
 * after recreation. onCreateView records modelType, and onViewCreated wires the rating, submit and
 * cancel buttons. Submitting builds a string array whose order depends on the model type, starts
 * SubmitReviewTask with it and logs an analytics event. The task's result flags then decide which
 * toast appears and whether the dialog closes and the callback runs.
 */
package com.bridania.master.retail;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.util.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ReviewDialogFragment extends BaseDialogFragment implements Animation.AnimationListener {

    public static final String TAG = ReviewDialogFragment.class.getSimpleName();
    public static final String ARG_MODEL_TYPE = "model_type";
    public static final String ARG_MODEL_ID = "model_id";

    public Model model;
    /**
     * Set to 11 for MapPinItems and 22 for Event by onCreateView; onClickSubmit switches on these
     * values to pick the analytics category.
     */
    public int modelType;
    public TextView noRatingView;
    public EditText reviewEditText;
    /**
     * Its tag holds the chosen rating as a string and stays "0" until a rate button is pressed;
     * onClickSubmit reads the tag, not the displayed rating.
     */
    public RatingHolder ratingBox;
    public SubmitReviewTask submitTask;
    public String progressMessage;
    public String deviceId;
    /**
     * Only the menu item factory can set this; it runs after a successful submit with the model
     * id.
     */
    public Callback submitCallback;


    /**
     * Builds a dialog for an event with no submit callback.
     */
    public static ReviewDialogFragment newEventInstance(Event event) {
        ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();

        reviewDialogFragment.setModel(event);

        return reviewDialogFragment;
    }

    public static ReviewDialogFragment newMenuItemInstance(MapPinItems menuItem) {
        // Delegates with a null callback, so a successful submit notifies no one.
        return newMenuItemInstance(menuItem, null);
    }

    public static ReviewDialogFragment newMenuItemInstance(MapPinItems menuItem, Callback callback) {
        ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();

        reviewDialogFragment.setSubmitCallback(callback);
        reviewDialogFragment.setModel(menuItem);

        return reviewDialogFragment;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each rate button sets both the displayed rating and the string tag that onClickSubmit
        // reads; ids not handled here go to the base class.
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
            super.onClick(v);
        }
    }

    /**
     * While the tag is still "0", a submit only shows the no-rating message. Otherwise the fields
     * are packed into an array whose positions doInBackground reads back by index, so both orders
     * must change together. An event sends id, app id, rating, title, text, device id and seconds;
     * a menu item sends id, device id, map pin id, rating, text, title, app id and seconds.
     */
    public void onClickSubmit() {
        String rating = ratingBox.getTag().toString();
        Integer parentAppID = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        String[] params;

        if (rating != null && !rating.equals("0")) {
            if (model instanceof Event) {
                params = new String[]{
                        String.valueOf(model.getId()),  // Event id
                        parentAppID.toString(),         // App Id
                        rating,
                        ((Event) model).getTitle(),
                        reviewEditText.getText().toString(),
                        deviceId,
                        String.valueOf(System.currentTimeMillis() / 1000)
                };
            } else { // MenuItem
                params = new String[]{
                        String.valueOf(model.getId()),  // Menu item id
                        deviceId,
                        String.valueOf(((MapPinItems) model).getMapPinId()),
                        rating,
                        reviewEditText.getText().toString(),
                        ((MapPinItems) model).getTitle(),
                        parentAppID.toString(), // App Id
                        String.valueOf(System.currentTimeMillis() / 1000)
                };

                // For menu items the rating and text are also stored locally through
                // MapPinItemSaved before the upload starts, so they are kept even if the request
                // later fails.
                new MapPinItemSaved(model.getId()).setReview(rating, reviewEditText.getText().toString());
            }

            // Kept in a field so onDetach can cancel it.
            submitTask = new SubmitReviewTask();
            Utils.executeSafely(submitTask, params);

            try {
                // modelType was set in onCreateView, and any other value logs nothing; both
                // branches send the rating string as the value and differ only in category and
                // title source.
                switch (modelType) {
                    case 22: // Event
                        Event event = (Event) model;

                        Bundle eventParams = new Bundle();
                        eventParams.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_event));
                        eventParams.putString(getString(R.string.analytics_param_key_name), event.getTitle());
                        eventParams.putString(getString(R.string.analytics_param_key_value), rating);

                        String eventAction = getString(R.string.analytics_event_review);

                        AnalyticsManagerVersion4.trackEvent(getContext(), eventAction, eventParams);
                        break;
                    case 11: // Map pin item
                        MapPinItems item = (MapPinItems) model;

                        Bundle itemParams = new Bundle();
                        itemParams.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_poi_items));
                        itemParams.putString(getString(R.string.analytics_param_key_name), item.getTitle());
                        itemParams.putString(getString(R.string.analytics_param_key_value), rating);

                        String itemActions = getString(R.string.analytics_event_review);

                        AnalyticsManagerVersion4.trackEvent(getContext(), itemActions, itemParams);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            noRatingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the review as JSON on a background thread and records the outcome in flags that
     * onPostExecute reads in a fixed order. The flags start false; an exception thrown after a
     * flag is set keeps that flag, and one thrown before leaves them all false.
     */
    public class SubmitReviewTask extends AsyncTask<String, Void, Void> {
        public ProgressDialog progressDialog;
        public boolean connected;
        public boolean clientError;
        public boolean serverError;
        public boolean success;
        public int statusCode;

        @Override
        public Void doInBackground(String... params) {
            JSONObject json;
            String url;
            HttpResponse response;

            // Without a network, connected stays false and no request is made, which onPostExecute
            // reports as no internet.
            if (Utils.hasNetwork(getContext())) {
                connected = true;

                try {
                    DefaultHttpClient client = new DefaultHttpClient();
                    HttpPost post = null;

                    json = new JSONObject();

                    // The model type chooses both the endpoint and how params indices map to JSON
                    // keys, and that map must match the array built in onClickSubmit. Only the id
                    // is parsed to an integer; the other values are sent as strings.
                    if (model instanceof MapPinItems) {
                        url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews/add";

                        post = new HttpPost(url);

                        json.put("MenuItemID", Integer.parseInt(params[0]));
                        json.put("Udid", params[1]);
                        json.put("MapPinId", params[2]);
                        json.put("Rating", params[3]);
                        json.put("ReviewText", params[4]);
                        json.put("ReviewTitle", params[5]);
                        json.put("AppId", params[6]);
                        json.put("CreatedOn", params[7]);
                    } else if (model instanceof Event) {

                        url = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Event.svc/reviews/add";
                        post = new HttpPost(url);

                        json.put("EventId", Integer.parseInt(params[0]));   // Event id
                        json.put("AppId", params[1]);                       // App Id
                        json.put("Rating", params[2]);                      // rating
                        json.put("ReviewTitle", params[3]);
                        json.put("ReviewText", params[4]);
                        json.put("Udid", params[5]);
                        json.put("CreatedOn", params[6]);  // seconds sinch 1970
                    }

                    post.setEntity(new StringEntity(json.toString(), "UTF-8"));
                    post.addHeader("Content-Type", "text/plain");

                    response = client.execute(post);
                    statusCode = response.getStatusLine().getStatusCode();

                    HttpEntity entity = response.getEntity();

                    // The response body is released unread, so only the status code decides the
                    // result.
                    entity.consumeContent();

                    // A 2xx code sets success, while 4xx and 5xx set their flags and jump to the
                    // catch; any other code, for example 302, leaves every flag false and ends in
                    // the unknown error toast.
                    if (statusCode >= 200 && statusCode <= 299) {
                        success = true;
                    } else if (statusCode >= 400 && statusCode <= 499) {
                        clientError = true;
                        throw new Exception();
                    } else if (statusCode >= 500 && statusCode <= 599) {
                        serverError = true;
                        throw new Exception();
                    }

                } catch (Exception e) {
                    // The result flags tell onPostExecute which message to show
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Flags are checked in priority order: no network, then 4xx, then success, then 5xx.
            // If none is set, for example after an exception before a status was read, the unknown
            // error message shows. Only success closes the dialog and calls the callback with the
            // model id.
            progressDialog.dismiss();

            if (!connected) {
                Toast.makeText(getActivity(), getText(R.string.toast_nointernet), Toast.LENGTH_LONG).show();
            } else if (clientError) {
                Toast.makeText(getActivity(), getText(R.string.toast_400), Toast.LENGTH_LONG).show();
            } else if (success) {
                Toast.makeText(getActivity(), getText(R.string.toast_200_review), Toast.LENGTH_LONG).show();

                if (submitCallback != null) {
                    submitCallback.onSubmitReview(model.getId());
                }

                dismiss();
            } else if (serverError) {
                Toast.makeText(getActivity(), getText(R.string.toast_500), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getText(R.string.toast_unknownerror), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground and shows the progress dialog that
            // onPostExecute dismisses.
            progressMessage = getString(R.string.progress_submitting);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(progressMessage);
            progressDialog.show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Window features must be requested before the dialog's content is set, so this is done
        // right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated dialog has no model set, so it loads it again from the arguments.
        if (model == null && getArguments() != null) {
            try {
                // The stored type name is turned back into an enum and the model is fetched by id;
                // a failure is logged and leaves model null, which leads to the exception below.
                model = ModelCore.getCore().requestModel(Model.ModelType.valueOf(getArguments().getString(ARG_MODEL_TYPE)), getArguments().getLong(ARG_MODEL_ID));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Both model types inflate the same layout and differ only in modelType; any other model,
        // or a null one when the arguments could not be resolved, throws.
        if (model != null && model instanceof MapPinItems) {
            final View v = inflater.inflate(R.layout.review_vendor_activity, container, false);

            modelType = 11;

            return v;
        }

        if (model != null && model instanceof Event) {
            final View v = inflater.inflate(R.layout.review_vendor_activity, container, false);

            modelType = 22;

            return v;
        }

        throw new IllegalArgumentException("Event or MapPinItems model mussed be passed as arguments");
    }

    @Override
    public void onDetach() {
        // Cancels a running upload when the fragment leaves its activity; a cancelled AsyncTask
        // does not call onPostExecute, so no toast or dismiss runs against a detached fragment.
        if (submitTask != null) {
            submitTask.cancel(true);
        }

        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The device id read here is sent with every review as Udid.
        deviceId = PreferencesFactory.getGlobalPreferences().getDeviceId();

        noRatingView = (TextView) view.findViewById(R.id.no_rating);
        reviewEditText = (EditText) view.findViewById(R.id.write_review);
        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);

        // Starting at rating 0 with tag "0" marks the state that onClickSubmit treats as no rating
        // chosen.
        ratingBox.setRating(0);
        ratingBox.setTag("0");

        registerForClickListener(new View[]{ratingBox.findViewById(R.id.rate1),
                ratingBox.findViewById(R.id.rate2),
                ratingBox.findViewById(R.id.rate3),
                ratingBox.findViewById(R.id.rate4)});

        registerForClickListener(new int[]{R.id.rating_submit, R.id.rating_cancel});
    }

    /**
     * Keeps the model in memory and also saves its type name and id as arguments, which survive
     * fragment recreation while the field does not; onCreateView reloads from them when model is
     * null.
     */
    public void setModel(Model model) {
        this.model = model;
        Bundle args = new Bundle();
        args.putString(ARG_MODEL_TYPE, model.getModelType().name());
        args.putLong(ARG_MODEL_ID, model.getId());
        setArguments(args);
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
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

    public void setSubmitCallback(Callback callback) {
        submitCallback = callback;
    }

    /**
     * Notified with the reviewed model's id once the server accepts a review.
     */
    public interface Callback {
        void onSubmitReview(long modelId);
    }
}
