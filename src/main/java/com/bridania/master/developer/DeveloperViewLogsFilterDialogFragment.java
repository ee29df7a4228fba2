/*
 * Dialog that narrows the presence-log list by rule id, rule name, rule type or a time range, and
 * writes the result straight into the adapter of the logs fragment that opened it. onCreate takes
 * that adapter from the target fragment, and onViewCreated binds the inputs and registers the
 * click ids. onClick keeps the four filter radio buttons mutually exclusive by hand and sends the
 * filter button to onClickFilterLogs. For the time filter, getEnteredStartDate and
 * getEnteredEndDate turn the typed hour, minute and MM/dd/yyyy fields into epoch milliseconds or a
 * negative code from -1 to -7. onClickFilterLogs maps each of those codes to its own toast.
 */
package com.bridania.master.developer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeveloperViewLogsFilterDialogFragment extends BaseDialogFragment {

    /**
     * Set from the target DeveloperViewLogsFragment in onCreate; filtering does nothing while it
     * is null.
     */
    public PresenceLogsRecyclerViewAdapter presenceLogsAdapter;

    /**
     * Bound in onViewCreated; the getEntered methods and onClickFilterLogs read these views
     * directly, so they must not run before the view exists.
     */
    public EditText ruleIdEditText, ruleNameEditText;
    public EditText ruleStartHourEditText, ruleStartMinuteEditText, ruleStartDateEditText;
    public EditText ruleEndHourEditText, ruleEndMinuteEditText, ruleEndDateEditText;
    public RadioButton ruleIdRadioButton, ruleNameRadioButton;
    public RadioButton ruleTimeRadioButton, ruleTypeRadioButton;
    public RadioButton beaconTypeRadioButton, geofenceTypeRadioButton;

    public String TAG = DeveloperViewLogsFilterDialogFragment.class.getSimpleName();

    // Returns the entered end time in milliseconds, or a negative error code (-1 to -7)
    public long getEnteredEndDate() {

        // The pattern matches the string assembled at the end: hour-minute-month/day/year, for
        // example "18-30-03/14/2020".
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());
        String enteredEndHour = ruleEndHourEditText.getText().toString();
        String enteredEndMinute = ruleEndMinuteEditText.getText().toString();
        String enteredEndDate = ruleEndDateEditText.getText().toString();
        // Holds the two-digit end hour once validated; the minute and date reuse their own input
        // variables.
        String parsedTime = null;

        // The regex "" matches only an empty string, so this is an emptiness test; an empty end
        // hour means the last hour of the day.
        if (enteredEndHour.matches("")) {
            parsedTime = "23";
        }
        else {
            if (!isInteger(enteredEndHour ))
                return -1;
            else {
                // A single digit is zero-padded and skips the range check, because 0 to 9 is
                // always a valid hour. Longer input is range-checked: "7" becomes "07", while "24"
                // returns -2.
                if (enteredEndHour.length() == 1) {
                    parsedTime = "0" + enteredEndHour;
                }
                else if ((Integer.valueOf(enteredEndHour) < 0) || (Integer.valueOf(enteredEndHour) > 23)) {
                    return -2;
                }
                else {
                    parsedTime = enteredEndHour;
                }
            }
        }
        if (enteredEndMinute.matches("")) {
            // An empty minute depends on the hour. With the hour also empty it becomes 59, giving
            // 23:59, the end of the day. With an hour typed it becomes 00, so hour "18" alone
            // means 18:00.
            if (enteredEndHour.matches("")) {
                enteredEndMinute = "59";
            }
            else {
                enteredEndMinute = "00";
            }
        }
        else {
            if (!isInteger(enteredEndMinute ))
                return -1;
            else {
                // Same padding rule as the hour: "5" becomes "05", and "60" returns -3.
                if (enteredEndMinute.length() == 1) {
                    enteredEndMinute = "0" + enteredEndMinute;
                }
                else if ((Integer.valueOf(enteredEndMinute) < 0) || (Integer.valueOf(enteredEndMinute) > 59)) {
                    return -3;
                }
            }
        }

        if (enteredEndDate.matches("")) {
            //set enteredEndDate to todays date
            enteredEndDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(TimeUtils.getCurrentDate());
        }
        else {

            // Only exactly ten characters pass. Month, day and year are read from the fixed
            // positions 0-2, 3-5 and 6-10, so "3/14/2020" returns -4 and "03/14/2020" goes on.
            if (enteredEndDate.length() != 10)
                return -4;

            else if (!isInteger(enteredEndDate.substring(0,2)) ||
                    !isInteger(enteredEndDate.substring(3,5)) || !isInteger(enteredEndDate.substring(6,10)))
                return -1;
            else {
                String enteredEndDateMonth = enteredEndDate.substring(0,2);
                String enteredEndDateDay = enteredEndDate.substring(3,5);
                String enteredEndDateYear = enteredEndDate.substring(6,10);
                // Month, day and year are checked in that order, so the first failing part decides
                // the code. The day is checked against 31 for every month.
                if ((Integer.valueOf(enteredEndDateMonth) < 1) || (Integer.valueOf(enteredEndDateMonth) > 12))
                    return -5;
                if ((Integer.valueOf(enteredEndDateDay) < 1) || (Integer.valueOf(enteredEndDateDay) > 31))
                    return -6;
                // Years 2016 to 2099 give large positive millisecond values, which cannot collide
                // with the negative codes.
                if ((Integer.valueOf(enteredEndDateYear) < 2016) || (Integer.valueOf(enteredEndDateYear) > 2099))
                    return -7;
            }
        }

        String endDate = parsedTime + "-" + enteredEndMinute + "-" + enteredEndDate;

        Date endDateTime;
        try {
            // The separators at positions 2 and 5 are only enforced here. "03-14-2020" passes
            // every check above but fails to parse, and returns -4, the same code as a bad length.
            endDateTime = sdfDateTime.parse(endDate);
            return endDateTime.getTime();

        } catch (Exception e) {
            return -4;
        }

    }

    // Returns the entered start time in milliseconds, or a negative error code (-1 to -7)
    public long getEnteredStartDate() {

        SimpleDateFormat sdfDateTime = new SimpleDateFormat("HH-mm-MM/dd/yyyy", Locale.getDefault());
        String enteredStartHour = ruleStartHourEditText.getText().toString();
        String enteredStartMinute = ruleStartMinuteEditText.getText().toString();
        String enteredStartDate = ruleStartDateEditText.getText().toString();

        // Empty start fields default to the start of today. Hour and minute each default to 00 on
        // their own, so hour "9" with the other fields empty gives "09-00-" plus today's date,
        // which is 09:00 today.
        if (enteredStartHour.matches("")) {
            enteredStartHour = "00";
        }
        else {
            if (!isInteger(enteredStartHour ))
                return -1;
            else {
                // Single digits are padded without a range check; two or more digits must fall
                // within 0-23, otherwise the method returns -2.
                if (enteredStartHour.length() == 1) {
                    enteredStartHour = "0" + enteredStartHour;
                }
                else if ((Integer.valueOf(enteredStartHour) < 0) || (Integer.valueOf(enteredStartHour) > 23)) {
                    return -2;
                }
            }
        }
        if (enteredStartMinute.matches("")) {
            enteredStartMinute = "00";
        }
        else {
            if (!isInteger(enteredStartMinute ))
                return -1;
            else {
                // Minutes follow the same rule, with -3 for values outside 0-59.
                if (enteredStartMinute.length() == 1) {
                    enteredStartMinute = "0" + enteredStartMinute;
                }
                else if ((Integer.valueOf(enteredStartMinute) < 0) || (Integer.valueOf(enteredStartMinute) > 59)) {
                    return -3;
                }
            }
        }

        if (enteredStartDate.matches("")) {
            //set enteredStartDate to todays date
            enteredStartDate = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(TimeUtils.getCurrentDate());
        }
        else {

            // Date validation mirrors getEnteredEndDate: length 10, numeric fixed-position parts,
            // then month, day and year ranges giving -5, -6 and -7.
            if (enteredStartDate.length() != 10)
                return -4;

            else if (!isInteger(enteredStartDate.substring(0,2)) ||
                    !isInteger(enteredStartDate.substring(3,5)) || !isInteger(enteredStartDate.substring(6,10)))
                return -1;
            else {
                String enteredStartDateMonth = enteredStartDate.substring(0,2);
                String enteredStartDateDay = enteredStartDate.substring(3,5);
                String enteredStartDateYear = enteredStartDate.substring(6,10);
                if ((Integer.valueOf(enteredStartDateMonth) < 1) || (Integer.valueOf(enteredStartDateMonth) > 12))
                    return -5;
                if ((Integer.valueOf(enteredStartDateDay) < 1) || (Integer.valueOf(enteredStartDateDay) > 31))
                    return -6;
                if ((Integer.valueOf(enteredStartDateYear) < 2016) || (Integer.valueOf(enteredStartDateYear) > 2099))
                    return -7;
            }
        }

        String startDate = enteredStartHour + "-" + enteredStartMinute + "-" + enteredStartDate;

        Date startDateTime;
        try {
            startDateTime = sdfDateTime.parse(startDate);
            return startDateTime.getTime();

        } catch (Exception e) {
            // Parse failures, such as wrong separators, also map to -4 here.
            return -4;
        }
    }

    /**
     * True only when parseInt accepts the whole string as an int. "", "12a", "1.5" and values
     * beyond the int range all give false. Used for hour and minute fields, date substrings and
     * the rule id.
     */
    public boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        } catch(NullPointerException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    @Override
    public void onClick(View v) {

        // The four filter radio buttons are registered one by one, so each click here unchecks the
        // other three to keep at most one filter selected. The beacon and geofence buttons are not
        // handled here.
        int id = v.getId();

        if (id == R.id.filter_logs_btn) {
            onClickFilterLogs();
        }
        else if (id == R.id.rule_id_radio_button) {
            ruleNameRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);
        }
        else if (id == R.id.rule_name_radio_button) {
            ruleIdRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
            ruleTypeRadioButton.setChecked(false);
        }
        else if (id == R.id.rule_time_radio_button) {
            ruleTypeRadioButton.setChecked(false);
            ruleIdRadioButton.setChecked(false);
            ruleNameRadioButton.setChecked(false);
        }
        else if (id == R.id.rule_type_radio_button) {
            ruleNameRadioButton.setChecked(false);
            ruleIdRadioButton.setChecked(false);
            ruleTimeRadioButton.setChecked(false);
        }
        else if (id == R.id.logs_filter_dialog_fragment_container) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        else
            super.onClick(v);
    }

    public void onClickFilterLogs() {
        // Starts empty and is replaced by whichever query runs; it is passed to the adapter even
        // when a query finds nothing.
        List<RecordedRuleObject> filteredRecordedRules = new ArrayList<>();
        if (presenceLogsAdapter != null) {

            // Only the first checked filter runs, in the order id, name, type, time. A successful
            // query always replaces the adapter data and dismisses the dialog, and an empty result
            // also shows the no-logs toast. Input errors only toast, leaving the dialog open for
            // correction.
            if (ruleIdRadioButton.isChecked()) {
                if (ruleIdEditText.getText() != null) {

                    // The whole field must parse as a single int, so an empty field, or text
                    // holding several ids, shows the integers toast instead of querying.
                    if (isInteger(ruleIdEditText.getText().toString())) {
                        filteredRecordedRules = RecordedRuleObjectDao.getRulesForRuleIds(Utils.convertStringToLongArray(ruleIdEditText.getText().toString()));

                        if (filteredRecordedRules.size() > 0) {
                            presenceLogsAdapter.updateData(filteredRecordedRules);
                            this.dismiss();
                        }
                        else {
                            presenceLogsAdapter.updateData(filteredRecordedRules);
                            Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                            this.dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.use_integers_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (ruleNameRadioButton.isChecked()) {
                if (ruleNameEditText.getText() != null) {
                    // The name is passed exactly as typed, including an empty string.
                    filteredRecordedRules = RecordedRuleObjectDao.getRulesForName(ruleNameEditText.getText().toString());

                    if (filteredRecordedRules.size() > 0) {
                        presenceLogsAdapter.updateData(filteredRecordedRules);
                        this.dismiss();
                    } else {
                        presenceLogsAdapter.updateData(filteredRecordedRules);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                        this.dismiss();
                    }
                }
            }

            else if (ruleTypeRadioButton.isChecked()) {
                // The type filter needs one of the two type buttons; with neither checked it only
                // toasts.
                if (!beaconTypeRadioButton.isChecked() && !geofenceTypeRadioButton.isChecked()) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.no_filter_item_checked, Toast.LENGTH_SHORT).show();
                }
                else {
                    // If both type buttons are checked, beacon takes precedence and geofence is
                    // ignored.
                    if (beaconTypeRadioButton.isChecked()) {
                        filteredRecordedRules = RecordedRuleObjectDao.getRulesForType(RecordedRuleObject.Type.beacon);
                        if (filteredRecordedRules.size() > 0) {
                            presenceLogsAdapter.updateData(filteredRecordedRules);
                            this.dismiss();
                        } else {
                            presenceLogsAdapter.updateData(filteredRecordedRules);
                            Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                            this.dismiss();
                        }
                    }
                    else {
                        filteredRecordedRules = RecordedRuleObjectDao.getRulesForType(RecordedRuleObject.Type.geo);
                        if (filteredRecordedRules.size() > 0) {
                            presenceLogsAdapter.updateData(filteredRecordedRules);
                            this.dismiss();
                        } else {
                            presenceLogsAdapter.updateData(filteredRecordedRules);
                            Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                            this.dismiss();
                        }
                    }
                }
            }

            else if (ruleTimeRadioButton.isChecked()) {
                // Both dates are computed before any check, so an error in either one blocks the
                // query.
                long startDateTimestamp = getEnteredStartDate();
                long endDateTimestamp = getEnteredEndDate();
                // Codes are tested in numeric order, so when start and end fail differently the
                // lower code wins. For example, start -3 with end -1 shows the integers toast.
                if (startDateTimestamp == -1 || endDateTimestamp == -1) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_integers_toast, Toast.LENGTH_SHORT).show();
                }
                else if (startDateTimestamp == -2 || endDateTimestamp == -2) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_24_hour_toast, Toast.LENGTH_SHORT).show();
                }
                else if (startDateTimestamp == -3 || endDateTimestamp == -3) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_60_minutes_toast, Toast.LENGTH_SHORT).show();
                }
                else if (startDateTimestamp == -4 || endDateTimestamp == -4) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_date_format_toast, Toast.LENGTH_SHORT).show();
                }
                else if (startDateTimestamp == -5 || endDateTimestamp == -5) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_12_months_toast, Toast.LENGTH_SHORT).show();
                }
                else if (startDateTimestamp == -6 || endDateTimestamp == -6) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_31_days_toast, Toast.LENGTH_SHORT).show();
                }
                else if (startDateTimestamp == -7 || endDateTimestamp == -7) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.use_relevant_year_toast, Toast.LENGTH_SHORT).show();
                }
                else {

                    // Milliseconds are truncated to whole seconds for the query, so 1584144000000
                    // becomes 1584144000. The order of start and end is not compared here.
                    filteredRecordedRules = RecordedRuleObjectDao.getRulesBetweenTimestamps(startDateTimestamp/1000, endDateTimestamp/1000);

                    if (filteredRecordedRules.size() > 0) {
                        presenceLogsAdapter.updateData(filteredRecordedRules);
                        this.dismiss();
                    } else {
                        presenceLogsAdapter.updateData(filteredRecordedRules);
                        Toast.makeText(getActivity().getApplicationContext(), R.string.no_logs_found, Toast.LENGTH_SHORT).show();
                        this.dismiss();
                    }
                }
            }

            else {
                // Reached when none of the four filter radio buttons is checked.
                Toast.makeText(getActivity().getApplicationContext(), R.string.no_filter_item_checked, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must be shown with a DeveloperViewLogsFragment as its target fragment. Any
        // other fragment type makes this cast throw.
        presenceLogsAdapter = ((DeveloperViewLogsFragment) getTargetFragment()).getPresenceLogsRecyclerViewAdapter();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before the dialog gets content, and the content
        // is added after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.developer_view_logs_filter_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        ruleIdRadioButton = v.findViewById(R.id.rule_id_radio_button);
        ruleNameRadioButton = v.findViewById(R.id.rule_name_radio_button);
        ruleTimeRadioButton = v.findViewById(R.id.rule_time_radio_button);
        ruleTypeRadioButton = v.findViewById(R.id.rule_type_radio_button);

        beaconTypeRadioButton = v.findViewById(R.id.beacon_type_radio_button);
        geofenceTypeRadioButton = v.findViewById(R.id.geofence_type_radio_button);

        ruleIdEditText = v.findViewById(R.id.rule_id_edit_text);
        ruleNameEditText = v.findViewById(R.id.rule_name_edit_text);
        ruleStartHourEditText = v.findViewById(R.id.rule_start_hour_edit_text);
        ruleStartMinuteEditText = v.findViewById(R.id.rule_start_minute_edit_text);
        ruleStartDateEditText = v.findViewById(R.id.rule_start_date_edit_text);

        ruleEndHourEditText = v.findViewById(R.id.rule_end_hour_edit_text);
        ruleEndMinuteEditText = v.findViewById(R.id.rule_end_minute_edit_text);
        ruleEndDateEditText = v.findViewById(R.id.rule_end_date_edit_text);

        // Clicks on each registered id come back through onClick above.
        registerForClickListener(R.id.filter_logs_btn);

        registerForClickListener(R.id.rule_id_radio_button);
        registerForClickListener(R.id.rule_name_radio_button);
        registerForClickListener(R.id.rule_time_radio_button);
        registerForClickListener(R.id.rule_type_radio_button);

        // The container is registered so that taps outside the inputs reach onClick and close the
        // keyboard.
        registerForClickListener(R.id.logs_filter_dialog_fragment_container);
    }
}
