/*
 * Drives the look of the year field of the date-of-birth form as focus moves, consulting the
 * fragment's yearValid flag and a caller-owned GradientDrawable outline. Focus gained forces the
 * soft keyboard, styles the input, shows the label, sets the main-color stroke and calls
 * fragment.release(); focus lost hides the label and, depending on validity, recolours the text or
 * puts back the hint. Whichever branch runs, updateContinueButton follows so the submit button
 * matches the field.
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

public final class YearFocusListener implements View.OnFocusChangeListener {
    public final PelneFenLandingFragment fragment;
    public final InputMethodManager inputMethodManager;
    public final EditText yearField;
    public final FestTextView yearLabel;
    public final GradientDrawable strokeDrawable;
    public final FestButton submitButton;

    public YearFocusListener(PelneFenLandingFragment fragment, InputMethodManager inputMethodManager,
                             EditText yearField, FestTextView yearLabel, GradientDrawable strokeDrawable,
                             FestButton submitButton) {
        this.fragment = fragment;
        this.inputMethodManager = inputMethodManager;
        this.yearField = yearField;
        this.yearLabel = yearLabel;
        this.strokeDrawable = strokeDrawable;
        this.submitButton = submitButton;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(yearField, InputMethodManager.SHOW_FORCED);
            fragment.styleInputText(yearField);
            yearLabel.setVisibility(View.VISIBLE);
            strokeDrawable.setStroke(7, fragment.getResources().getColor(R.color.main_fest_color));
            fragment.release();
        } else if (yearField.getText() != null && fragment.yearValid) {
            yearField.setTextColor(fragment.getResources().getColor(R.color.main_fest_color));
            yearLabel.setVisibility(View.GONE);
        } else {
            yearField.setHint(fragment.getString(R.string.age_gate_year));
            yearLabel.setVisibility(View.GONE);
            // Only an invalid year turns the outline age_gate_shape_color_u; with yearValid true,
            // this branch means getText() was null and the stroke is untouched.
            if (!fragment.yearValid) {
                strokeDrawable.setStroke(7,
                        fragment.getResources().getColor(R.color.age_gate_shape_color_u));
            }
        }
        fragment.updateContinueButton(submitButton);
    }

}
