/*
 * Describes the form's submit button by an item id, a FormItemType and its label text, each read
 * from the capitalised JSON key in its @SerializedName.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class SubmitButton {

    @SerializedName("ItemId")
    public String itemId;
    @SerializedName("Type")
    public FormItemType type;
    /**
     * The label shown on the button.
     */
    @SerializedName("Text")
    public String text;

    public String getItemId() {
        return itemId;
    }

    public String getText() {
        return text;
    }

    public FormItemType getType() {
        return type;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }
}
