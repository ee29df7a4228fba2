/*
 * Submits a form when its button is tapped. It logs an analytics submit event, shows the spinner
 * and validates every field view; each invalid field shows its own error, and the names of all of
 * them are listed in a dialog. When all fields are valid, the responses are gathered into a JSON
 * object with device and app identifiers and posted on a new thread. Results come back on the main
 * thread to FormSubmitResponseConsumer or FormErrorConsumer, and the subscription is kept in the
 * fragment's disposables.
 */
package app.form;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.form.FormFragment;
import com.bridania.master.form.FormFragment.FormActions;
import com.bridania.master.form.models.Form;
import com.bridania.master.form.views.FormView;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FormSubmitClickListener implements View.OnClickListener {
    public final Form form;
    public final FormActions outer;

    public FormSubmitClickListener(FormActions formActions, Form form) {
        this.outer = formActions;
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        Bundle analyticsParams = new Bundle();
        analyticsParams.putString(this.outer.fragment.getString(R.string.analytics_param_key_category), this.outer.fragment.getString(R.string.analytics_param_value_form));
        AnalyticsManagerVersion4.trackEvent(this.outer.fragment.getContext(), this.outer.fragment.getString(R.string.analytics_event_submit), analyticsParams);
        // The spinner appears before validation; both later paths hide it again, directly when
        // validation fails or in doFinally once the request ends.
        this.outer.fragment.progressSpinner.setVisibility(View.VISIBLE);
        FormFragment formFragment = this.outer.fragment;
        final Form form2 = this.form;
        // Every field is checked rather than stopping at the first failure, so all invalid fields
        // show their errors at once.
        ArrayList<FormView> invalidFields = new ArrayList<>();
        for (FormView view : formFragment.formViews) {
            if (!view.isValid()) {
                invalidFields.add(view);
                view.showError();
            }
        }
        if (invalidFields.size() == 0) {
            List<FormView> views = formFragment.formViews;
            // Keyed by item id, so two views that share an id keep only the later response.
            HashMap<String, String> hashMap = new HashMap<>();
            for (FormView formView : views) {
                hashMap.put(formView.getFormItem().getItemId(), formView.getResponse());
            }
            JSONObject json = new JSONObject();
            try {
                for (Map.Entry<String, String> e : hashMap.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
                // Uuid and AppId are written after the field answers, so a field whose id is Uuid
                // or AppId gets overwritten.
                json.put("Uuid", PreferencesFactory.getGlobalPreferences().getDeviceId());
                json.put("AppId", PreferencesFactory.getGlobalPreferences().getActiveAppId());
            } catch (Exception e2) {
                // A failure here is only printed; the request still goes out with whatever keys
                // were added before it.
                e2.printStackTrace();
            }
            // Kept in its own try so that AppFormId is still added when the block above failed
            // part-way.
            try {
                json.put("AppFormId", form2.getAppFormId());
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            String syncUrl = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Newsletter.svc/signupAppForm";
            String jsonString = json.toString();
            HashMap<String, String> headers = new HashMap<>();
            // The JSON string is sent as a plain-text body.
            headers.put("Content-Type", "text/plain");
            // subscribeOn puts the call on a fresh thread; doFinally hides the spinner after
            // success, after error, and on disposal alike.
            formFragment.disposables.add(FestApiClient.getInstance().getService().postForm(syncUrl, jsonString, headers)
                    .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> formFragment.hideProgressSpinner())
                    .subscribe(new FormSubmitResponseConsumer(formFragment, form2), new FormErrorConsumer(formFragment)));
            return;
        }
        formFragment.hideProgressSpinner();
        // If the fragment is detached, no dialog is shown; the spinner has already been hidden.
        if (formFragment.getActivity() != null) {
            StringBuilder errorMessage = new StringBuilder();
            for (FormView invalidField : invalidFields) {
                // Example: invalid Name and Email fields give a message of Name and Email, each
                // followed by a newline.
                errorMessage.append(invalidField.getFormItem().getName()).append("\n");
            }
            AlertDialog.Builder customPromptBuilder = new AlertDialog.Builder(formFragment.getActivity());
            customPromptBuilder.setTitle(R.string.form_invalid_response);
            customPromptBuilder.setMessage(errorMessage.toString());
            customPromptBuilder.show();
        }
    }
}
