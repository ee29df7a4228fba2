package com.bridania.master.preferences;

import android.content.Context;

/**
 * The user's own accounts across all apps: the Spotify session and profile, and the last Live
 * Story page.
 */
public class FestUserPreferences extends PreferencesManager {

    /**
     * The keys carry no app id, so a Spotify login made in one app holds in every app of this
     * build.
     */
    public static final String SPOTIFY_TOKEN = "SpotifyToken",
        SPOTIFY_REFRESH_TOKEN = "SpotifyRefreshToken",
        SPOTIFY_ID = "SpotifyId",
        SPOTIFY_EMAIL = "SpotifyEmail",
        SPOTIFY_DISPLAY_NAME = "SpotifyDisplayName",
        SPOTIFY_COUNTRY_CODE = "SpotifyCountryCode",
        SPOTIFY_PRODUCT_TYPE = "SpotifyProductType",
        SPOTIFY_PREMIUM = "SpotifyPremium",
        LIVESTORY_CACHE_URL = "LivestoryCacheUrl";

    public FestUserPreferences(Context context) {
        super(context, FestUserPreferences.class.getSimpleName());
    }

    /**
     * The getter is spelt "Livestory" and the setter "LiveStory", but both use the
     * LIVESTORY_CACHE_URL key.
     */
    public String getLivestoryCacheUrl() {
        return getString(LIVESTORY_CACHE_URL, null);
    }

    public void setLiveStoryCacheUrl(String url) {
        putString(LIVESTORY_CACHE_URL, url);
    }

    public String getSpotifyCountryCode() {
        return getString(SPOTIFY_COUNTRY_CODE, null);
    }

    public void setSpotifyCountryCode(String countryCode) {
        putString(SPOTIFY_COUNTRY_CODE, countryCode);
    }

    public String getSpotifyId() {
        return getString(SPOTIFY_ID, null);
    }

    public void setSpotifyId(String id) {
        putString(SPOTIFY_ID, id);
    }

    /**
     * Null while the user is not logged in to Spotify.
     */
    public String getSpotifyToken() {
        return getString(SPOTIFY_TOKEN, null);
    }

    public void setSpotifyToken(String token) {
        putString(SPOTIFY_TOKEN, token);
    }

    public String getSpotifyRefreshToken() {
        return getString(SPOTIFY_REFRESH_TOKEN, null);
    }

    public void setSpotifyRefreshToken(String refreshToken) {
        putString(SPOTIFY_REFRESH_TOKEN, refreshToken);
    }

    /**
     * False until set, so a user who has never logged in is treated as not premium.
     */
    public boolean isSpotifyPremium() {
        return getBoolean(SPOTIFY_PREMIUM, false);
    }

    public void setSpotifyPremium(boolean premium) {
        putBoolean(SPOTIFY_PREMIUM, premium);
    }

    public void setSpotifyDisplayName(String displayName) {
        putString(SPOTIFY_DISPLAY_NAME, displayName);
    }

    public void setSpotifyEmail(String email) {
        putString(SPOTIFY_EMAIL, email);
    }

    public void setSpotifyProductType(String productType) {
        putString(SPOTIFY_PRODUCT_TYPE, productType);
    }
}
