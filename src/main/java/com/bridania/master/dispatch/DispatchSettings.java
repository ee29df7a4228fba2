package com.bridania.master.dispatch;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.modelcore.PreferenceModelLoader;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GCMPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * The app's settings: the content package's "Settings" object is read by LOADER and each field is
 * written to the preferences that read it, under its own name: the feature switches of the build to
 * GlobalPreferences, those of the app to the active app's AppPreferences, the social accounts to
 * SocialPreferences through their put methods, and the push sender to GCMPreferences. Fields that
 * no preference reads are skipped.
 */
public class DispatchSettings {

    /**
     * Which preferences a registered field is written to; APP means the active app's
     * AppPreferences.
     */
    public enum Target {
        GLOBAL,
        APP,
        GCM
    }

    /**
     * Read as strings and stored in GlobalPreferences under the same key.
     */
    private static final String[] GLOBAL_STRINGS = {
            GlobalPreferences.MENU_MODE, GlobalPreferences.SYNC_MODE, GlobalPreferences.RADIO_PARSE_MODE,
            GlobalPreferences.APP_SURVEY_URL, GlobalPreferences.FEEDBACK_EMAIL, GlobalPreferences.FESTIVAL_NAME,
            GlobalPreferences.POSITIVE_ALERT_BUTTON, GlobalPreferences.PRIVACY_POLICY_TEXT,
            GlobalPreferences.PRIVACY_POLICY_URL, GlobalPreferences.TERMS_TEXT, GlobalPreferences.TERMS_URL,
            GlobalPreferences.PROXIMITY_DATABASE_NAME, GlobalPreferences.PUSH_NOTIFICATION_PREFIX,
            GlobalPreferences.SOUNDCLOUD_ID, GlobalPreferences.SPOTIFY_SIGNUP_URL,
            GlobalPreferences.TAB_ACTIVITY_FILES, GlobalPreferences.THIRD_PARTY_ID
    };

    /**
     * Read as booleans and stored in GlobalPreferences under the same key.
     */
    private static final String[] GLOBAL_BOOLEANS = {
            GlobalPreferences.ADD_TO_SCHEDULE_IN_ARTIST, GlobalPreferences.ACTION_BAR_LOGO,
            GlobalPreferences.CLICKABLE_LINEUP_PARTNERS, GlobalPreferences.LINEUP_LIST_TICKET_BTN,
            GlobalPreferences.PROFILE_BIO_EXPANDED, GlobalPreferences.RETAIL_HEADER_REVIEWS,
            GlobalPreferences.RETAIL_WHATS_HOT, GlobalPreferences.SCHEDULE_SHARE, GlobalPreferences.SYNC_BANNER,
            GlobalPreferences.TIME_24_HOUR, GlobalPreferences.ONBOARDING_ENABLED, GlobalPreferences.POI_FAVORITING,
            GlobalPreferences.SHARING_LOCATION_ENABLED, GlobalPreferences.SHARING_SCHEDULE_ENABLED,
            GlobalPreferences.SYNC_MY_SCHEDULE, GlobalPreferences.TICKETS_REMAINING,
            GlobalPreferences.LOGIN_FOR_SCHEDULE, GlobalPreferences.WEB_MENU_BUTTON,
            GlobalPreferences.FACEBOOK_IN_SETTINGS, GlobalPreferences.V2_PACKAGE
    };

    /**
     * The app's token on the festival server; stored for the active app id.
     */
    public static final String APP_TOKEN = "AppToken";

    /**
     * An object of screen name to Live Order slug.
     */
    public static final String LIVE_ORDER_SLUGS = "LiveOrderSlugs";

    /**
     * Each name is both the JSON field read and the key stored in the active app's AppPreferences.
     */
    private static final String[] APP_STRINGS = {
            "AccentColor", "AxsClientId", "AxsClientSecret", "AxsPartnerId", "BuyTicketsDeepLink",
            "CitizenAppId", "CitizenAppToken", "CoLocatorAppKey", "DiscoverLogoWebUrl",
            "FaqWebViewUrl", "FestTimezone", "FestToggleSelectedColor", "FirebaseApiKeyAndroid",
            "FirebaseAppIdAndroid", "FirebaseProjectId", "HomescreenLogoImageUrl",
            "LiveChatPushBaseUrl", "LiveChatUrl", "LiveReservationsUrl", "LiveStoryUrl",
            "LokaliseApiToken", "LokaliseProjectId", "ParseApplicationId", "ParseClientKey",
            "RadioInfoUrl", "RadioStreamUrl", "SocialWebViewUrl", "SoundcloudPlaylistUrl",
            "SponsorWebUrl", "SpotifyClientId", "SpotifyPlaylistUri", "SpotifyRedirectUri",
            "TicketUrl", "UniversalSearchApiUrl"
    };

