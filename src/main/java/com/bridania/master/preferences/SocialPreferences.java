/*
 * Stores per-app settings for several social networks through the inherited getString and
 * putString. Private enums map each network field to one key constant, so a getter and its putter
 * always address the same stored key. Most string getters default to an empty string when unset,
 * two return null, and three Facebook share values fall back to a string resource. Some values
 * come only from resources, including the initial feed mode, and hashtags lose a leading '#'
 * before they are saved.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.facebook.FacebookUtil;

import app.broadcast.TextHelper;

public class SocialPreferences extends AppAwarePreferences {
	
	/**
	 * The string values are the stored keys themselves, so changing one leaves data saved under
	 * the old key unread.
	 */
	public static final String SP_PREF_003 = "SP_PREF_003",
        SP_PREF_004 = "SP_PREF_004",
        SP_PREF_005 = "SP_PREF_005",
        SP_PREF_006 = "SP_PREF_006",
        SP_PREF_007 = "SP_PREF_007",
        SP_PREF_008 = "SP_PREF_008",
        SP_PREF_009 = "SP_PREF_009",
        SP_PREF_010 = "SP_PREF_010",
        SP_PREF_011 = "SP_PREF_011",
        SP_PREF_012 = "SP_PREF_012",
        SP_PREF_013 = "SP_PREF_013",
        SP_PREF_014 = "SP_PREF_014",
        SP_PREF_016 = "SP_PREF_016",
        SP_PREF_019 = "SP_PREF_019",
        SP_SOCIAL_INSTAGRAM_NEWS_URL = "SP_SOCIAL_INSTAGRAM_NEWS_URL",
        SP_SOCIAL_INSTAGRAM_SOCIAL_URL = "SP_SOCIAL_INSTAGRAM_SOCIAL_URL",
        SP_SOCIAL_INSTAGRAM_USERNAME = "SP_SOCIAL_INSTAGRAM_USERNAME",
        SP_SOCIAL_TWITTER_NEWS_URL = "SP_SOCIAL_TWITTER_NEWS_URL",
        SP_SOCIAL_TWITTER_SOCIAL_URL = "SP_SOCIAL_TWITTER_SOCIAL_URL",
        SP_SOCIAL_FACEBOOK_PAGE_ID = "SP_SOCIAL_FACEBOOK_PAGE_ID",
        SP_SOCIAL_YOUTUBE_CHANNEL_URL = "SP_SOCIAL_YOUTUBE_CHANNEL_URL",
        SP_SOCIAL_YOUTUBE_USERNAME = "SP_SOCIAL_YOUTUBE_USERNAME",
        SP_SOCIAL_SNAPCHAT_USERNAME = "SP_SOCIAL_SNAPCHAT_USERNAME",
        SP_SOCIAL_SPOTIFY_DISPLAY_NAME = "SP_SOCIAL_SPOTIFY_DISPLAY_NAME",
        SP_SOCIAL_SPOTIFY_DEEPLINK_URL = "SP_SOCIAL_SPOTIFY_DEEPLINK_URL",
        AP_SOCIAL_SPOTIFY_URL = "AP_SOCIAL_SPOTIFY_URL";

    /**
     * Each constant carries the key its getter and putter share; getPrefId is how the methods
     * below reach every key.
     */
    private enum FacebookPrefs {

        SHARE_APP_NAMESPACE(SP_PREF_010),
        SHARE_LOCATION_IMAGE_URL(SP_PREF_011),
        SHARE_SCHEDULE_IMAGE_URL(SP_PREF_012),
        SHARE_TITLE_SCHEDULE(SP_PREF_014),
        SHARE_TITLE_LOCATION(SP_PREF_013),
        SOCIAL_PAGEID(SP_SOCIAL_FACEBOOK_PAGE_ID),
        USER_NAME(SP_PREF_007),
        API_SECRET(SP_PREF_016);


        private String prefId;

        private FacebookPrefs(String prefId) {
            this.prefId = prefId;
        }

        public String getPrefId() {
            return this.prefId;
        }
    }

    /**
     * Instagram keys; ACCOUNT_ID is written by putInstagramAccountId, and HASHTAG is the only
     * Instagram value normalized before storage.
     */
    private enum InstagramPrefs {

        ACCOUNT_ID(SP_PREF_008),
        HASHTAG(SP_PREF_009),
        NEWS_URL(SP_SOCIAL_INSTAGRAM_NEWS_URL),
        SOCIAL_URL(SP_SOCIAL_INSTAGRAM_SOCIAL_URL),
        USERNAME(SP_SOCIAL_INSTAGRAM_USERNAME);

        private String prefId;

        private InstagramPrefs(String prefId) {
            this.prefId = prefId;
        }

        public String getPrefId() {
            return this.prefId;
        }
    }

    /**
     * Spotify keys, read and written through the same inherited string methods as the rest.
     */
    private enum SpotifyPrefs {

        DISPLAY_NAME(SP_SOCIAL_SPOTIFY_DISPLAY_NAME),
        DEEPLINK_URL(SP_SOCIAL_SPOTIFY_DEEPLINK_URL),
        AP_SOCIAL_URL(AP_SOCIAL_SPOTIFY_URL);

        private String prefId;

        private SpotifyPrefs(String prefId) {
            this.prefId = prefId;
        }

        public String getPrefId() {
            return this.prefId;
        }
    }

    private enum SnapchatPrefs {

        USERNAME(SP_SOCIAL_SNAPCHAT_USERNAME);

        private String prefId;

        private SnapchatPrefs(String prefId) {
            this.prefId = prefId;
        }

        public String getPrefId() {
            return this.prefId;
        }
    }

    /**
     * Twitter keys; HASH_NAME is normalized on write, while the widget ids are stored exactly as
     * given.
     */
    private enum TwitterPrefs {

        AT_NAME(SP_PREF_003),
        HASH_NAME(SP_PREF_004),
    	USER_WIDGET_ID(SP_PREF_005),
    	MENTIONS_WIDGET_ID(SP_PREF_006),
        HASHTAG_WIDGET_ID(SP_PREF_019),
        NEWS_URL(SP_SOCIAL_TWITTER_NEWS_URL),
        SOCIAL_URL(SP_SOCIAL_TWITTER_SOCIAL_URL);

        private String prefId;

        private TwitterPrefs(String prefId) {
            this.prefId = prefId;
        }

        public String getPrefId() {
            return this.prefId;
        }
    }

	/**
	 * Same pattern as the other network enums: each constant holds the stored key for one YouTube
	 * field.
	 */
	private enum YoutubePrefs {
		CHANNEL_URL(SP_SOCIAL_YOUTUBE_CHANNEL_URL),
		USERNAME(SP_SOCIAL_YOUTUBE_USERNAME);

		private String prefId;

		private YoutubePrefs(String prefId) {
			this.prefId = prefId;
		}

		public String getPrefId() {
			return this.prefId;
		}
	}

    /**
     * Values mirror the integer resource read by getInitialFeedMode, so a resource value of 1
     * selects REPLY.
     */
    public static enum FeedMode {
    	FEED(0),
    	REPLY(1),
        INSTAGRAM(2);
    	
    	public int value;
    	
    	private FeedMode(int value) {
    		this.value = value;
    	}
    	
    	/**
    	 * Scans the constants in declaration order and returns the first with a matching value;
    	 * any other number, such as 3, throws IllegalArgumentException instead of returning null.
    	 */
    	public static FeedMode getInitialFeed(int value) {
    		for (FeedMode curr : values()) {
    			if (curr.value == value) {
    				return curr;
    			}
    		}
    		
    		throw new IllegalArgumentException(TextHelper.concatInt("Mode value does not exist: ", value));
    	}
    }
    
    /**
     * Plain holder pairing a Facebook access token with an expiry value, both as given by the
     * caller.
     */
    public static class FacebookPackage {
        
        public String accessToken;
        public long expires;
        
        public FacebookPackage(long expires, String accessToken) {
            this.expires = expires;
            this.accessToken = accessToken;
        }
    }
	
	public SocialPreferences(Context context, int appId) {
		// Passes the class's simple name and appId to the parent, which decide where these
		// settings are stored.
		super(context, SocialPreferences.class.getSimpleName(), appId);
	}
	
	/**
	 * Returns the stored value when present, otherwise the given string resource; the resource is
	 * read on every call, even when a stored value wins.
	 */
	private String getStringWithFallback(FacebookPrefs fbPref, int resId) {
		return getString(fbPref.getPrefId(), getResString(resId));
	}

    /**
     * Removes just one leading '#': "#fest" becomes "fest", "##fest" becomes "#fest", and null or
     * empty input comes back unchanged.
     */
    public final String stripHashPrefix(String hashTag) {
        if (!TextUtils.isEmpty(hashTag) && hashTag.startsWith("#")) {
            hashTag = hashTag.substring(1);
        }

        return hashTag;
    }
	
	public String getFacebookAppId() {
	    // Reads from resources only, with an empty format argument, so a string with no format
	    // specifiers comes back as is.
	    return getResString(R.string.facebook_app_id, "");
	}

    public String getFacebookAppSecret() {
        // Defaults to null rather than an empty string, so callers must handle an unset secret.
        return getString(FacebookPrefs.API_SECRET.getPrefId(), null);
    }
	
	public String getFacebookPageID() {
		return getString(FacebookPrefs.SOCIAL_PAGEID.getPrefId(), "");
	}
	
	public String getFacebookShareAppNamespace() {
		// When unset, the resource SP_FACEBOOK_SHARE_APP_NAMESPACE is returned; a stored empty
		// string still wins over it.
		return getStringWithFallback(FacebookPrefs.SHARE_APP_NAMESPACE, R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE);
	}
	
	public String getFacebookShareLocationImageUrl() {
		return getStringWithFallback(FacebookPrefs.SHARE_LOCATION_IMAGE_URL, R.string.SP_FACEBOOK_SHARE_LOCATION_IMAGE_URL);
	}
	
	public String getFacebookShareScheduleImageUrl() {
		return getStringWithFallback(FacebookPrefs.SHARE_SCHEDULE_IMAGE_URL, R.string.SP_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL);
	}
	
	public String getFacebookUserName() {
	    // Empty string when unset, so callers cannot tell an unset name from one saved as empty.
	    return getString(FacebookPrefs.USER_NAME.getPrefId(), "");
	}
	
	public String getInstagramHashTag() {
	    return getString(InstagramPrefs.HASHTAG.getPrefId(), "");
	}

    /**
     * Reads the NEWS_URL key, which putInstagramNewsUrl writes.
     */
    public String getInstagramUrl() {
        return getString(InstagramPrefs.NEWS_URL.getPrefId(), "");
    }

    public String getInstagramSocialUrl() {
        return getString(InstagramPrefs.SOCIAL_URL.getPrefId(), "");
    }

    public String getInstagramUsername() {
        return getString(InstagramPrefs.USERNAME.getPrefId(), "");
    }

    public String getSnapchatUsername() {
        return getString(SnapchatPrefs.USERNAME.getPrefId(), "");
    }

    public String getSpotifyDisplayName() {
        return getString(SpotifyPrefs.DISPLAY_NAME.getPrefId(), "");
    }
    
    public String getSpotifyDeepLinkUrl() {
        return getString(SpotifyPrefs.DEEPLINK_URL.getPrefId(), "");
    }
    
    public String getSpotifySocialUrl() {
        return getString(SpotifyPrefs.AP_SOCIAL_URL.getPrefId(), "");
    }

    /**
     * Taken from resources only; nothing stored through this class can override it.
     */
    public String getMassRelevanceUrl() {
		return getResString(R.string.SP_MASS_RELEVANCE_URL);
	}
	
	public String getPhotoUrl() {
		return getResString(R.string.SP_PHOTO_URL);
	}

    public String getTwitterAtName() {
        return getString(TwitterPrefs.AT_NAME.getPrefId(), "");
    }

    public String getTwitterHashName() {
        return getString(TwitterPrefs.HASH_NAME.getPrefId(), "");
    }

    public String getTwitterMentionsWidgetId() {
        // Like the API secret, this defaults to null when no widget id has been saved.
        return getString(TwitterPrefs.MENTIONS_WIDGET_ID.getPrefId(), null);
    }

	public String getYoutubeChannelUrl() {
		return getString(YoutubePrefs.CHANNEL_URL.getPrefId(), "");
	}

	public String getYoutubeUsername() {
		return getString(YoutubePrefs.USERNAME.getPrefId(), "");
	}

	public boolean hasMassRelevanceEnabled() {
		// Resource flag, fixed at build time and independent of any stored value.
		return getResBoolean(R.bool.SP_MASS_RELEVANCE_ENABLED);
	}

    /**
     * Depends only on whether FacebookUtil currently returns a token; none of the stored Facebook
     * values here affect the result.
     */
    public boolean isFacebookLoggedIn() {
        boolean isLoggedIn = false;

        if (FacebookUtil.getAccessToken() != null) {
            isLoggedIn = true;
        }

        return isLoggedIn;
    }

    public void putFacebookApiSecret(String apiSecret) {
        // Any result from putString is discarded here and in the other putters.
        putString(FacebookPrefs.API_SECRET.getPrefId(), apiSecret);
    }

	/**
	 * Saves the page id that getFacebookPageID reads back, with an empty string as its default.
	 */
	public void putFacebookPageID(String pageId) {
		putString(FacebookPrefs.SOCIAL_PAGEID.getPrefId(), pageId);
	}
	
	public void putFacebookShareAppNamespace(String namespace) {
	    putString(FacebookPrefs.SHARE_APP_NAMESPACE.getPrefId(), namespace);
	}
	
	public void putFacebookShareLocationImageUrl(String url) {
	    putString(FacebookPrefs.SHARE_LOCATION_IMAGE_URL.getPrefId(), url);
	}
	
	public void putFacebookShareScheduleImageUrl(String url) {
	    putString(FacebookPrefs.SHARE_SCHEDULE_IMAGE_URL.getPrefId(), url);
	}
	
	public void putFacebookShareTitleLocation(String title) {
	    putString(FacebookPrefs.SHARE_TITLE_LOCATION.getPrefId(), title);
	}
	
	public void putFacebookShareTitleSchedule(String title) {
	    putString(FacebookPrefs.SHARE_TITLE_SCHEDULE.getPrefId(), title);
	}
	
	public void putFacebookUserName(String userName) {
	    putString(FacebookPrefs.USER_NAME.getPrefId(), userName);
	}

    public void putInstagramHashTag(String hashTag) {
        // Stripping before saving means getInstagramHashTag returns the tag without '#', e.g.
        // "#fest" is read back as "fest".
        hashTag = stripHashPrefix(hashTag);
        putString(InstagramPrefs.HASHTAG.getPrefId(), hashTag);
    }

    public void putInstagramSocialUrl(String socialUrl) {
        putString(InstagramPrefs.SOCIAL_URL.getPrefId(), socialUrl);
    }

    public void putInstagramUsername(String username) {
        putString(InstagramPrefs.USERNAME.getPrefId(), username);
    }
	
	public void putInstagramAccountId(String accountId) {
	    putString(InstagramPrefs.ACCOUNT_ID.getPrefId(), accountId);
	}

    public void putSnapchatUsername(String username) {
        putString(SnapchatPrefs.USERNAME.getPrefId(), username);
    }

    public void putSpotifyDisplayName(String displayName) {
        putString(SpotifyPrefs.DISPLAY_NAME.getPrefId(), displayName);
    }
    
    public void putSpotifyDeepLinkUrl(String deepLinkUrl) {
        putString(SpotifyPrefs.DEEPLINK_URL.getPrefId(), deepLinkUrl);
    }
    
    public void putSpotifySocialUrl(String spotifyUrl) {
        putString(SpotifyPrefs.AP_SOCIAL_URL.getPrefId(), spotifyUrl);
    }

    public void putTwitterAtName(String atName) {
        putString(TwitterPrefs.AT_NAME.getPrefId(), atName);
    }

    public void putTwitterHashName(String hashName) {
        // Same normalization as the Instagram hashtag, so a value such as "#fest" is read back by
        // getTwitterHashName as "fest".
        hashName = stripHashPrefix(hashName);
        putString(TwitterPrefs.HASH_NAME.getPrefId(), hashName);
    }

    public void putTwitterHashtagWidgetId(String widgetId) {
        putString(TwitterPrefs.HASHTAG_WIDGET_ID.getPrefId(), widgetId);
    }

    public void putTwitterMentionsWidgetId(String widgetId) {
        putString(TwitterPrefs.MENTIONS_WIDGET_ID.getPrefId(), widgetId);
    }

    public void putInstagramNewsUrl(String newsUrl) {
        putString(InstagramPrefs.NEWS_URL.getPrefId(), newsUrl);
    }

    public void putTwitterNewsUrl(String newsUrl) {
        putString(TwitterPrefs.NEWS_URL.getPrefId(), newsUrl);
	}

    public void putTwitterSocialUrl(String socialUrl) {
        putString(TwitterPrefs.SOCIAL_URL.getPrefId(), socialUrl);
    }

    public void putTwitterUserWidgetId(String widgetId) {
        putString(TwitterPrefs.USER_WIDGET_ID.getPrefId(), widgetId);
    }

	public void putYoutubeChannelUrl(String youtubeUrl) {
		putString(YoutubePrefs.CHANNEL_URL.getPrefId(), youtubeUrl);
	}

    public void putYoutubeUsername(String youtubeUsername) {
	    putString(YoutubePrefs.USERNAME.getPrefId(), youtubeUsername);
	}
	
	public FeedMode getInitialFeedMode() {
	    // The resource integer must be 0, 1 or 2; any other value makes FeedMode.getInitialFeed
	    // throw.
	    return FeedMode.getInitialFeed(getResInteger(R.integer.SP_INITIAL_SOCIAL_MODE));
	}
}
