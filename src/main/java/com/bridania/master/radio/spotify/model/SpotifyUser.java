package com.bridania.master.radio.spotify.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in Spotify user's profile (read with Gson).
 */
public class SpotifyUser {

    private String id;

    @SerializedName("display_name")
    private String displayName;

    private String product;

    private String country;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProduct() {
        return product;
    }

    public String getCountry() {
        return country;
    }
}