    private static final String[] APP_BOOLEANS = {
            "ArtistSharingEnabled", "BackgroundAudioEnabled", "CysatraRandomized",
            "DeezerDiscoverEnabled", "DescendingScheduleOrderEnabled",
            "DiscoverFeaturedArtistsEnabled", "DiscoverFeaturedEventsEnabled",
            "DiscoverFeaturedNewsEnabled", "DiscoverFeaturedPOIsEnabled",
            "DiscoverHighestRatedVendorsEnabled", "DiscoverLineupEnabled",
            "DiscoverMostLikedEnabled", "DiscoverMostScheduledEnabled", "DiscoverOrderShuffled",
            "DiscoverPOICategoriesEnabled", "EventReviewsEnabled", "EventTitleEnabled",
            "FaqDisabledInSocial", "FaqWebview", "FestappShowsTourDetails",
            "FilteringTypelistToWhen", "GridViewEnabled", "HideCysatraRandomBtn",
            "HideEventTypeColor", "HidePOIInstagram", "HideTicketsInCountdown",
            "IncludeNotificationsSection", "LikesEnabled", "LineupSponsorsEnabled",
            "LoadDiscoverFeaturedArtistsRandom", "LocalizedPackage", "MenuItemReviewsEnabled",
            "MenuWeatherDataEnabled", "MultipleTracksEnabled", "MyMenuEnabled",
            "MyMenuVendorsEnabled", "MyScheduleEnabled", "MyScheduleExcludedFromLineupTab",
            "OverrideDispatchColors", "POISponsorsEnabled", "ParkingSharingEnabled",
            "PhotoSpinnerModeEnabled", "PoiSharingEnabled", "ProximityFrameworkEnabled",
            "PushTagsEnabled", "RadioHistoryEnabled", "RadioHistoryPlaySearchEnabled",
            "RadioSharingEnabled", "ShouldFilterMySchedule", "ShouldRemoveLineup",
            "ShouldRemoveWhatsHot", "ShouldRemoveWhere", "ShouldShowSocialActionbarLogo",
            "ShouldShowSponsorMenuItem", "ShouldShowTypesTab", "ShowAssociatedPerformers",
            "ShowCountdown", "ShowCustomNewsOverlayText", "ShowCustomTextInMarquee",
            "ShowExcludedPOIs", "ShowMyMenuDollarSign", "ShowPoiDetailSubtypes", "ShowResetMap",
            "ShowScheduleCounts", "ShowSelectedDayEvents", "ShowSocialListHeader",
            "ShowTwitterHashtagInCountdown", "SocialDisabledInSocial",
            "SortFeaturedPoisAlphabetically", "SoundcloudDiscoverEnabled",
            "SpinnerDisabledInLineup", "SponsorsTabEnabled", "TbdEventsEnabled",
            "TicketListViewText", "TimesShowToday", "TrackScheduleEnabled",
            "UseMasterAppNewsEnabled"
    };

    /**
     * Read by JsonLongParser and narrowed to int in put.
     */
    private static final String[] APP_INTS = {
            "DiscoverPOICategoryId", "DiscoverResultsCount", "EatDrinkIndex", "MyMenuSortOrder",
            "PresenceExpositionId", "ScavengerHuntScansToWin", "TimeBetweenSponsors"
    };

    /**
     * Stored with putLong at full width.
     */
    private static final String[] APP_LONGS = {
            "Countdown", "OnSiteFeedTypeId", "SplashDisplayTime"
    };

    /**
     * The social account fields, each handed to the SocialPreferences put method that stores it.
     */
    private static final Map<String, BiConsumer<SocialPreferences, String>> SOCIAL = new HashMap<>();

