package com.bridania.master.preferences;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.bridania.master.R;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * The settings and state of one app. The settings are written from the content package's
 * Settings object by DispatchSettings under the same keys the getters read, each getter holding
 * the default used until then; the state is the user's (first run, sync login, posted tokens).
 */
public class AppPreferences extends AppAwarePreferences {

    /**
     * The default sort is the tab's position in the pager; WHEN and WHERE are the tags under which
     * the TIMES and STAGES tabs are added, so they share those tabs' sort and title.
     */
    public enum LineupTab {
        LINEUP(0, R.string.AP_LINEUP_TAB_LINEUP),
        TIMES(1, R.string.AP_LINEUP_TAB_TIMES),
        /**
         * Shares TIMES's default sort and title; keyTab maps it so both read TIMES's keys.
         */
        WHEN(1, R.string.AP_LINEUP_TAB_TIMES),
        STAGES(2, R.string.AP_LINEUP_TAB_STAGES),
        WHERE(2, R.string.AP_LINEUP_TAB_STAGES),
        MY_SCHEDULE(3, R.string.AP_LINEUP_TAB_MY_SCHEDULE),
        WHATS_HOT(4, R.string.AP_LINEUP_TAB_WHATS_HOT),
        TYPES(5, R.string.AP_LINEUP_TAB_TYPES),
        PARTNERS(6, R.string.AP_LINEUP_TAB_PARTNERS);

        public final int defaultSort;
        public final int titleRes;

        LineupTab(int defaultSort, int titleRes) {
            this.defaultSort = defaultSort;
            this.titleRes = titleRes;
        }

        /**
         * The tab whose keys this one reads.
         */
        public LineupTab keyTab() {
            // Example: getLineupTabSort(WHEN) reads "LineupTabSort_TIMES", so a sort set for TIMES
            // applies to WHEN too. All other tabs read keys under their own name.
            return this == WHEN ? TIMES : this == WHERE ? STAGES : this;
        }
    }

    /**
     * Tabs of the profile screens; the default sort is the position among the screen's own tabs.
     */
    public enum ProfileTab {
        /**
         * Default sorts repeat across screens (0 for the artist, POI and parking about tabs); they
         * only have to differ within one screen.
         */
        ARTIST_ABOUT(0),
        ARTIST_SCHEDULE(1),
        POI_ABOUT(0),
        POI_MENU(1),
        POI_REVIEW(2),
        PARKING_ABOUT(0);

        public final int defaultSort;

        ProfileTab(int defaultSort) {
            this.defaultSort = defaultSort;
        }
    }

    /**
     * The social pager keys its tabs by sort, so every tab's sort must differ.
     */
    public enum SocialTab {
        /**
         * There is no sort field here: the default sort is the ordinal. Reordering constants
         * changes the default tab order, and adding one in the middle shifts every later tab.
         */
        NEWS,
        SOCIAL,
        PHOTO,
        NOTIFICATIONS,
        FAQ,
        WEBVIEW
    }

    /**
     * The full key is the prefix plus the tab's constant name or the screen name, e.g.
     * "LineupTabSort_TIMES".
     */
    public static final String LINEUP_TAB_SORT = "LineupTabSort_",
        LINEUP_TAB_TITLE = "LineupTabTitle_",
        PROFILE_TAB_SORT = "ProfileTabSort_",
        SOCIAL_TAB_SORT = "SocialTabSort_",
        LIVE_ORDER_SLUG = "LiveOrderSlug_";

    /**
     * State keys share one store with the package settings, so a setting must not reuse one of
     * these names.
     */
    public static final String FIRST_RUN = "FirstRun",
        SYNC_LOGGED_IN = "SyncLoggedIn",
        SYNC_USERNAME = "SyncUsername",
        SYNC_PASSWORD = "SyncPassword",
        SYNCED_EVENT_IDS = "SyncedEventIds",
        SCHEDULE_ADDED = "ScheduleAdded",
        SCHEDULE_REMOVED = "ScheduleRemoved",
        POSTED_TOKEN_TO_COLOCATOR = "PostedTokenToCoLocator",
        POSTED_PUSH_TOKEN_TO_CITIZEN = "PostedPushTokenToCitizen",
        PRESENCE_CONFIGURATION_ETAG = "PresenceConfigurationEtag",
        RETRY_PUSH_REGISTRATION = "RetryPushRegistration";

