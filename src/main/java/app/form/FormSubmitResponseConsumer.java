/*
 * Handles the server's reply to a form submission on the main thread. On success it either marks
 * the form completed, when the form cannot be resubmitted, or turns the finished screen's continue
 * button into a restart button with an optional custom label. The finished layout is then shown.
 * On failure it toasts the server's ResponseMessage, or the generic failure text when that is
 * missing or cannot be read.
 */
package app.form;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.form.FormFragment;
import com.bridania.master.form.FormUtils;
import com.bridania.master.form.models.Form;
import com.bridania.master.view.FestButton;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

import retrofit2.Response;

public final class FormSubmitResponseConsumer implements Consumer {
    public final FormFragment fragment;
    public final Form form;

    public FormSubmitResponseConsumer(FormFragment formFragment, Form form) {
        this.fragment = formFragment;
        this.form = form;
    }

    @Override
    public final void accept(Object obj) {
        Response response = (Response) obj;
        if (response.isSuccessful()) {
            if (!this.form.isResubmittable()) {
                // Only one-shot forms are recorded as completed, by their app form id;
                // resubmittable forms stay open.
                FormUtils.setCompletedForm(this.form.getAppFormId());
            } else {
                // The continue button is looked up inside finishedLayout, which is made visible
                // below.
                Button button = (FestButton) this.fragment.finishedLayout.findViewById(R.id.finished_continue_button);
                if (this.form.getResubmitButtonTitle() != null) {
                    button.setText(this.form.getResubmitButtonTitle());
                }
                // For a resubmittable form the continue layout is shown whether or not the
                // fragment is in onboarding.
                this.fragment.continueLayout.setVisibility(View.VISIBLE);
                button.setOnClickListener(new FormRestartClickListener(this.fragment));
            }
            this.fragment.hideProgressSpinner();
            this.fragment.finishedLayout.setVisibility(View.VISIBLE);
            // For a one-shot form the continue layout appears only during onboarding.
            if (this.fragment.isInOnboarding()) {
                this.fragment.continueLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Prefer the server's message, fall back to the generic one
            try {
                // A missing error body, non-JSON text or an unreadable message all land in the
                // catch and give the generic toast.
                JSONObject object = new JSONObject(response.errorBody().string());
                if (!object.isNull("ResponseMessage")) {
                    Toast.makeText(this.fragment.getContext(), object.getString("ResponseMessage"), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this.fragment.getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Toast.makeText(this.fragment.getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
            }
        }
    }
}
