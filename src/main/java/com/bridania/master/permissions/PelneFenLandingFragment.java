/*
 * Collects a birth date in three text boxes, for month, day and year, and enables the continue
 * button only when all three hold valid values. Each box has a PelneFenValidator that recomputes
 * that box's public valid flag on every text change, restyles the box, and moves focus onward once
 * the entry is complete. Each validator then calls updateContinueButton, which sets the button's
 * clickability and tint from the three flags. The focus listeners and the submit listener get this
 * fragment and its views, and can call styleInputText, showErrorDialog, release and reset. reset
 * marks the gate as complete and starts onboarding.
 */
package com.bridania.master.permissions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;

import app.pelnefen.PelneFenSubmitListener;
import app.pelnefen.DayFocusListener;
import app.pelnefen.MonthFocusListener;
import app.pelnefen.YearFocusListener;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Calendar;

public class PelneFenLandingFragment extends BaseFragment {

    /**
     * Public constant that this class never reads.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Created in onViewCreated and disposed in onDestroy; this class itself adds nothing to it.
     */
    public CompositeDisposable disposables;
    /**
     * Public so the focus and submit listeners in app.pelnefen can read or reset them; each
     * validator recomputes its own flag on every text change.
     */
    public boolean monthValid = false;
    public boolean dayValid = false;
    public boolean yearValid = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle saved) {
        return inflater.inflate(R.layout.age_gate_landing_layout, container, false);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();

        // Each box background must be a GradientDrawable, or the cast throws. The validators
        // change its stroke in place, so the change shows on the box directly.
        final GradientDrawable monthBackground = (GradientDrawable) ((ImageView) view.findViewById(R.id.month_input_background)).getBackground();
        final GradientDrawable dayBackground = (GradientDrawable) ((ImageView) view.findViewById(R.id.day_input_background)).getBackground();
        final GradientDrawable yearBackground = (GradientDrawable) ((ImageView) view.findViewById(R.id.year_input_background)).getBackground();
        final EditText monthBox = (EditText) view.findViewById(R.id.month_input_box_text_view);
        final EditText dayBox = (EditText) view.findViewById(R.id.day_input_box_text_view);
        final EditText yearBox = (EditText) view.findViewById(R.id.year_input_box_text_view);

        // sets the initial text size of the input boxes
        monthBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        dayBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        yearBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        final FestTextView monthTextBottom = (FestTextView) view.findViewById(R.id.month_input_box_bottom);
        final FestTextView dayTextBottom = (FestTextView) view.findViewById(R.id.day_input_box_bottom);
        final FestTextView yearTextBottom = (FestTextView) view.findViewById(R.id.year_input_box_bottom);
        // A separate EditText that takes focus after a complete year, so none of the date boxes
        // stays focused.
        final EditText focusSpace = (EditText) view.findViewById(R.id.focus_space);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        final FestButton continueButton = (FestButton) view.findViewById(R.id.age_gate_continue);
        // Starts disabled with the lighter tint, matching the invalid branch of
        // updateContinueButton.
        continueButton.setClickable(false);
        continueButton.setBackgroundTintList(ColorStateList.valueOf(Utils.colorLighter(getResources().getColor(R.color.main_fest_color), 0.50f)));

        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS); // requests keyboard

        // Empty text leaves intValue at 0, which fails the range check. "7" parses to 7, which is
        // in range, but its length is 1, so the flag stays false. "07" passes: the text and stroke
        // turn the main color and focus moves to the day box. "13" has two digits but fails the 1
        // to 12 range.
        final PelneFenValidator monthValidator = new PelneFenValidator(monthBox) {
            @Override
            public void validate(TextView textView, String value) {
                // The flag is cleared first, so an edit that breaks a valid value, such as
                // deleting a digit, is reflected before the button is updated.
                monthValid = false;
                int intValue = 0;
                if (!value.equals("")) {
                    intValue = Integer.valueOf(value);
                    monthBox.setTextColor(getResources().getColor(R.color.black));
                    monthBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    monthBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                // Non-short-circuit & on booleans evaluates both sides and gives the same result
                // as && here.
                final boolean isValid = (intValue > 0 & intValue <= 12);
                if (isValid && value.length() == 2) {
                    monthBox.setTextColor(getResources().getColor(R.color.main_fest_color));
                    monthBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
                    monthValid = true;
                    dayBox.requestFocus();
                }
                // Called after every change, valid or not, so the button always reflects the
                // latest state of all three flags.
                updateContinueButton(continueButton);
            }
        };
        monthBox.addTextChangedListener(monthValidator);
        monthBox.setOnFocusChangeListener(new MonthFocusListener(this, imm, monthBox, monthTextBottom, monthBackground, continueButton));

        // Same pattern with a range of 1 to 31 and two digits, so "09" or "31" passes. The month
        // is not consulted, so "31" is accepted with any month.
        final PelneFenValidator dayValidator = new PelneFenValidator(dayBox) {
            @Override
            public void validate(TextView textView, String value) {
                dayValid = false;
                int intValue = 0;
                if (!value.equals("")) {
                    intValue = Integer.valueOf(value);
                    dayBox.setTextColor(getResources().getColor(R.color.black));
                    dayBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    dayBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                final boolean isValid = (intValue > 0 & intValue <= 31);
                if (isValid && value.length() == 2) {
                    dayBox.setTextColor(getResources().getColor(R.color.main_fest_color));
                    dayBackground.setStroke(6, getResources().getColor(R.color.main_fest_color));
                    dayValid = true;
                    yearBox.requestFocus();
                }
                updateContinueButton(continueButton);
            }
        };
        dayBox.addTextChangedListener(dayValidator);
        dayBox.setOnFocusChangeListener(new DayFocusListener(this, imm, dayBox, dayTextBottom, dayBackground, continueButton));

        // The year needs four digits between 1900 and the current calendar year, read again at
        // each change. "1899" fails, "1990" passes, and a pass moves focus to focusSpace.
        final PelneFenValidator yearValidator = new PelneFenValidator(yearBox) {
            @Override
            public void validate(TextView textView, String value) {
                yearValid = false;
                int intValue = 0;
                if (!value.equals("")) {
                    intValue = Integer.valueOf(value);
                    yearBox.setTextColor(getResources().getColor(R.color.black));
                    yearBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                } else {
                    yearBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                final boolean isValid = (intValue >= 1900 & intValue <= Calendar.getInstance().get(Calendar.YEAR));
                if (isValid && value.length() == 4) {
                    yearBox.setTextColor(getResources().getColor(R.color.main_fest_color));
                    yearBackground.setStroke(7, getResources().getColor(R.color.main_fest_color));
                    yearValid = true;
                    focusSpace.requestFocus();
                    // Made clickable here, but updateContinueButton on the next line recomputes
                    // clickability from all three flags and overrides this.
                    continueButton.setClickable(true);
                }
                updateContinueButton(continueButton);
            }
        };
        yearBox.addTextChangedListener(yearValidator);
        yearBox.setOnFocusChangeListener(new YearFocusListener(this, imm, yearBox, yearTextBottom, yearBackground, continueButton));

        // The submit listener gets the three boxes, the progress bar, the button and the keyboard
        // manager, plus this fragment to call back into.
        continueButton.setOnClickListener(new PelneFenSubmitListener(this, progressBar, dayBox, monthBox, yearBox, continueButton, imm));
    }

    /**
     * The button is enabled only when all three flags are true. Otherwise it is not clickable and
     * is tinted with the main color lightened by 0.50f.
     */
    public final void updateContinueButton(FestButton continueButton) {
        if (monthValid && dayValid && yearValid) {
            continueButton.setClickable(true);
            continueButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.main_fest_color)));
        } else {
            continueButton.setClickable(false);
            continueButton.setBackgroundTintList(ColorStateList.valueOf(Utils.colorLighter(getResources().getColor(R.color.main_fest_color), 0.50f)));
        }

    }

    // styles the input text
    public final void styleInputText(final EditText editText) {
        // Replaces the hint with a single space, sets the activated and pressed states, shows the
        // cursor and makes the text black.
        editText.setHint(" ");
        editText.setActivated(true);
        editText.setPressed(true);
        editText.setCursorVisible(true);
        editText.setTextColor(getResources().getColor(R.color.black));
    }

    public final void showErrorDialog() {
        // Uses getContext(), so the fragment must be attached when this runs. The OK button has a
        // null listener, so it only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        String errorMessage = getResources().getString(R.string.age_gate_error);
        String tryAgain = getResources().getString(R.string.age_gate_try_again);
        String ok = getResources().getString(R.string.camera_ok);
        builder.setTitle(errorMessage).setMessage(tryAgain).setPositiveButton(ok, null);
        builder.show();
    }

    /**
     * A box taken up again after a failed attempt drops the spinner that attempt left showing.
     */
    public final void release() {
        // getView() is null once the view is gone, so a late call does nothing instead of
        // throwing.
        if (getView() != null) {
            getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }

    /**
     * The date of birth is accepted: the age gate is complete and onboarding follows.
     */
    public final void reset() {
        // The completion flag is written before onboarding starts and before this activity
        // finishes. getActivity() is used twice more, so this must run while the fragment is
        // attached.
        PreferencesFactory.getGlobalPreferences().setPelneFenComplete(true);
        startActivity(new Intent(getActivity(), LaunchManager.getOnboardingClass(getActivity())));
        getActivity().finish();
    }

}
