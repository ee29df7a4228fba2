/*
 * Collects a sync username and password, stores them in the active app preferences, then notifies
 * the target fragment with REQUEST_CODE as the result code and an empty intent. The dialog is
 * shown inside onCreateDialog so that its positive button exists and can be disabled. Text
 * watchers on both fields update the stored lengths and re-evaluate that button, which is enabled
 * only while both fields are non-empty.
 */
package com.bridania.master.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class UserPassDialogFragment extends DialogFragment {
    public static final String TAG = UserPassDialogFragment.class.getSimpleName();
    public static final int REQUEST_CODE = 729;
    /**
     * This is set only after the dialog is shown in onCreateDialog, and updateLoginButton relies
     * on it being non-null.
     */
    public Button loginButton;
    /**
     * These hold the latest lengths reported by the watchers. Both start at zero, so the button
     * stays disabled until each field has been typed in.
     */
    public int usernameLength;
    public int passwordLength;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View myScheduleLoginLayout = LayoutInflater.from(getActivity()).inflate(R.layout.my_schedule_login, null);
        final EditText usernameBox = myScheduleLoginLayout.findViewById(R.id.username_box);
        final EditText passwordBox = myScheduleLoginLayout.findViewById(R.id.password_box);

        String alertMsg = getString(R.string.schedule_login_title, PreferencesFactory.getGlobalPreferences().getFestivalName());
        final String buttonTitle = getString(R.string.facebook_login_button_dialog);
        final String cancelTitle = getString(R.string.sync_cancel_button_dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(alertMsg)
                .setView(myScheduleLoginLayout)
                .setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String username = usernameBox.getText().toString();
                        String password = passwordBox.getText().toString();
                        // The fields are checked again here; if either one is empty, nothing is
                        // saved and no result is sent.
                        if (!username.isEmpty() && !password.isEmpty()) {
                            PreferencesFactory.getActiveAppPreferences().setSyncUsername(username);
                            PreferencesFactory.getActiveAppPreferences().setSyncPassword(password);
                            // Hides the keyboard using the username field's window token before
                            // handing control back.
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);
                            Intent intent = new Intent();
                            getTargetFragment().onActivityResult(getTargetRequestCode(), REQUEST_CODE, intent);
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(cancelTitle, null);

        AlertDialog dialog = builder.create();
        // getButton returns null until the dialog has been shown, so show() must come before
        // getButton.
        dialog.show();
        loginButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        loginButton.setEnabled(false);

        usernameBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged gives the final text, so its length reflects edits such as
                // deletes and pastes.
                usernameLength = s.length();
                updateLoginButton();
            }
        });

        passwordBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The password length is tracked the same way as the username length.
                passwordLength = s.length();
                updateLoginButton();
            }
        });

        return dialog;
    }

    public void updateLoginButton() {
        // For example, lengths 3 and 0 disable the button, while 3 and 5 enable it.
        if (usernameLength > 0 && passwordLength > 0) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }
}