    public AppPreferences(Context context, int appId) {
        // The store is named "AppPreferences_" plus the app id.
        super(context, AppPreferences.class.getSimpleName(), appId);
    }

    /**
     * A colour setting is held as text such as "#FF6D00"; a missing or unreadable one gives the
     * resource colour.
     */
    private int getColor(String key, int resId) {
        String value = getString(key, null);
        if (!TextUtils.isEmpty(value)) {
            try {
                // Accepts "#RRGGBB", "#AARRGGBB" and some colour names; anything else throws
                // IllegalArgumentException, which is caught below.
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                // falls back to the resource colour
            }
        }
        return getResColor(resId);
    }

    public int getAccentColor() {
        return getColor("AccentColor", R.color.AP_ACCENT_COLOR);
    }

    public int getFestToggleSelectedColor() {
        return getColor("FestToggleSelectedColor", R.color.AP_FEST_TOGGLE_SELECTED_COLOR);
    }

    /**
     * The festival start, in seconds since the epoch.
     */
    public long getCountdown(long def) {
        // def is returned when the package has set no start.
        return getLong("Countdown", def);
    }

    /**
     * The festival's time zone id; the device's zone when none is set.
     */
    public TimeZone getFestTimezone() {
        String id = getString("FestTimezone", null);
        // getTimeZone returns GMT for an id it doesn't know, not the device zone, so a misspelt id
        // gives GMT.
        return TextUtils.isEmpty(id) ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }

    public int getLineupTabSort(LineupTab tab) {
        return getInt(LINEUP_TAB_SORT + tab.keyTab().name(), tab.defaultSort);
    }

    public String getLineupTabTitle(LineupTab tab) {
        // A stored title replaces the resource title, for the tab and for its alias alike.
        return getString(LINEUP_TAB_TITLE + tab.keyTab().name(), getResString(tab.titleRes));
    }

    public int getProfileTabSort(ProfileTab tab) {
        return getInt(PROFILE_TAB_SORT + tab.name(), tab.defaultSort);
    }

    public int getSocialTabSort(SocialTab tab) {
        // Default is the ordinal: NEWS 0, SOCIAL 1, and so on up to WEBVIEW 5.
        return getInt(SOCIAL_TAB_SORT + tab.name(), tab.ordinal());
    }

    /**
     * The Live Order slug of the screen named by the clicked view's tag; null when that screen has
     * none.
     */
    public String getLiveOrderSlug(String screenName) {
        return getString(LIVE_ORDER_SLUG + screenName, null);
    }

    public boolean hasBuyTicketsDeepLink() {
        // False for both a missing and an empty link.
        return !TextUtils.isEmpty(getBuyTicketsDeepLink());
    }

    public boolean isFirstRun() {
        // True until markFirstRun, and true again after resetFirstRun or after the store is
        // cleared.
        return getBoolean(FIRST_RUN, true);
    }

    /**
     * Called once a package has been imported.
     */
    public void markFirstRun() {
        putBoolean(FIRST_RUN, false);
    }

    public void resetFirstRun() {
        putBoolean(FIRST_RUN, true);
    }

    public boolean isSyncLoggedIn() {
        return getBoolean(SYNC_LOGGED_IN, false);
    }

    public void setSyncLoggedIn(boolean loggedIn) {
        putBoolean(SYNC_LOGGED_IN, loggedIn);
    }

    /**
     * Logged in with a user name and password rather than through Facebook.
     */
    public boolean isSyncLoggedInWithUserPass() {
        // A logged-in user with an empty user name counts as not logged in with user and password.
        return isSyncLoggedIn() && !TextUtils.isEmpty(getSyncUsername());
    }

    public String getSyncUsername() {
        return getString(SYNC_USERNAME, null);
    }

    public void setSyncUsername(String username) {
        putString(SYNC_USERNAME, username);
    }

    public String getSyncPassword() {
        return getString(SYNC_PASSWORD, null);
    }

    public void setSyncPassword(String password) {
        putString(SYNC_PASSWORD, password);
    }

