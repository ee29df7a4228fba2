package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Settings and state shared by every app of this build. The build's identity (mode, master app
 * id, festival name) comes from GP_ resources; the feature switches are written from the content
 * package's Settings object by DispatchSettings under the keys below; the rest is the user's state.
 */
public class GlobalPreferences extends PreferencesManager {

    /**
     * Stored as ordinal in R.integer.GP_APP_MODE: 0 and 2 run the published app, 1 the master
     * (promoter) app.
     */
    public enum AppMode {
        FEST,
        FEST_PROMOTER,
        FEST_TOUR
    }

    /**
     * MenuMode, SyncMode and RadioParseMode are stored by constant name, so renaming a constant
     * makes stored settings fall back to the getter's default.
     */
    public enum MenuMode {
        SLIDEIN,
        NONE
    }

    public enum SyncMode {
        NONE,
        DO_STUFF,
        NOVA,
        WEB_EMBED
    }

    /**
     * The ordinal picks the song info parser in AudioPlayer: 1 OSL, 2 iHeart, else the default one.
     */
    public enum RadioParseMode {
        /**
         * Here the position matters as well as the name: moving a constant changes which parser
         * AudioPlayer picks.
         */
        DEFAULT,
        OSL,
        IHEART,
        NONE
    }

    /**
     * The base address of the festival server; the stand-in server is reached by setting it.
     */
    public static final String FEST_API_URL_PROPERTY = "fest.api.url";
    /**
     * Used when the fest.api.url property is unset; getServerHost cuts it at "/api".
     */
    public static final String DEFAULT_FEST_API_URL = "https://services.eventapi.example/api/";

    /**
     * Returned by the app id getters when nothing is stored, so compare against this value rather
     * than against 0.
     */
    public static final int NO_APP_ID = -999;

    // Keys the Settings object writes (see DispatchSettings)
    public static final String MENU_MODE = "MenuMode",
        SYNC_MODE = "SyncMode",
        RADIO_PARSE_MODE = "RadioParseMode",
        APP_DEVICE_TYPE = "AppDeviceType",
        APP_SURVEY_URL = "AppSurveyUrl",
        FEEDBACK_EMAIL = "FeedbackEmailAddress",
        FESTIVAL_NAME = "FestivalName",
        POSITIVE_ALERT_BUTTON = "PositiveAlertButton",
        PRIVACY_POLICY_TEXT = "PrivacyPolicyText",
        PRIVACY_POLICY_URL = "PrivacyPolicyUrl",
        TERMS_TEXT = "TermsAndConditionsText",
        TERMS_URL = "TermsAndConditionsUrl",
        PROXIMITY_DATABASE_NAME = "ProximityDatabaseName",
        PUSH_NOTIFICATION_PREFIX = "PushNotificationPrefix",
        SOUNDCLOUD_ID = "SoundCloudId",
        SPOTIFY_SIGNUP_URL = "SpotifySignupUrl",
        TAB_ACTIVITY_FILES = "TabActivityFiles",
        THIRD_PARTY_ID = "ThirdPartyId",
        APP_TOKEN = "AppToken_",
        ADD_TO_SCHEDULE_IN_ARTIST = "AddToScheduleInArtist",
        ACTION_BAR_LOGO = "ActionBarLogoEnabled",
        CLICKABLE_LINEUP_PARTNERS = "ClickableLineupPartners",
        LINEUP_LIST_TICKET_BTN = "LineupListTicketBtnEnabled",
        PROFILE_BIO_EXPANDED = "ProfileBioExpandedEnabled",
        RETAIL_HEADER_REVIEWS = "RetailHeaderReviewsEnabled",
        RETAIL_WHATS_HOT = "RetailWhatsHotEnabled",
        SCHEDULE_SHARE = "ScheduleShareEnabled",
        SYNC_BANNER = "SyncBanner",
        TIME_24_HOUR = "24HourTimeEnabled",
        ONBOARDING_ENABLED = "OnboardingEnabled",
        POI_FAVORITING = "POIFavoritingEnabled",
        SHARING_LOCATION_ENABLED = "SharingLocationEnabled",
        SHARING_SCHEDULE_ENABLED = "SharingScheduleEnabled",
        SYNC_MY_SCHEDULE = "SyncMyScheduleEnabled",
        TICKETS_REMAINING = "TicketsRemainingEnabled",
        LOGIN_FOR_SCHEDULE = "RequiresLoginForSchedule",
        WEB_MENU_BUTTON = "ShowWebMenuButton",
        FACEBOOK_IN_SETTINGS = "ShowFacebookInSettings",
        V2_PACKAGE = "UseV2Package";