    static {
        // These keys are never put in targets; apply sends them only through this map.
        SOCIAL.put("FacebookApiSecret", SocialPreferences::putFacebookApiSecret);
        SOCIAL.put("FacebookPageId", SocialPreferences::putFacebookPageID);
        SOCIAL.put("FacebookShareAppNamespace", SocialPreferences::putFacebookShareAppNamespace);
        SOCIAL.put("FacebookShareLocationImageUrl", SocialPreferences::putFacebookShareLocationImageUrl);
        SOCIAL.put("FacebookShareScheduleImageUrl", SocialPreferences::putFacebookShareScheduleImageUrl);
        SOCIAL.put("FacebookShareTitleLocation", SocialPreferences::putFacebookShareTitleLocation);
        SOCIAL.put("FacebookShareTitleSchedule", SocialPreferences::putFacebookShareTitleSchedule);
        SOCIAL.put("FacebookUserName", SocialPreferences::putFacebookUserName);
        SOCIAL.put("InstagramAccountId", SocialPreferences::putInstagramAccountId);
        SOCIAL.put("InstagramHashTag", SocialPreferences::putInstagramHashTag);
        SOCIAL.put("InstagramNewsUrl", SocialPreferences::putInstagramNewsUrl);
        SOCIAL.put("InstagramSocialUrl", SocialPreferences::putInstagramSocialUrl);
        SOCIAL.put("InstagramUsername", SocialPreferences::putInstagramUsername);
        SOCIAL.put("SnapchatUsername", SocialPreferences::putSnapchatUsername);
        SOCIAL.put("SpotifyDisplayName", SocialPreferences::putSpotifyDisplayName);
        SOCIAL.put("SpotifyDeepLinkUrl", SocialPreferences::putSpotifyDeepLinkUrl);
        SOCIAL.put("SpotifySocialUrl", SocialPreferences::putSpotifySocialUrl);
        SOCIAL.put("TwitterAtName", SocialPreferences::putTwitterAtName);
        SOCIAL.put("TwitterHashName", SocialPreferences::putTwitterHashName);
        SOCIAL.put("TwitterHashtagWidgetId", SocialPreferences::putTwitterHashtagWidgetId);
        SOCIAL.put("TwitterMentionsWidgetId", SocialPreferences::putTwitterMentionsWidgetId);
        SOCIAL.put("TwitterNewsUrl", SocialPreferences::putTwitterNewsUrl);
        SOCIAL.put("TwitterSocialUrl", SocialPreferences::putTwitterSocialUrl);
        SOCIAL.put("TwitterUserWidgetId", SocialPreferences::putTwitterUserWidgetId);
        SOCIAL.put("YoutubeChannelUrl", SocialPreferences::putYoutubeChannelUrl);
        SOCIAL.put("YoutubeUsername", SocialPreferences::putYoutubeUsername);
    }

    /**
     * Made after the tables above, which its constructor reads.
     */
    public static final SettingsLoader LOADER = new SettingsLoader();

    /**
     * Reads the Settings object into ContentValues with the inherited field parsers, then writes
     * each value to its preferences. Whole numbers are kept as int, except for the LONG fields.
     */
    public static class SettingsLoader extends PreferenceModelLoader {

        /**
         * Registered key to its destination; targets keeps the last target registered for a key.
         * Keys in neither this map, SOCIAL, the token nor the slug prefix are parsed but not
         * stored.
         */
        private final Map<String, Target> targets = new HashMap<>();
        /**
         * Keys read as long and stored with putInt.
         */
        private final Set<String> intFields = new HashSet<>();

        public SettingsLoader() {
            for (String key : GLOBAL_STRINGS) {
                register(Target.GLOBAL, key, new JsonStringParser(key));
            }
            for (String key : GLOBAL_BOOLEANS) {
                register(Target.GLOBAL, key, new JsonBooleanParser(key));
            }
            // Read as long, stored as int in GlobalPreferences.
            registerInt(Target.GLOBAL, GlobalPreferences.APP_DEVICE_TYPE);
            // Registered as GLOBAL, but apply catches the token before the targets lookup and
            // stores it per app id.
            register(Target.GLOBAL, APP_TOKEN, new JsonStringParser(APP_TOKEN));
            register(Target.GCM, GCMPreferences.SENDER, new JsonStringParser(GCMPreferences.SENDER));

            for (String key : APP_STRINGS) {
                register(Target.APP, key, new JsonStringParser(key));
            }
            for (String key : APP_BOOLEANS) {
                register(Target.APP, key, new JsonBooleanParser(key));
            }
            for (String key : APP_INTS) {
                registerInt(Target.APP, key);
            }
            for (String key : APP_LONGS) {
                register(Target.APP, key, new JsonLongParser(key));
            }
            // Each tab gets an int sort key and a string title key: LINEUP_TAB_SORT or
            // LINEUP_TAB_TITLE followed by the constant's name.
            for (AppPreferences.LineupTab tab : AppPreferences.LineupTab.values()) {
                registerInt(Target.APP, AppPreferences.LINEUP_TAB_SORT + tab.name());
                String title = AppPreferences.LINEUP_TAB_TITLE + tab.name();
                register(Target.APP, title, new JsonStringParser(title));
            }
            for (AppPreferences.ProfileTab tab : AppPreferences.ProfileTab.values()) {
                registerInt(Target.APP, AppPreferences.PROFILE_TAB_SORT + tab.name());
            }
            for (AppPreferences.SocialTab tab : AppPreferences.SocialTab.values()) {
                registerInt(Target.APP, AppPreferences.SOCIAL_TAB_SORT + tab.name());
            }
            // Not put in targets: the parser writes one value per screen and apply picks those up
            // by the LIVE_ORDER_SLUG prefix.
            putParserHelper(LIVE_ORDER_SLUGS, new SlugsParser());

            // Parsers only; apply routes these keys through SOCIAL.
            for (String key : SOCIAL.keySet()) {
                putParserHelper(key, new JsonStringParser(key));
            }
        }

