/*
 * Holds one terms entry: a plain text, a link label, the URL that label opens, and the item id and
 * type that other form parts also have. Each field maps to its capitalised JSON key.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class TermsAndConditions {

    @SerializedName("ItemId")
    public String itemId;
    @SerializedName("Type")
    public FormItemType type;
    @SerializedName("Text")
    public String text;
    @SerializedName("LinkText")
    public String linkText;
    /**
     * TermsAndConditionsView passes this unchanged to WebActivity when the link is tapped, with
     * linkText as the page title.
     */
    @SerializedName("Url")
    public String url;

    public String getItemId() {
        return itemId;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getText() {
        return text;
    }

    public FormItemType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLinkText(String linkText) {
        this.linkText = linkText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
