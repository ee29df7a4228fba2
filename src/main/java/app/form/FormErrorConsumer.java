/*
 * Error handler for the form submission stream: whatever the error, it shows the generic
 * unsuccessful-registration toast using the fragment's context.
 */
package app.form;

import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.form.FormFragment;

import io.reactivex.functions.Consumer;

public final class FormErrorConsumer implements Consumer {
    public final FormFragment fragment;

    public FormErrorConsumer(FormFragment formFragment) {
        this.fragment = formFragment;
    }

    @Override
    public final void accept(Object obj) {
        // The error object is ignored, so every kind of failure gives the user the same message.
        Toast.makeText(this.fragment.getContext(), R.string.form_registration_unsuccessful, Toast.LENGTH_LONG).show();
    }
}
