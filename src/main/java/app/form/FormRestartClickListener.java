/*
 * Click handler for the restart button set up after a resubmittable form succeeds; it reloads the
 * form by relaunching its activity.
 */
package app.form;

import android.view.View;

import com.bridania.master.form.FormFragment;

public final class FormRestartClickListener implements View.OnClickListener {
    public final FormFragment fragment;

    public FormRestartClickListener(FormFragment formFragment) {
        this.fragment = formFragment;
    }

    @Override
    public final void onClick(View view) {
        // Restart the hosting activity with its original intent
        this.fragment.getActivity().startActivity(this.fragment.getActivity().getIntent());
        // Finishing after starting the copy replaces the current screen instead of stacking a
        // second one; the fragment must still be attached or getActivity returns null.
        this.fragment.getActivity().finish();
    }
}