    /**
     * The ids of the events last synced with the server, as Utils writes a list of longs.
     */
    public String getSyncedEventIds() {
        // Empty, not null, before the first sync.
        return getString(SYNCED_EVENT_IDS, "");
    }

    public void setSyncedEventIds(String eventIds) {
        putString(SYNCED_EVENT_IDS, eventIds);
    }

    /**
     * Keeps the events added to and removed from the schedule since the preferences were cleared;
     * an event is in at most one of the two lists.
     */
    public void updateScheduleAdded(String eventId) {
        moveScheduleId(eventId, SCHEDULE_REMOVED, SCHEDULE_ADDED);
    }

    public void updateScheduleRemoved(String eventId) {
        moveScheduleId(eventId, SCHEDULE_ADDED, SCHEDULE_REMOVED);
    }

    private void moveScheduleId(String eventId, String fromKey, String toKey) {
        Set<String> from = readIds(fromKey);
        Set<String> to = readIds(toKey);
        // Removing an id that isn't in the source list changes nothing, so the move also works for
        // a first-time add.
        from.remove(eventId);
        // Example: added "1,2" and removed "3"; updateScheduleRemoved("2") leaves added "1" and
        // removed "3,2". An id already present keeps its place, since the set holds one copy in
        // insertion order.
        to.add(eventId);
        // Both lists are written back joined with commas, so an event id must not contain a comma
        // or it splits on the next read.
        putString(fromKey, TextUtils.join(",", from));
        putString(toKey, TextUtils.join(",", to));
    }

