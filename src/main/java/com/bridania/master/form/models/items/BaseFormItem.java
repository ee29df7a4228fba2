/*
 * Implements the fields shared by the shown item classes: id, type, name, required flag and width.
 * Item subclasses extend it with their own JSON fields.
 */
package com.bridania.master.form.models.items;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class BaseFormItem implements FormItem {
    /**
     * Gson sets only the fields whose keys appear in the JSON, so an item without a Width key
     * keeps 100.
     */
    private static final int DEFAULT_WIDTH = 100;

    @SerializedName("ItemId")
    public String itemId;
    @SerializedName("Type")
    public FormItemType type;
    @SerializedName("Name")
    public String name;
    /**
     * The views add an asterisk to the labels of required items, and only required items are
     * checked by their validation.
     */
    @SerializedName("Required")
    public boolean required;
    /**
     * The views use a positive width as a layout weight and leave the inflated layout unchanged
     * when the width is 0 or less.
     */
    @SerializedName("Width")
    public int width = DEFAULT_WIDTH;

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public FormItemType getType() {
        return type;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
