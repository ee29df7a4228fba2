/*
 * Shows a sync failure dialog whose message depends on the failure type passed to newInstance, and
 * offers a retry. Try again sends REQUEST_CODE as the result code to the target fragment, with the
 * failure type in the ACTION extra. Cancel only closes the dialog. Create the fragment through
 * newInstance so the arguments bundle exists, since onCreateDialog reads it without a null check.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;

public class SyncRetryDialogFragment extends DialogFragment {
    public static final String TAG = SyncRetryDialogFragment.class.getSimpleName();
    public static final int REQUEST_CODE = 730;
    public static final int AUTHENTICATION_FAILED = 1;
    public static final int GENERAL_FAILED = 2;

    public static final String ACTION = "ACTION";
    public static final String RETRY_TYPE = "RETRY_TYPE";

    /**
     * Creates a new instance of a SyncRetryDialogFragment.
     *
     * @param retryType One of {@link #AUTHENTICATION_FAILED} or {@link #GENERAL_FAILED} - specifies the type of sync failed.
     * @return A new instance of a SyncRetryDialogFragment with RETRY_TYPE in the bundle
     */
    public static SyncRetryDialogFragment newInstance(final int retryType) {
        // Create a new DialogFragment and initialize the extras bundle
        SyncRetryDialogFragment syncRetryDialogFragment = new SyncRetryDialogFragment();
        Bundle extras = new Bundle();
        // The type goes into the arguments so it is still there when the fragment is recreated.
        extras.putInt(RETRY_TYPE, retryType);
        syncRetryDialogFragment.setArguments(extras);
        return syncRetryDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A bundle without RETRY_TYPE falls back to GENERAL_FAILED, and any value other than
        // AUTHENTICATION_FAILED (1) gets the general message.
        final int retryType = getArguments().getInt(RETRY_TYPE, GENERAL_FAILED);

        String alertMsg;
        if (retryType == AUTHENTICATION_FAILED) {
            alertMsg = getString(R.string.sync_credentials_error);
        } else {
            alertMsg = getString(R.string.unsuccessful_sync);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.login_error))
                .setMessage(alertMsg)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        // The retry type is echoed back under ACTION, for example 1 for a
                        // credentials failure, so the target can tell the two failures apart.
                        intent.putExtra(ACTION, retryType);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                        dismiss();
                    }
                });

        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel sends no result to the target.
                dismiss();
            }
        });

        return builder.create();
    }
}
