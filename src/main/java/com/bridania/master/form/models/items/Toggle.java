/*
 * Describes an on/off item by its caption and its starting state, which ToggleView applies when it
 * builds the switch. DefaultValue is false when the key is absent.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

public class Toggle extends BaseFormItem {

    @SerializedName("Text")
    public String text;
    @SerializedName("DefaultValue")
    public boolean defaultValue;

    public String getText() {
        return text;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setText(String text) {
        this.text = text;
    }
}
