/*
 * Applies focus styling to the month field of the date-of-birth form, using the fragment's
 * monthValid flag and a GradientDrawable outline handed in by the caller. On focus it forces the
 * soft keyboard, styles the text, shows the label, paints a width-7 stroke in the main color and
 * calls fragment.release(); on blur the label is hidden and either the text is recoloured or the
 * hint restored. updateContinueButton runs after every branch so the submit button reflects the
 * new state.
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

public final class MonthFocusListener implements View.OnFocusChangeListener {
    public final PelneFenLandingFragment fragment;
    public final InputMethodManager inputMethodManager;
    public final EditText monthField;
    public final FestTextView monthLabel;
    public final GradientDrawable strokeDrawable;
    public final FestButton submitButton;

    public MonthFocusListener(PelneFenLandingFragment fragment, InputMethodManager inputMethodManager,
                              EditText monthField, FestTextView monthLabel, GradientDrawable strokeDrawable,
                              FestButton submitButton) {
        this.fragment = fragment;
        this.inputMethodManager = inputMethodManager;
        this.monthField = monthField;
        this.monthLabel = monthLabel;
        this.strokeDrawable = strokeDrawable;
        this.submitButton = submitButton;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            inputMethodManager.showSoftInput(monthField, InputMethodManager.SHOW_FORCED);
            fragment.styleInputText(monthField);
            monthLabel.setVisibility(View.VISIBLE);
            strokeDrawable.setStroke(7, fragment.getResources().getColor(R.color.main_fest_color));
            fragment.release();
        } else if (monthField.getText() != null && fragment.monthValid) {
                monthField.setTextColor(fragment.getResources().getColor(R.color.main_fest_color));
                monthLabel.setVisibility(View.GONE);
        } else {
            monthField.setHint(fragment.getString(R.string.age_gate_month));
            monthLabel.setVisibility(View.GONE);
            // Only an invalid month switches the outline to age_gate_shape_color_u; reaching here
            // with monthValid true means getText() was null, and the stroke is left unchanged.
            if (!fragment.monthValid) {
                strokeDrawable.setStroke(7,
                        fragment.getResources().getColor(R.color.age_gate_shape_color_u));
            }
        }
        fragment.updateContinueButton(submitButton);
    }

}
