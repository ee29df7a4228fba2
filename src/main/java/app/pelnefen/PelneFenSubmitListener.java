/*
 * Handles a tap on the submit button of the date-of-birth form: it joins the three fields into a
 * day-month-year string, checks it strictly as a calendar date, computes an age and picks UNDER_13
 * or OVER_13. A valid date with network access either logs in through CitizenManager, with a
 * PelneFenLoginListener that gets the age group, progress bar and button, or calls
 * fragment.reset() at once when a token already exists. Invalid dates and missing network hide the
 * progress bar, re-enable the button and show a dialog.
 */
package app.pelnefen;

import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.permissions.PelneFenLandingFragment;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class PelneFenSubmitListener implements View.OnClickListener {

    public final PelneFenLandingFragment fragment;
    public final ProgressBar progressBar;
    public final EditText dayField, monthField, yearField;
    public final FestButton submitButton;
    public final InputMethodManager inputMethodManager;

    public PelneFenSubmitListener(PelneFenLandingFragment fragment, ProgressBar progressBar,
                                 EditText dayField, EditText monthField,
                                 EditText yearField, FestButton submitButton,
                                 InputMethodManager inputMethodManager) {
        this.fragment = fragment;
        this.progressBar = progressBar;
        this.dayField = dayField;
        this.monthField = monthField;
        this.yearField = yearField;
        this.submitButton = submitButton;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final void onClick(View v) {
        progressBar.setVisibility(View.VISIBLE);
        // Example: day 5, month 3, year 2001 gives "5-3-2001".
        String date = dayField.getText().toString() + "-" + monthField.getText().toString() + "-" + yearField.getText().toString();
        boolean isValidDate = false;
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            // Non-lenient parsing rejects out-of-range fields, so "31-2-2001" throws
            // ParseException instead of rolling over into March.
            dateFormat.setLenient(false);
            dateFormat.parse(date);
            isValidDate = true;
        } catch (ParseException e) {
            // not a real calendar date
        }
        // Runs before the validity check, so a blank or non-numeric field marks the date
        // invalid here and the dialog is shown.
        int age = 0;
        try {
            // Argument order is month, day, then year.
            age = Utils.calculateAge(
                    Integer.valueOf(monthField.getText().toString()),
                    Integer.valueOf(dayField.getText().toString()),
                    Integer.valueOf(yearField.getText().toString()));
        } catch (NumberFormatException e) {
            isValidDate = false;
        }
        String ageGroup;

        // The group is read only on the login path, which a NumberFormatException rules out, so
        // the default age 0 never reaches it; exactly 13 gives OVER_13.
        if (age < 13) {
            ageGroup = "UNDER_13";
        } else {
            ageGroup = "OVER_13";
        }

        if (isValidDate) {
            if (Utils.hasNetwork(fragment.getContext())) {
                // Blocks repeat taps while login runs; a failed login makes it clickable again.
                submitButton.setClickable(false);

                // Without a stored user token a login starts and its listener ends in reset() or
                // the error dialog; with a token, reset() runs directly.
                if (CitizenManager.getUserToken() == null) {
                    CitizenManager.loginIfNeeded(new PelneFenLoginListener(fragment, ageGroup, progressBar, inputMethodManager, submitButton));
                } else {
                    fragment.reset();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                submitButton.setClickable(true);
                fragment.showErrorDialog();
            }
        } else {
            progressBar.setVisibility(View.GONE);
            submitButton.setClickable(true);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getContext());
            dialogBuilder.setTitle(fragment.getResources().getString(R.string.age_gate_error))
                    .setMessage(fragment.getResources().getString(R.string.age_gate_incorrect_date))
                    .setPositiveButton(fragment.getResources().getString(R.string.camera_ok), null);
            AlertDialog alert = dialogBuilder.create();
            alert.show();
        }

    }
}
