/*
 * Describes a single-choice item by its option strings, its label and its placeholder.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingleSelection extends BaseFormItem {

    /**
     * SingleSelectionView inserts the placeholder at index 0 of this very list each time it builds
     * a view, so the list must support add. After each build it holds one more entry.
     */
    @SerializedName("Options")
    public List<String> options;
    @SerializedName("LabelText")
    public String labelText;
    @SerializedName("Placeholder")
    public String placeholder;

    public String getLabelText() {
        return labelText;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }

    public void setOptions(List<String> options) {
        this.options = options;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }
}
