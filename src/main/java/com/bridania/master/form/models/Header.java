/*
 * Carries the data for a form's top banner: a title, a description, header and sponsor image
 * strings, and a sponsor link, plus the item id and type that other form parts also have. Each
 * @SerializedName gives the capitalised JSON key, so a Java field can be renamed without changing
 * the JSON, while editing an annotation changes the key the input must use.
 */
package com.bridania.master.form.models;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("ItemId")
    public String itemId;
    /**
     * With Gson's default enum handling, a Type string that matches no FormItemType constant
     * leaves this field null.
     */
    @SerializedName("Type")
    public FormItemType type;
    @SerializedName("Title")
    public String title;
    @SerializedName("Description")
    public String description;
    @SerializedName("HeaderImage")
    public String headerImage;
    @SerializedName("SponsorImage")
    public String sponsorImage;
    @SerializedName("SponsorUrl")
    public String sponsorUrl;

    public String getDescription() {
        return description;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public String getItemId() {
        return itemId;
    }

    public String getSponsorImage() {
        return sponsorImage;
    }

    public String getSponsorUrl() {
        return sponsorUrl;
    }

    public String getTitle() {
        return title;
    }

    public FormItemType getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSponsorImage(String sponsorImage) {
        this.sponsorImage = sponsorImage;
    }

    public void setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(FormItemType type) {
        this.type = type;
    }
}
