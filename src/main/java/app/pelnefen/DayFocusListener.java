/*
 * Restyles the day field of the date-of-birth form on focus changes, reading the fragment's
 * dayValid flag and drawing on a GradientDrawable the caller supplies. Gaining focus forces the
 * soft keyboard open, shows the label, strokes the outline in the main color and calls
 * fragment.release(); losing it hides the label and either recolours the text or resets the hint.
 * Each branch ends in updateContinueButton, so the submit button follows the field.
 */
package app.pelnefen;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.permissions.PelneFenLandingFragment;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;

public final class DayFocusListener implements View.OnFocusChangeListener {
    public final PelneFenLandingFragment fragment;
    public final InputMethodManager inputMethodManager;
    public final EditText dayField;
    public final FestTextView dayLabel;
    public final GradientDrawable strokeDrawable;
    public final FestButton submitButton;

    public DayFocusListener(PelneFenLandingFragment fragment, InputMethodManager inputMethodManager,
                            EditText dayField, FestTextView dayLabel, GradientDrawable strokeDrawable,
                            FestButton submitButton) {
        this.fragment = fragment;
        this.inputMethodManager = inputMethodManager;
        this.dayField = dayField;
        this.dayLabel = dayLabel;
        this.strokeDrawable = strokeDrawable;
        this.submitButton = submitButton;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(dayField, InputMethodManager.SHOW_FORCED);
            fragment.styleInputText(dayField);
            dayLabel.setVisibility(View.VISIBLE);
            strokeDrawable.setStroke(7, fragment.getResources().getColor(R.color.main_fest_color));
            fragment.release();
        } else if (dayField.getText() != null && fragment.dayValid) {
                dayField.setTextColor(fragment.getResources().getColor(R.color.main_fest_color));
                dayLabel.setVisibility(View.GONE);
        } else {
            dayField.setHint(fragment.getString(R.string.age_gate_day));
            dayLabel.setVisibility(View.GONE);
            // Only an invalid day gets the age_gate_shape_color_u stroke; with dayValid true this
            // branch is reached only through null text, and the stroke stays as it was.
            if (!fragment.dayValid) {
                strokeDrawable.setStroke(7,
                        fragment.getResources().getColor(R.color.age_gate_shape_color_u));
            }
        }
        fragment.updateContinueButton(submitButton);
    }

}