        private void register(Target target, String key, JsonParser parser) {
            putParserHelper(key, parser);
            targets.put(key, target);
        }

        private void registerInt(Target target, String key) {
            register(target, key, new JsonLongParser(key));
            intFields.add(key);
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The Settings subpackage is the only one named for this loader.
            return Collections.singletonList("Settings");
        }

        /**
         * Consumes the Settings object from the reader and stores its values. The package's data
         * goes to the app in use, so migrated data is written the same way.
         */
        public void parseModel(JsonReader reader, Database database, boolean migrated) throws IOException {
            ContentValues values = parseModel(reader, this, database);
            apply(values);
        }

        public void apply(ContentValues values) {
            // Fetched once per apply, so all app and social values go to the app that is active
            // when apply starts.
            GlobalPreferences global = PreferencesFactory.getGlobalPreferences();
            AppPreferences app = PreferencesFactory.getActiveAppPreferences();
            SocialPreferences social = PreferencesFactory.getActiveSocialPreferences();

            // ContentValues has no fixed key order; each key is written independently, so order
            // does not matter.
            for (String key : values.keySet()) {
                Object value = values.get(key);
                // Social keys are tested first, then the token, then slug keys, then targets; each
                // key is written at most once.
                if (SOCIAL.containsKey(key)) {
                    SOCIAL.get(key).accept(social, (String) value);
                } else if (APP_TOKEN.equals(key)) {
                    // Stored per app: GlobalPreferences.APP_TOKEN followed by the active app id.
                    global.putString(GlobalPreferences.APP_TOKEN + global.getActiveAppId(), (String) value);
                } else if (key.startsWith(AppPreferences.LIVE_ORDER_SLUG)) {
                    // A slug that was null in the JSON reaches putString as null.
                    app.putString(key, (String) value);
                } else if (targets.containsKey(key)) {
                    Target target = targets.get(key);
                    // GLOBAL and GCM name their preferences; every other target, APP, goes to the
                    // active app's.
                    PreferencesManager prefs = target == Target.GLOBAL ? global
                            : target == Target.GCM ? PreferencesFactory.getGCMPreferences() : app;
                    put(prefs, key, value);
                }
            }
        }

        private void put(PreferencesManager prefs, String key, Object value) {
            // Dispatch on the parsed value's type. Anything neither Boolean nor Long, a null
            // included, is cast to String and stored with putString.
            if (value instanceof Boolean) {
                prefs.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                if (intFields.contains(key)) {
                    // intValue keeps only the low 32 bits: 4294967297 is stored as 1.
                    prefs.putInt(key, ((Long) value).intValue());
                } else {
                    prefs.putLong(key, (Long) value);
                }
            } else {
                prefs.putString(key, (String) value);
            }
        }
    }

    /**
     * Reads the LiveOrderSlugs object into one value per screen, keyed LiveOrderSlug_ + screen
     * name.
     */
    public static class SlugsParser implements ModelLoader.JsonParser {

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            // A null LiveOrderSlugs object adds no values, so slugs stored earlier are left
            // untouched.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return;
            }
            reader.beginObject();
            while (reader.hasNext()) {
                String screen = reader.nextName();
                // A screen mapped to null is kept as an explicit null, so apply still writes its
                // key.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    cv.putNull(AppPreferences.LIVE_ORDER_SLUG + screen);
                } else {
                    // nextString also accepts a number and returns it as text; any other token
                    // type throws.
                    cv.put(AppPreferences.LIVE_ORDER_SLUG + screen, reader.nextString());
                }
            }
            reader.endObject();
        }
    }
}
