/*
 * Gson model holding an asset URL and an upload URL read from a JSON response.
 */
package com.bridania.master.livechat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LiveChatUrlResponse {

    @Expose
    private String assetUrl;
    /**
     * Read from the JSON key "uploadURL", not from the field name.
     */
    @Expose
    @SerializedName("uploadURL")
    private String uploadUrl;

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setAssetUrl(String assetUrl) {
        this.assetUrl = assetUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
