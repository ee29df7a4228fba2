/*
 * Reuses the text item view for numbers. It switches the field to number input and replaces the
 * check with one that parses the answer as a long, applies the item's range and then its regex.
 * The cast assumes the item is a SingleLineNumeric.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;

import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.models.items.SingleLineNumeric;

import java.util.regex.Pattern;

public class SingleLineNumericView extends EditLineTextView {

    public SingleLineNumericView(Context context, FormItem item) {
        super(context, item);
    }

    /**
     * As in the text view, an optional item returns true without parsing, so any text passes.
     */
    public boolean isValid(String response) {
        SingleLineNumeric item = (SingleLineNumeric) getFormItem();
        if (getFormItem().isRequired()) {
            if (response.isEmpty()) {
                return false;
            }
            // check whether number can be parsed
            try {
                // Parsing fails for decimals, spaces or values beyond the long range such as
                // 9223372036854775808, and the answer is then invalid.
                Long.parseLong(response);
            } catch (Exception e) {
                return false;
            }
            // check whether number is within range
            boolean validNumber = false;
            try {
                // With a maximum of 0, any long passes, because an unset maximum turns the range
                // check off.
                if (item.getMaximum() == 0) {
                    validNumber = true;
                } else {
                    // maximum and minimum values are set in form
                    long responseNum = Long.parseLong(response);
                    // The range is inclusive: with minimum 10 and maximum 20, both 10 and 20 pass,
                    // while 9 and 21 fail. With minimum 5 and maximum 0, the range is skipped and
                    // -3 passes.
                    if (responseNum > item.getMaximum()) {
                        validNumber = false;
                    } else if (responseNum < item.getMinimum()) {
                        validNumber = false;
                    } else {
                        validNumber = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                validNumber = false;
            }
            if (!validNumber) {
                return false;
            } else {
                // number is valid, check regex
                String regex = item.getValidationRegex();
                // The regex is checked only after parsing and range checks pass, and it must match
                // the whole string.
                if (regex != null) {
                    return Pattern.compile(regex).matcher(response).matches();
                } else {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * getView calls this in place of the text version, so the field asks for number input.
     */
    public void setInputType() {
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
