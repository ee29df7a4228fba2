/*
 * Adds a label, a placeholder, an optional validation regex and a line count to the base item.
 * EditLineTextView reads these to build and check a text field.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

public class EditLineText extends BaseFormItem {

    @SerializedName("LabelText")
    public String labelText;
    @SerializedName("Placeholder")
    public String placeholder;
    /**
     * The view uses matches(), so the regex must cover the whole answer. It applies only to
     * required items, and null means no pattern check.
     */
    @SerializedName("ValidationRegex")
    public String validationRegex;
    /**
     * Defaults to 1 when Lines is absent. The view turns off single-line mode only when this is
     * above 1.
     */
    @SerializedName("Lines")
    public int lines = 1;

    public String getLabelText() {
        return labelText;
    }

    public int getLines() {
        return lines;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getValidationRegex() {
        return validationRegex;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setValidationRegex(String validationRegex) {
        this.validationRegex = validationRegex;
    }
}