    private Set<String> readIds(String key) {
        Set<String> ids = new LinkedHashSet<>();
        // Splitting "" gives [""], which the empty check drops, so an unset list reads as empty.
        for (String id : getString(key, "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    public boolean didPostTokenToCoLocator() {
        return getBoolean(POSTED_TOKEN_TO_COLOCATOR, false);
    }

    public void postedTokenToCoLocator(boolean posted) {
        putBoolean(POSTED_TOKEN_TO_COLOCATOR, posted);
    }

    public boolean postedPushTokenToCitizen() {
        return getBoolean(POSTED_PUSH_TOKEN_TO_CITIZEN, false);
    }

    public void setPostedPushTokenToCitizen(boolean posted) {
        putBoolean(POSTED_PUSH_TOKEN_TO_CITIZEN, posted);
    }

    public String getPresenceConfigurationEtag() {
        return getString(PRESENCE_CONFIGURATION_ETAG, "");
    }

    public void setPresenceConfigurationEtag(String etag) {
        putString(PRESENCE_CONFIGURATION_ETAG, etag);
    }

    public boolean getRetryPushRegistration() {
        return getBoolean(RETRY_PUSH_REGISTRATION, false);
    }

    public void putRetryPushRegistration(boolean retry) {
        putBoolean(RETRY_PUSH_REGISTRATION, retry);
    }

    // Settings written from the package (see DispatchSettings), with their defaults

    /**
     * MyApplication starts Firebase before any package is read, so the Firebase settings fall back
     * to the build's values.
     */
    public String getFirebaseAppIdAndroid() {
        return getString("FirebaseAppIdAndroid", getResString(R.string.AP_FIREBASE_APP_ID_ANDROID));
    }

    public String getFirebaseProjectId() {
        return getString("FirebaseProjectId", getResString(R.string.AP_FIREBASE_PROJECT_ID));
    }

    /**
     * Like the other Firebase values, the build's resource value is used until the package sets
     * the key.
     */
    public String getFirebaseApiKeyAndroid() {
        return getString("FirebaseApiKeyAndroid", getResString(R.string.AP_FIREBASE_API_KEY_ANDROID));
    }

    /**
     * Each getter below returns its default until the package writes the key. A true default
     * switches a feature on for packages that don't mention it.
     */
    public boolean deezerDiscoverEnabled() {
        return getBoolean("DeezerDiscoverEnabled", false);
    }

    public String getAxsClientId() {
        return getString("AxsClientId", "");
    }

    public String getAxsClientSecret() {
        return getString("AxsClientSecret", "");
    }

    public String getAxsPartnerId() {
        return getString("AxsPartnerId", "");
    }

    public String getBuyTicketsDeepLink() {
        return getString("BuyTicketsDeepLink", null);
    }

    public String getCitizenAppId() {
        return getString("CitizenAppId", null);
    }

    public String getCitizenAppToken() {
        return getString("CitizenAppToken", null);
    }

    public String getCoLocatorAppKey() {
        return getString("CoLocatorAppKey", null);
    }

    public boolean getDescendingScheduleOrderEnabled() {
        return getBoolean("DescendingScheduleOrderEnabled", false);
    }

    public String getDiscoverLogoWebUrl() {
        return getString("DiscoverLogoWebUrl", null);
    }

    public int getDiscoverPOICategoryId() {
        return getInt("DiscoverPOICategoryId", 0);
    }

    public int getDiscoverResultsCount() {
        // Ten results until the package sets a count.
        return getInt("DiscoverResultsCount", 10);
    }

    public int getEatDrinkIndex() {
        return getInt("EatDrinkIndex", 0);
    }

    public boolean getEventReviewsEnabled() {
        return getBoolean("EventReviewsEnabled", true);
    }

    public boolean getEventTitleEnabled() {
        return getBoolean("EventTitleEnabled", true);
    }

    public String getFaqWebViewUrl() {
        return getString("FaqWebViewUrl", null);
    }

    public boolean getFestappShowsTourDetails() {
        return getBoolean("FestappShowsTourDetails", false);
    }




    public String getHomescreenLogoImageUrl() {
        return getString("HomescreenLogoImageUrl", null);
    }

    public String getLiveChatPushBaseUrl() {
        return getString("LiveChatPushBaseUrl", null);
    }

    public String getLiveChatUrl() {
        return getString("LiveChatUrl", null);
    }

    public String getLiveReservationsUrl() {
        return getString("LiveReservationsUrl", null);
    }

    public String getLiveStoryUrl() {
        return getString("LiveStoryUrl", null);
    }

    public String getLokaliseApiToken() {
        return getString("LokaliseApiToken", null);
    }

    public String getLokaliseProjectId() {
        return getString("LokaliseProjectId", null);
    }

    public boolean getMultipleTracksEnabled() {
        return getBoolean("MultipleTracksEnabled", false);
    }

    public Integer getMyMenuSortOrder() {
        return getInt("MyMenuSortOrder", 0);
    }

    public boolean getMyScheduleEnabled() {
        return getBoolean("MyScheduleEnabled", true);
    }

    public long getOnSiteFeedTypeId() {
        return getLong("OnSiteFeedTypeId", 0L);
    }

    public String getParseApplicationId() {
        return getString("ParseApplicationId", null);
    }

    public String getParseClientKey() {
        return getString("ParseClientKey", null);
    }

    public int getPresenceExpositionId() {
        return getInt("PresenceExpositionId", 0);
    }

    public boolean getRadioHistoryEnabled() {
        return getBoolean("RadioHistoryEnabled", true);
    }

    public String getRadioInfoUrl() {
        return getString("RadioInfoUrl", null);
    }

    public boolean getRadioSharingEnabled() {
        return getBoolean("RadioSharingEnabled", true);
    }

    public String getRadioStreamUrl() {
        return getString("RadioStreamUrl", null);
    }

    public int getScavengerHuntScansToWin() {
        // Three scans win until the package sets another number.
        return getInt("ScavengerHuntScansToWin", 3);
    }

    public boolean getShouldFilterMySchedule() {
        return getBoolean("ShouldFilterMySchedule", false);
    }

    public boolean getShouldRemoveLineup() {
        return getBoolean("ShouldRemoveLineup", false);
    }

    public boolean getShouldRemoveWhatsHot() {
        return getBoolean("ShouldRemoveWhatsHot", false);
    }

    public boolean getShouldRemoveWhere() {
        return getBoolean("ShouldRemoveWhere", false);
    }

    public boolean getShouldShowSocialActionbarLogo() {
        return getBoolean("ShouldShowSocialActionbarLogo", false);
    }

    public boolean getShouldShowSponsorMenuItem() {
        return getBoolean("ShouldShowSponsorMenuItem", false);
    }

    public boolean getShouldShowTypesTab() {
        return getBoolean("ShouldShowTypesTab", true);
    }

    public boolean getShowAssociatedPerformers() {
        return getBoolean("ShowAssociatedPerformers", true);
    }

    public boolean getShowSelectedDayEvents() {
        return getBoolean("ShowSelectedDayEvents", true);
    }

    public boolean getShowSocialListHeader() {
        return getBoolean("ShowSocialListHeader", false);
    }

    public String getSocialWebViewUrl() {
        return getString("SocialWebViewUrl", null);
    }

    public String getSoundcloudPlaylistUrl() {
        return getString("SoundcloudPlaylistUrl", null);
    }

    public long getSplashDisplayTime() {
        return getLong("SplashDisplayTime", 2000L);
    }

    public String getSponsorWebUrl() {
        return getString("SponsorWebUrl", null);
    }

    public boolean getSponsorsTabEnabled() {
        return getBoolean("SponsorsTabEnabled", true);
    }

    public String getSpotifyClientId() {
        return getString("SpotifyClientId", null);
    }

    public String getSpotifyPlaylistUri() {
        return getString("SpotifyPlaylistUri", null);
    }

    public String getSpotifyRedirectUri() {
        return getString("SpotifyRedirectUri", null);
    }

    public String getTicketUrl() {
        return getString("TicketUrl", null);
    }

    public int getTimeBetweenSponsors() {
        return getInt("TimeBetweenSponsors", 5);
    }

    public boolean getTimesShowToday() {
        return getBoolean("TimesShowToday", true);
    }

    public boolean getTrackScheduleEnabled() {
        return getBoolean("TrackScheduleEnabled", false);
    }

    public String getUniversalSearchApiUrl() {
        // A fest.search.url system property, when set, overrides the package value. The stored
        // value is still read first, as the argument.
        return System.getProperty("fest.search.url", getString("UniversalSearchApiUrl", null));
    }

    public boolean hasBackgroundAudioEnabled() {
        return getBoolean("BackgroundAudioEnabled", true);
    }

    public boolean hasLikesEnabled() {
        return getBoolean("LikesEnabled", true);
    }

    public boolean hasMyMenuEnabled() {
        return getBoolean("MyMenuEnabled", true);
    }

    public boolean hasMyMenuVendorsEnabled() {
        return getBoolean("MyMenuVendorsEnabled", true);
    }

    public boolean hasProximityFrameworkEnabled() {
        return getBoolean("ProximityFrameworkEnabled", false);
    }

    public boolean hasPushTagsEnabled() {
        return getBoolean("PushTagsEnabled", true);
    }

    public boolean hasTicketListViewText() {
        return getBoolean("TicketListViewText", false);
    }

    public boolean hasUseMasterAppNewsEnabled() {
        return getBoolean("UseMasterAppNewsEnabled", false);
    }

    public boolean hideCysatraRandomBtn() {
        return getBoolean("HideCysatraRandomBtn", false);
    }

    public boolean hideEventTypeColor() {
        return getBoolean("HideEventTypeColor", false);
    }

    public boolean hideTicketsInCountdown() {
        return getBoolean("HideTicketsInCountdown", false);
    }

    public boolean includeNotificationsSection() {
        return getBoolean("IncludeNotificationsSection", true);
    }

    public boolean isArtistSharingEnabled() {
        return getBoolean("ArtistSharingEnabled", true);
    }

    public boolean isCysatraRandomized() {
        return getBoolean("CysatraRandomized", false);
    }

    public boolean isDiscoverFeaturedArtistsEnabled() {
        return getBoolean("DiscoverFeaturedArtistsEnabled", true);
    }

    public boolean isDiscoverFeaturedEventsEnabled() {
        return getBoolean("DiscoverFeaturedEventsEnabled", true);
    }

    public boolean isDiscoverFeaturedNewsEnabled() {
        return getBoolean("DiscoverFeaturedNewsEnabled", true);
    }

    public boolean isDiscoverFeaturedPOIsEnabled() {
        return getBoolean("DiscoverFeaturedPOIsEnabled", true);
    }

    public boolean isDiscoverHighestRatedVendorsEnabled() {
        return getBoolean("DiscoverHighestRatedVendorsEnabled", false);
    }

    public boolean isDiscoverLineupEnabled() {
        return getBoolean("DiscoverLineupEnabled", true);
    }

    public boolean isDiscoverMostLikedEnabled() {
        return getBoolean("DiscoverMostLikedEnabled", true);
    }

    public boolean isDiscoverMostScheduledEnabled() {
        return getBoolean("DiscoverMostScheduledEnabled", true);
    }

    public boolean isDiscoverOrderShuffled() {
        return getBoolean("DiscoverOrderShuffled", false);
    }

    public boolean isDiscoverPOICategoriesEnabled() {
        return getBoolean("DiscoverPOICategoriesEnabled", false);
    }

    public boolean isFaqDisabledInSocial() {
        return getBoolean("FaqDisabledInSocial", false);
    }

    public boolean isFaqWebview() {
        return getBoolean("FaqWebview", false);
    }

    public boolean isFilteringTypelistToWhen() {
        return getBoolean("FilteringTypelistToWhen", false);
    }

    public boolean isGridViewEnabled() {
        return getBoolean("GridViewEnabled", true);
    }

    public boolean isLineupSponsorsEnabled() {
        return getBoolean("LineupSponsorsEnabled", true);
    }

    public boolean isLoadDiscoverFeaturedArtistsRandom() {
        return getBoolean("LoadDiscoverFeaturedArtistsRandom", false);
    }

    public boolean isLocalizedPackage() {
        return getBoolean("LocalizedPackage", false);
    }

    public boolean isMenuWeatherDataEnabled() {
        return getBoolean("MenuWeatherDataEnabled", true);
    }

    public boolean isMyScheduleExcludedFromLineupTab() {
        return getBoolean("MyScheduleExcludedFromLineupTab", false);
    }

    public boolean isPOISponsorsEnabled() {
        return getBoolean("POISponsorsEnabled", true);
    }

    public boolean isParkingSharingEnabled() {
        return getBoolean("ParkingSharingEnabled", true);
    }

    public boolean isPoiSharingEnabled() {
        return getBoolean("PoiSharingEnabled", true);
    }

    public boolean isRadioHistoryPlaySearchEnabled() {
        return getBoolean("RadioHistoryPlaySearchEnabled", true);
    }

    public boolean isSocialDisabledInSocial() {
        return getBoolean("SocialDisabledInSocial", false);
    }

    public boolean isSpinnerDisabledInLineup() {
        return getBoolean("SpinnerDisabledInLineup", false);
    }

    public boolean isTbdEventsEnabled() {
        return getBoolean("TbdEventsEnabled", false);
    }

    public boolean menuItemReviewsEnabled() {
        return getBoolean("MenuItemReviewsEnabled", true);
    }

    public boolean photoSpinnerModeEnabled() {
        return getBoolean("PhotoSpinnerModeEnabled", false);
    }

    /**
     * Several keys drop the method's should/has prefix (here "HidePOIInstagram"), so match the
     * package by key, not by method name.
     */
    public boolean shouldHidePOIInstagram() {
        return getBoolean("HidePOIInstagram", false);
    }

    public boolean shouldOverrideDispatchColors() {
        return getBoolean("OverrideDispatchColors", false);
    }

    public boolean shouldShowCountdown() {
        return getBoolean("ShowCountdown", true);
    }

    public boolean shouldShowCustomTextInMarquee() {
        return getBoolean("ShowCustomTextInMarquee", false);
    }

    public boolean shouldShowExcludedPOIs() {
        return getBoolean("ShowExcludedPOIs", true);
    }

    public boolean shouldShowPoiDetailSubtypes() {
        return getBoolean("ShowPoiDetailSubtypes", true);
    }

    public boolean shouldShowTwitterHashtagInCountdown() {
        return getBoolean("ShowTwitterHashtagInCountdown", false);
    }

    public boolean shouldSortFeaturedPoisAlphabetically() {
        return getBoolean("SortFeaturedPoisAlphabetically", false);
    }

    public boolean showCustomNewsOverlayText() {
        return getBoolean("ShowCustomNewsOverlayText", false);
    }

    public boolean showMyMenuDollarSign() {
        return getBoolean("ShowMyMenuDollarSign", true);
    }

    public boolean showResetMap() {
        return getBoolean("ShowResetMap", true);
    }

    public boolean showScheduleCounts() {
        return getBoolean("ShowScheduleCounts", true);
    }

    public boolean soundcloudDiscoverEnabled() {
        return getBoolean("SoundcloudDiscoverEnabled", false);
    }
}