    // The user's state
    public static final String ACTIVE_APP_ID = "ActiveAppId",
        LAST_MASTER_APP_ID = "LastMasterAppId",
        DEVICE_ID = "DeviceId",
        LATITUDE = "LastKnownLatitude",
        LONGITUDE = "LastKnownLongitude",
        ONBOARDING_COMPLETE = "OnboardingComplete",
        PELNE_FEN_COMPLETE = "PelneFenComplete",
        PUSH_ENABLED = "PushNotificationsEnabled",
        SHARING_LOCATION = "SharingLocation",
        SHARING_SCHEDULE = "SharingSchedule",
        HEALTH_CHECK = "ShowHealthCheck",
        PRESENCE_ENABLED = "UserHasPresenceEnabled",
        BEACON_SCANNING = "BeaconScanningEnabled",
        WEATHER_CELSIUS = "WeatherCelsius",
        SCHED_LOGGED_IN = "SchedLoggedIn";

    public GlobalPreferences(Context context) {
        super(context, GlobalPreferences.class.getSimpleName());
    }

    /**
     * A null name (no setting) gives the default. So does a name that matches no constant,
     * including a case mismatch such as "slidein", instead of throwing.
     */
    private static <T extends Enum<T>> T readEnum(Class<T> type, String name, T def) {
        try {
            return name == null ? def : Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public AppMode getAppMode() {
        // Indexes values() with the resource integer, so reordering or inserting constants changes
        // the mode of every build. A value outside 0..2 throws ArrayIndexOutOfBoundsException.
        return AppMode.values()[getResInteger(R.integer.GP_APP_MODE)];
    }

    public MenuMode getMenuMode() {
        return readEnum(MenuMode.class, getString(MENU_MODE, null), MenuMode.SLIDEIN);
    }

    public SyncMode getSyncMode() {
        return readEnum(SyncMode.class, getString(SYNC_MODE, null), SyncMode.NONE);
    }

    public RadioParseMode getRadioParseMode() {
        // NONE has ordinal 3, which AudioPlayer maps to its default parser.
        return readEnum(RadioParseMode.class, getString(RADIO_PARSE_MODE, null), RadioParseMode.NONE);
    }

    public boolean isPromoterApp() {
        return getAppMode() == AppMode.FEST_PROMOTER;
    }

    /**
     * NO_APP_ID until an app is chosen.
     */
    public int getActiveAppId() {
        return getInt(ACTIVE_APP_ID, NO_APP_ID);
    }

    public void putActiveAppId(int appId) {
        putInt(ACTIVE_APP_ID, appId);
    }

    public int getMasterAppId() {
        // Read from resources on every call, never from the store, so only the build can change
        // it.
        return getResInteger(R.integer.GP_MASTER_APP_ID);
    }

    public int getLastMasterAppId() {
        // NO_APP_ID until setLastMasterAppId is first called.
        return getInt(LAST_MASTER_APP_ID, NO_APP_ID);
    }

    public void setLastMasterAppId(int appId) {
        putInt(LAST_MASTER_APP_ID, appId);
    }

    /**
     * A random id made on first use and kept until the preferences are cleared.
     */
    public String getDeviceId() {
        String deviceId = getString(DEVICE_ID, null);
        if (deviceId == null) {
            // The id is saved right after it is made, so later calls and restarts return the same
            // value.
            deviceId = UUID.randomUUID().toString();
            putString(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public int getAppDeviceType() {
        // A value written from the Settings object overrides the build's resource default.
        return getInt(APP_DEVICE_TYPE, getResInteger(R.integer.GP_APP_DEVICE_TYPE));
    }

    /**
     * The festival server's base address without the "/api/" path, from the fest.api.url system
     * property.
     */
    public String getServerHost() {
        String url = System.getProperty(FEST_API_URL_PROPERTY, DEFAULT_FEST_API_URL);
        int api = url.indexOf("/api");
        return api < 0 ? url : url.substring(0, api);
    }

    public String getTokenForAppId(int appId) {
        // The key is "AppToken_" plus the app id, e.g. "AppToken_42"; empty when that app has no
        // token.
        return getString(APP_TOKEN + appId, "");
    }

    public String getFestivalName() {
        // A name from the Settings object replaces the build's GP_FESTIVAL_NAME resource.
        return getString(FESTIVAL_NAME, getResString(R.string.GP_FESTIVAL_NAME));
    }

    public String getFeedbackEmailAddress() {
        return getString(FEEDBACK_EMAIL, getResString(R.string.GP_FEEDBACK_EMAIL_ADDRESS));
    }

    public String getPositiveAlertButton() {
        return getString(POSITIVE_ALERT_BUTTON, getResString(R.string.GP_POSITIVE_ALERT_BUTTON));
    }

    /**
     * Null hides the survey entry in settings.
     */
    public String getAppSurveyUrl() {
        return getString(APP_SURVEY_URL, null);
    }

    public String getPrivacyPolicyText() {
        return getString(PRIVACY_POLICY_TEXT, null);
    }

    public String getPrivacyPolicyUrl() {
        return getString(PRIVACY_POLICY_URL, null);
    }

    public String getTermsAndConditionsText() {
        return getString(TERMS_TEXT, null);
    }

    public String getTermsAndConditionsUrl() {
        return getString(TERMS_URL, null);
    }

    public String getProximityDatabaseName() {
        // "proximity" is the name used until the Settings object sets one.
        return getString(PROXIMITY_DATABASE_NAME, "proximity");
    }

    public String getPushNotificationPrefix() {
        return getString(PUSH_NOTIFICATION_PREFIX, "");
    }

    public String getSoundCloudId() {
        return getString(SOUNDCLOUD_ID, "");
    }

    public String getSpotifySignupUrl() {
        return getString(SPOTIFY_SIGNUP_URL, getResString(R.string.GP_SPOTIFY_SIGNUP_URL));
    }

    public String getThirdPartyId() {
        return getString(THIRD_PARTY_ID, "");
    }

    /**
     * The Settings object holds the names comma-separated; null when it names none.
     */
    public List<String> getTabActivityFileNameArray() {
        String names = getString(TAB_ACTIVITY_FILES, null);
        if (TextUtils.isEmpty(names)) {
            return null;
        }
        List<String> list = new ArrayList<>();
        // Example: " a, ,b " gives ["a", "b"]: names are trimmed and blanks dropped. A value made
        // only of commas and spaces returns an empty list, not null.
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                list.add(name.trim());
            }
        }
        return list;
    }

    public double getLastKnownLatitude() {
        // 0.0 until a location has been stored; the same holds for the longitude.
        return getDouble(LATITUDE, 0.0);
    }

    public double getLastKnownLongitude() {
        return getDouble(LONGITUDE, 0.0);
    }

    /**
     * Latitude and longitude are stored by separate calls, so set both together.
     */
    public void setLatitude(double latitude) {
        putDouble(LATITUDE, latitude);
    }

    public void setLongitude(double longitude) {
        putDouble(LONGITUDE, longitude);
    }

    /**
     * The feature switches below read keys written from the Settings object; each default holds
     * until a package sets the key.
     */
    public boolean handleAddToScheduleInArtist() {
        return getBoolean(ADD_TO_SCHEDULE_IN_ARTIST, true);
    }

    public boolean hasActionBarLogoEnabled() {
        return getBoolean(ACTION_BAR_LOGO, false);
    }

    public boolean hasClickableLineupPartners() {
        return getBoolean(CLICKABLE_LINEUP_PARTNERS, true);
    }

    public boolean hasLineupListTicketBtnEnabled() {
        return getBoolean(LINEUP_LIST_TICKET_BTN, true);
    }

    public boolean hasProfileBioExpandedEnabled() {
        return getBoolean(PROFILE_BIO_EXPANDED, false);
    }

    public boolean hasRetailHeaderReviewsEnabled() {
        return getBoolean(RETAIL_HEADER_REVIEWS, true);
    }

    public boolean hasRetailWhatsHotEnabled() {
        return getBoolean(RETAIL_WHATS_HOT, false);
    }

    public boolean hasScheduleShareEnabled() {
        return getBoolean(SCHEDULE_SHARE, false);
    }

    public boolean hasSyncBanner() {
        return getBoolean(SYNC_BANNER, false);
    }

    public boolean is24HourTimeEnabled() {
        return getBoolean(TIME_24_HOUR, false);
    }

    public boolean isOnboardingEnabled() {
        return getBoolean(ONBOARDING_ENABLED, true);
    }

    public boolean isPOIFavoritingEnabled() {
        return getBoolean(POI_FAVORITING, true);
    }

    public boolean isSharingLocationEnabled() {
        return getBoolean(SHARING_LOCATION_ENABLED, false);
    }

    public boolean isSharingScheduleEnabled() {
        return getBoolean(SHARING_SCHEDULE_ENABLED, false);
    }

    public boolean isSyncMyScheduleEnabled() {
        return getBoolean(SYNC_MY_SCHEDULE, false);
    }

    public boolean isTicketsRemainingEnabled() {
        return getBoolean(TICKETS_REMAINING, false);
    }

    public boolean requiresLoginForSchedule() {
        return getBoolean(LOGIN_FOR_SCHEDULE, false);
    }

    public boolean shouldShowWebMenuButton() {
        return getBoolean(WEB_MENU_BUTTON, true);
    }

    public boolean showFacebookInSettings() {
        return getBoolean(FACEBOOK_IN_SETTINGS, false);
    }

    public boolean useV2Package() {
        return getBoolean(V2_PACKAGE, false);
    }

    /**
     * From here on the values are the user's own state rather than package settings.
     */
    public boolean isOnboardingComplete() {
        return getBoolean(ONBOARDING_COMPLETE, false);
    }

    public void setOnboardingCompleted(boolean completed) {
        putBoolean(ONBOARDING_COMPLETE, completed);
    }

    public boolean isPelneFenComplete() {
        return getBoolean(PELNE_FEN_COMPLETE, false);
    }

    public void setPelneFenComplete(boolean complete) {
        putBoolean(PELNE_FEN_COMPLETE, complete);
    }

    public boolean isSchedLoggedIn() {
        return getBoolean(SCHED_LOGGED_IN, false);
    }

    public boolean arePushNotificationsEnabled() {
        // Push is on until the user turns it off.
        return getBoolean(PUSH_ENABLED, true);
    }

    public void setPushNotificationsEnabled(boolean enabled) {
        putBoolean(PUSH_ENABLED, enabled);
    }

    public boolean isSharingLocation() {
        return getBoolean(SHARING_LOCATION, false);
    }

    /**
     * Passes on putBoolean's result, which the other setters here drop.
     */
    public boolean setSharingLocation(boolean sharing) {
        return putBoolean(SHARING_LOCATION, sharing);
    }

    public boolean isSharingSchedule() {
        return getBoolean(SHARING_SCHEDULE, false);
    }

    public boolean setSharingSchedule(boolean sharing) {
        return putBoolean(SHARING_SCHEDULE, sharing);
    }

    public boolean shouldShowHealthCheck() {
        return getBoolean(HEALTH_CHECK, true);
    }

    public void setShouldShowHealthCheck(boolean show) {
        putBoolean(HEALTH_CHECK, show);
    }

    public boolean hasUserEnabledPresence() {
        return getBoolean(PRESENCE_ENABLED, false);
    }

    public void setUserHasPresenceEnabled(boolean enabled) {
        putBoolean(PRESENCE_ENABLED, enabled);
    }

    public boolean isBeaconScanningEnabled() {
        return getBoolean(BEACON_SCANNING, false);
    }

    public void setBeaconScanningEnabled(boolean enabled) {
        putBoolean(BEACON_SCANNING, enabled);
    }

    public boolean isWeatherCelsius() {
        // Once the user has chosen a unit, that choice wins over the build's default.
        return getBoolean(WEATHER_CELSIUS, getResBoolean(R.bool.GP_WEATHER_CELSIUS));
    }

    public void setWeatherCelsius(boolean celsius) {
        putBoolean(WEATHER_CELSIUS, celsius);
    }
}
