/*
 * Asks the user which account to sync the schedule with and reports the choice to the target
 * fragment. Both buttons call the target's onActivityResult with REQUEST_CODE as the result code
 * and an ACCOUNT_TYPE extra. A target fragment must be set before the dialog is shown, otherwise
 * getTargetFragment() returns null.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class DoStuffLoginDialogFragment extends DialogFragment {
    public static final String TAG = DoStuffLoginDialogFragment.class.getSimpleName();
    /**
     * This is sent back as the result code, not the request code; the request code is the one
     * given with setTargetFragment.
     */
    public static final int REQUEST_CODE = 728;
    public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final int FACEBOOK_ACCOUNT = 2;
    public static final int DOSTUFF_ACCOUNT = 3;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String alertMsg = getString(R.string.schedule_sync_message, PreferencesFactory.getGlobalPreferences().getFestivalName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(PreferencesFactory.getGlobalPreferences().getFestivalName())
                .setMessage(alertMsg)
                .setPositiveButton(PreferencesFactory.getGlobalPreferences().getPositiveAlertButton(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        intent.putExtra(ACCOUNT_TYPE, DOSTUFF_ACCOUNT);
                        // The positive button reports DOSTUFF_ACCOUNT (3), and dismiss closes the
                        // dialog after the target has handled the choice.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                        dismiss();
                    }
                });

        builder.setNegativeButton(R.string.facebook, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The negative button reports FACEBOOK_ACCOUNT (2) through the same path.
                intent.putExtra(ACCOUNT_TYPE, FACEBOOK_ACCOUNT);
                getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                dismiss();
            }
        });

        return builder.create();
    }
}
