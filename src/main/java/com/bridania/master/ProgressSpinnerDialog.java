package com.bridania.master;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Blocking spinner shown while user data syncs; the caller dismisses it when the work ends.
 */
public class ProgressSpinnerDialog extends DialogFragment {

    /**
     * Not cancelable, so back presses and outside touches leave it up; only the caller's dismiss
     * ends it.
     */
    public ProgressSpinnerDialog() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        // No title bar and a transparent window, so only the spinner itself shows over the screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(requireContext()));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Sync results can arrive after the screen saved its state, so the dismissal must not throw
     * then; a spinner never shown is simply left alone.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }
}
