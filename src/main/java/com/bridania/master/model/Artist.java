/*
 * Represents one row of the Artists table and offers three ways to build an Artist: from a
 * database cursor through ArtistLoader.loadModel, from a JSON string, or from a Parcel through
 * CREATOR. getContentValues and writeToParcel write the fields back out, and the Parcel
 * constructor must read them in exactly the same order. The like methods write IsLiked, IsDirty
 * and LikedTime straight into the app database row, while getLikes adds a pending local like or
 * unlike taken from ArtistLike. The shared static LOADER holds the column names, builds the
 * discover queries and the table schema, and maps incoming JSON keys to columns through parser
 * helpers. Most JSON key names differ from the column names they feed.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.ScheduledEvent;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Model class for the Artists table.
 */
public class Artist extends Model implements ProfileModel, DiscoverModel, Parcelable, FestModel {
	private static final String TAG = Artist.class.getSimpleName();

	// JSON keys
    public static final String KEY_MUSIC_URL = "MusicUrl";
    public static final String KEY_INSTAGRAM_URL = "InstagramUrl";
    public static final String KEY_DEEZER_URL = "DeezerUrl";
    public static final String KEY_SPOTIFY_URL = "SpotifyTrackUri";
    /**
     * The keys below are JSON field names used by the Artist(String) constructor and by the
     * ArtistLoader parser helpers. Column names live separately in ArtistLoader, for example JSON
     * "TwitterName" against column "Twitter".
     */
    private static final String ARTIST_ID = "ArtistId";
	private static final String ARTIST_NAME = "ArtistName";
	private static final String ARTIST_TITLE = "ArtistTitle";
	private static final String ARTIST_LIKES = "Likes";
	private static final String ARTIST_BIO = "ArtistBio";
	private static final String TWITTER_NAME = "TwitterName";
	private static final String VIDEO_URL = "VideoUrl";
	private static final String SOUNDCLOUD = "SoundCloud";
	private static final String SPOTIFY_TRACK_URI = "SpotifyTrackUri";
	private static final String INSTAGRAM_URL = "InstagramUrl";
    private static final String MUSIC_URL = "MusicUrl";
	private static final String WEBSITE_URL = "WebsiteUrl";
	private static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
	private static final String SMALL_IMAGE_URL = "SmallImageUrl";
	private static final String BIG_IMAGE_URL = "BigImageUrl";
	private static final String IS_LINEUP_ARTIST = "IsLineupArtist";
	private static final String IS_MULTI_ARTIST = "IsMultiArtist";
	private static final String FACEBOOK_URL = "FacebookUrl";
	private static final String IS_FEATURED = "IsFeaturedArtist";
	private static final String FEATURED_SORT_ORDER = "FeaturedSortOrder";
	private static final String CATEGORY_IDS = "CategoryIds";
	private static final String DEEZER_URL = "DeezerUrl";
	
	/**
	 * The single loader instance. Code in this class reaches the loader's private static column
	 * names through it, as in LOADER.ARTIST_ID, and those resolve to the nested class's static
	 * fields.
	 */
	public static final ArtistLoader LOADER = new ArtistLoader();
	
    /**
     * Parcelable factory that rebuilds an Artist through the Artist(Parcel) constructor.
     */
    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in); 
        }
 
		@Override
		public Artist[] newArray(int size) {
			return new Artist[size];
		}
    };
    
    private long mId;
    private String mName;
    private String mTitle;
    /**
     * Set only from the ArtistCompany column or a Parcel; the JSON constructor never fills it.
     */
    private String mCompany;
    private long mLikes;
    private boolean mIsLiked;
    /**
     * Marks a like change made locally; the toggleLike methods flip it and clearDirty resets it
     * both here and in the row.
     */
    private boolean mIsDirty;
    /**
     * Seconds since the epoch, because the toggleLike methods divide currentTimeMillis by 1000.
     */
    private long mLikedTime;
    private String mBio;
	private String mShoutOut;
    private String mTwitter;
    /**
     * When loaded from a cursor, this holds only the text after the last '/' of the stored
     * SoundCloud value.
     */
    private String mSoundCloud;
    private String mSpotify;
	private String mInstagram;
    private String mMusicUrl;
    private String mVideo;
    private String mWebsite;
    private String mOriginalImage;
    private String mMasterImage;
    private String mListViewImage;
    private String mSmallImage;
    private String mBigImage;
    private boolean mIsLineup;
    private boolean mIsMulti;
	private String mFacebook;
	private boolean mIsFeatured;
	private long mFeaturedSortOrder;
	private String mCategoryIds;
	private String mDeezerUrl;
    /**
     * Not written to a Parcel or to ContentValues, so it is lost on any round trip through either.
     */
    public EventType eventType;

    /**
     * Clears the flag in memory and sets IsDirty to 0 in the matching row. The WHERE clause is
     * built by concatenation, so an id of 42 gives "ArtistId=42", and no other column is changed.
     */
    public void clearDirty() {
    	mIsDirty = false;
    	ContentValues cv = new ContentValues();
    	cv.put(LOADER.IS_DIRTY, 0);

        Database db = DatabaseFactory.getAppDatabase();
        db.update(LOADER.getTableName(), cv, TextHelper.newBuilder(LOADER.ARTIST_ID + "=").append(mId).toString());
    }

    /**
     * Returns the same value as getBio.
     */
    public String getAbout() {
        return mBio;
    }

    public String getBigImageUrl() {
        return mBigImage;
    }

    public String getBio() {
        return mBio;
    }
    
    public String getCategoryIds() {
    	return mCategoryIds;
    }
    
    public String getCompany() {
        return mCompany;
    }
    
    @Override
    public ContentValues getContentValues(ContentValues values) {
    	values.put(LOADER.ARTIST_ID, mId);
    	values.put(LOADER.ARTIST_NAME, mName);
    	values.put(LOADER.ARTIST_TITLE, mTitle);
    	values.put(LOADER.ARTIST_LIKES, mLikes);
    	values.put(LOADER.IS_LIKED, mIsLiked);
    	values.put(LOADER.IS_DIRTY, mIsDirty);
        values.put(LOADER.ARTIST_LIKES_EPOCH, mLikedTime);
        values.put(LOADER.IS_FEATURED, mIsFeatured);
        values.put(LOADER.FEATURED_SORT_ORDER, mFeaturedSortOrder);
    	values.put(LOADER.ARTIST_BIO, mBio);
    	values.put(LOADER.SHOUT_OUT, mShoutOut);
    	values.put(LOADER.ARTIST_TWITTER, mTwitter);
    	values.put(LOADER.ARTIST_SOUNDCLOUD, mSoundCloud);
    	values.put(LOADER.ARTIST_SPOTIFY, mSpotify);
		values.put(LOADER.ARTIST_INSTAGRAM, mInstagram);
        values.put(LOADER.ARTIST_MUSIC_URL, mMusicUrl);
    	values.put(LOADER.ARTIST_VIDEO, mVideo);
    	values.put(LOADER.ARTIST_WEBSITE, mWebsite);
    	values.put(LOADER.ARTIST_ORIGINAL_IMAGE, mOriginalImage);
    	values.put(LOADER.ARTIST_MASTER_IMAGE, mMasterImage);
    	values.put(LOADER.ARTIST_LISTVIEW_IMAGE, mListViewImage);
    	values.put(LOADER.ARTIST_SMALL_IMAGE, mSmallImage);
    	values.put(LOADER.ARTIST_BIG_IMAGE, mBigImage);
    	values.put(LOADER.IS_LINEUP, mIsLineup);
    	values.put(LOADER.IS_MULTI, mIsMulti);
    	values.put(LOADER.ARTIST_FACEBOOK, mFacebook);
    	values.put(LOADER.CATEGORY_IDS, mCategoryIds);
		values.put(LOADER.DEEZER_URL, mDeezerUrl);
    	return values;
    }

	public String getDeezer() { return mDeezerUrl; }

	@Override
	public String getDiscoverImageUrl() {
		// The big image doubles as the Discover image, which matches the discover queries that
		// require BigImage to be non-null.
		return getBigImageUrl();
	}
	
	@Override
	public String getDiscoverTitle() {
		return getName();
	}

	@Override
	public String getFacebook() {
		return mFacebook;
	}
	
	public long getFeaturedSortOrder() {
		return mFeaturedSortOrder;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public String getInstagram() {
		return mInstagram;
	}
	
	public long getLikedTime() {
		return mLikedTime;
	}

	/**
	 * Starts from the stored count and adds the local like state for this id, read through a new
	 * ArtistLike on every call rather than from this object's own flags. A pending like adds 1, a
	 * pending unlike subtracts 1, and anything that is not dirty adds 0. For example, with mLikes
	 * = 10 a dirty like gives 11 and a dirty unlike gives 9.
	 */
	public long getLikes() {
        ArtistLike artistLike = new ArtistLike(mId);

        long localDiff = (artistLike.isDirty() && artistLike.isLiked()) ? 1 : ((artistLike.isDirty() && !artistLike.isLiked() ? -1 : 0));
        return mLikes + localDiff;
	}
	
	public String getListViewImageUrl() {
		return mListViewImage;
	}
	
	public String getMasterImageUrl() {
		return mMasterImage;
	}

	@Override
	public ModelType getModelType() {
		return Model.ModelType.ARTIST;
	}

	public String getMusicUrl() {
		return mMusicUrl;
	}

	@Override
	public String getName() {
        // Only one leading space is removed, so "  Name" comes back as " Name". A null name is
        // returned as null.
        if (mName != null && mName.startsWith(" ")) {
            return mName.substring(1);
        }
        return mName;
	}

    public String getOriginalImageUrl() {
        return mOriginalImage;
    }
    
    public String getShoutOut() {
    	return mShoutOut;
    }

    public String getSmallImageUrl() {
        return mSmallImage;
    }

    /**
     *  This is usually the artist's soundcloud username
     */
    public String getSoundcloud() {
        return mSoundCloud;
    }
    
    public String getSpotify() {
    	return mSpotify;
    }
    
    @Override
    public String getTableName() {
    	return LOADER.getTableName();
    }

	public String getTitle() {
    	return mTitle;
    }

    /**
     * This is usually the artist's twitter handle
     */
    public String getTwitter() {
    	return mTwitter;
    }

    public String getVideo() {
    	return mVideo;
    }

	public String getWebsite() {
    	return mWebsite;
    }

    /**
     * Same test as TextUtils.isEmpty, written out by hand: true only for a non-null string of
     * length at least 1.
     */
    public boolean hasDeezer() {
        return !(mDeezerUrl == null || mDeezerUrl.length() <= 0);
    }

    public boolean hasFacebook() {
		return !TextUtils.isEmpty(mFacebook);
	}
	
	public boolean hasInstagram() {
		return !TextUtils.isEmpty(mInstagram);
	}

    public boolean hasMusicUrl() {
        return !TextUtils.isEmpty(mMusicUrl);
    }

    public boolean hasSoundcloud() {
        return !TextUtils.isEmpty(mSoundCloud);
    }

    /**
     * Requires a "spotify:" URI prefix, so "spotify:track:abc" counts but a web link to the same
     * track does not.
     */
    public boolean hasSpotify() {
		return !TextUtils.isEmpty(mSpotify) && mSpotify.startsWith("spotify:");
	}
	
	public boolean hasTwitter() {
		return !TextUtils.isEmpty(mTwitter);
	}
	
	public boolean hasVideo() {
		return !TextUtils.isEmpty(mVideo);
	}
	
	public boolean hasWebsite() {
        return !(mWebsite == null || mWebsite.length() <= 0);
    }

	public boolean isDirty() {
		return mIsDirty;
	}
	
	public boolean isFeatured() {
		return mIsFeatured;
	}

    public boolean isLiked() {
        return mIsLiked;
    }
    
    public boolean isLineup() {
    	return mIsLineup;
    }

    public boolean isMultiArtist() {
        return mIsMulti;
    }

	/**
	 * Reads the artist's event ids from the app database and the scheduled event ids from the user
	 * database, and returns true at the first id found in both. If either list is empty, the
	 * result is false. List.contains scans linearly, so the cost grows with events times scheduled
	 * entries.
	 */
	public boolean isScheduled() {
		Database db = DatabaseFactory.getAppDatabase();
		Database uDb = DatabaseFactory.getUserDatabase();
		
		List<Long> events = ModelQueries.getArtistEvents(db, mId);
		List<Long> schedule = ScheduledEvent.getScheduledEvents(uDb);
		
		for (long eventId : events) {
			if (schedule.contains(eventId)) return true;
		}
		return false;
	}

	/**
	 * Flips both liked and dirty, so two toggles on the same object return to the starting state:
	 * (false, false) becomes (true, true) and then (false, false) again. Only the three like
	 * columns of this row are updated, and mLikes is left unchanged.
	 */
	public void toggleLike() {
		mIsLiked = !mIsLiked;
		mIsDirty = !mIsDirty;  // toggle dirty flag for like operation
		mLikedTime = System.currentTimeMillis() / 1000L;
		
		ContentValues values = new ContentValues();
		values.put(LOADER.IS_LIKED, (mIsLiked ? 1 : 0));
		values.put(LOADER.IS_DIRTY, (mIsDirty ? 1 : 0));
		values.put(LOADER.ARTIST_LIKES_EPOCH, mLikedTime);
		
		Database db = DatabaseFactory.getAppDatabase();
		db.update(LOADER.getTableName(), values, TextHelper.newBuilder(LOADER.ARTIST_ID + "=").append(mId).toString());
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(mId);
        out.writeString(mName);
        out.writeString(mTitle);
        out.writeString(mCompany);
        out.writeLong(mLikes);
        out.writeInt(mIsLiked ? 1 : 0);
    	out.writeInt(mIsDirty ? 1 : 0);
    	out.writeLong(mLikedTime);
        out.writeString(mBio);
        out.writeString(mShoutOut);
        out.writeString(mTwitter);
        out.writeString(mSoundCloud);
        out.writeString(mSpotify);
        out.writeString(mInstagram);
        out.writeString(mMusicUrl);
        out.writeString(mVideo);
        out.writeString(mWebsite);
        out.writeString(mOriginalImage);
        out.writeString(mMasterImage);
        out.writeString(mListViewImage);
        out.writeString(mSmallImage);
        out.writeString(mBigImage);
        out.writeInt(mIsLineup ? 1 : 0);
        out.writeInt(mIsMulti ? 1 : 0);
        out.writeString(mFacebook);
        out.writeInt(mIsFeatured ? 1 : 0);
        out.writeLong(mFeaturedSortOrder);
        out.writeString(mCategoryIds);
        out.writeString(mDeezerUrl);
    }

    @Override
    public String getModelName() {
        return "artist";
    }

    /**
     * Used only by ArtistLoader.loadModel, which sets each field directly.
     */
    private Artist() {
        
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any boolean int other than 1
     * becomes false.
     */
    public Artist(Parcel in) {
    	mId = in.readLong();
        mName = in.readString();
        mTitle = in.readString();
        mCompany = in.readString();
        mLikes = in.readLong();
        mIsLiked = in.readInt() == 1 ? true : false;
        mIsDirty = in.readInt() == 1 ? true : false;
        mLikedTime = in.readLong();
        mBio = in.readString();
        mShoutOut = in.readString();
        mTwitter = in.readString();
        mSoundCloud = in.readString();
        mSpotify = in.readString();
        mInstagram = in.readString();
        mMusicUrl = in.readString();
        mVideo = in.readString();
        mWebsite = in.readString();
        mOriginalImage = in.readString();
        mMasterImage = in.readString();
        mListViewImage = in.readString();
        mSmallImage = in.readString();
        mBigImage = in.readString();
        mIsLineup = in.readInt() == 1 ? true : false;
        mIsMulti = in.readInt() == 1 ? true : false;
        mFacebook = in.readString();
        mIsFeatured = in.readInt() == 1 ? true : false;
        mFeaturedSortOrder = in.readLong();
        mCategoryIds = in.readString();
		mDeezerUrl = in.readString();
    }
    
    /**
     * Sets liked to the given state but still flips dirty whether or not the state changed.
     * Calling it with true on an artist that is already liked and not dirty leaves the artist
     * liked and dirty.
     */
    public void toggleLike(boolean newLikeState) {
		mIsLiked = newLikeState;
		mIsDirty = !mIsDirty;  // toggle dirty flag for like operation
		mLikedTime = System.currentTimeMillis() / 1000L;
		
		ContentValues values = new ContentValues();
		values.put(LOADER.IS_LIKED, (mIsLiked ? 1 : 0));
		values.put(LOADER.IS_DIRTY, (mIsDirty ? 1 : 0));
		values.put(LOADER.ARTIST_LIKES_EPOCH, mLikedTime);
		
		Database db = DatabaseFactory.getAppDatabase();
		db.update(LOADER.getTableName(), values, TextHelper.newBuilder(LOADER.ARTIST_ID + "=").append(mId).toString());    	
}

    @Override
    public int describeContents() {
        return 0;
    }

	@Override
	public String getType() {
		return "performer";
	}

	@Override
	public String getAddress() {
		return null;
	}

    /**
     * Each getter throws if its key is missing or has the wrong type. The catch then leaves every
     * later field at its default, null, 0 or false. For example, a missing "ArtistBio" keeps id,
     * title, name and likes but leaves bio and all fields after it unset. Company, shout-out, like
     * state, liked time, original image and master image are never read from JSON.
     */
    public Artist(String json) {
    	try {
    		JSONObject artist = new JSONObject(json);
    		mId = artist.getLong(ARTIST_ID);
    		mTitle = artist.getString(ARTIST_TITLE);
    		mName = artist.getString(ARTIST_NAME);
    		mLikes = artist.getLong(ARTIST_LIKES);
    		mBio = artist.getString(ARTIST_BIO);
    		mTwitter = artist.getString(TWITTER_NAME);
    		mSoundCloud = artist.getString(SOUNDCLOUD);
    		mSpotify = artist.getString(SPOTIFY_TRACK_URI);
    		mVideo = artist.getString(VIDEO_URL);
    		mWebsite = artist.getString(WEBSITE_URL);
    		mListViewImage = artist.getString(LISTVIEW_IMAGE_URL);
    		mSmallImage = artist.getString(SMALL_IMAGE_URL);
    		mBigImage = artist.getString(BIG_IMAGE_URL);
    		mIsLineup = artist.getBoolean(IS_LINEUP_ARTIST);
    		mIsMulti = artist.getBoolean(IS_MULTI_ARTIST);
    		mFacebook = artist.getString(FACEBOOK_URL);
    		mInstagram = artist.getString(INSTAGRAM_URL);
            mMusicUrl = artist.getString(MUSIC_URL);
    		mIsFeatured = artist.getBoolean(IS_FEATURED);
    		mFeaturedSortOrder = artist.getLong(FEATURED_SORT_ORDER);
    		mCategoryIds = artist.getString(CATEGORY_IDS);
    		mDeezerUrl = artist.getString(DEEZER_URL);
    	} catch(Exception ex) {
			ex.printStackTrace();
    	}
    }

    /**
     * Maps between the Artists table and Artist objects and builds the queries for the discover
     * lists. The private constructor means only the LOADER instance exists.
     */
    public static class ArtistLoader extends ModelLoader {

        /**
         * Column names for the Artists table. Inside this class they shadow the outer JSON key
         * constants that share the same names.
         */
        private static final String ARTIST_ID = "ArtistId";
        private static final String ARTIST_NAME = "ArtistName";
        private static final String ARTIST_TITLE = "ArtistTitle";
        private static final String ARTIST_COMPANY = "ArtistCompany";
        private static final String ARTIST_LIKES = "Likes";
        private static final String IS_LIKED = "IsLiked";
        private static final String IS_DIRTY = "IsDirty";
        private static final String ARTIST_LIKES_EPOCH = "LikedTime";
        private static final String ARTIST_BIO = "ArtistBio";
        private static final String SHOUT_OUT = "ShoutOut";
        private static final String ARTIST_TWITTER = "Twitter";
        private static final String ARTIST_SOUNDCLOUD = "SoundCloud";
        private static final String ARTIST_INSTAGRAM = "InstagramUrl";
        private static final String ARTIST_MUSIC_URL = "MusicUrl";
        private static final String ARTIST_SPOTIFY = "SpotifyTrackUri";
        private static final String ARTIST_VIDEO = "Video";
        private static final String ARTIST_WEBSITE = "Website";
        private static final String ARTIST_ORIGINAL_IMAGE = "OriginalImage";
        private static final String ARTIST_MASTER_IMAGE = "MasterImage";
        private static final String ARTIST_LISTVIEW_IMAGE = "ListViewImage";
        private static final String ARTIST_SMALL_IMAGE = "SmallImage";
        private static final String ARTIST_BIG_IMAGE = "BigImage";
        private static final String IS_LINEUP = "IsLineup";
        private static final String IS_MULTI = "IsMultiArtist";
        private static final String ARTIST_FACEBOOK = "Facebook";
        private static final String IS_FEATURED = "IsFeatured";
        private static final String FEATURED_SORT_ORDER = "FeaturedSortOrder";
        private static final String CATEGORY_IDS = "CategoryIds";
		private static final String DEEZER_URL = "DeezerUrl";

        @Override
        public ModelType getModelType() {
            return ModelType.ARTIST;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Artist artist = new Artist();

            artist.mId = readLong(cursor, LOADER.ARTIST_ID);
            artist.mName = readString(cursor, LOADER.ARTIST_NAME);
            artist.mTitle = readString(cursor, LOADER.ARTIST_TITLE);
            artist.mCompany = readString(cursor, LOADER.ARTIST_COMPANY);
            artist.mLikes = readLong(cursor, LOADER.ARTIST_LIKES);
            artist.mIsLiked = readBoolean(cursor, LOADER.IS_LIKED);
            artist.mIsDirty = readBoolean(cursor, LOADER.IS_DIRTY);
            artist.mLikedTime = readLong(cursor, LOADER.ARTIST_LIKES_EPOCH);
            artist.mIsFeatured = readBoolean(cursor, LOADER.IS_FEATURED);
            artist.mFeaturedSortOrder = readLong(cursor, LOADER.FEATURED_SORT_ORDER);
            artist.mBio = readString(cursor, LOADER.ARTIST_BIO);
            artist.mShoutOut = readString(cursor, LOADER.SHOUT_OUT);
            artist.mTwitter = readString(cursor, LOADER.ARTIST_TWITTER);
            artist.mVideo = readString(cursor, LOADER.ARTIST_VIDEO);

            String scUrl = readString(cursor, LOADER.ARTIST_SOUNDCLOUD);
            if (scUrl != null) {
                int lastSlash = scUrl.lastIndexOf('/');
                if (lastSlash >= 0) {
                    artist.mSoundCloud = scUrl.substring(lastSlash + 1);
                }
            }

            artist.mSpotify = readString(cursor, LOADER.ARTIST_SPOTIFY);
            artist.mInstagram = readString(cursor, LOADER.ARTIST_INSTAGRAM);
            artist.mMusicUrl = readString(cursor, LOADER.ARTIST_MUSIC_URL);
            artist.mWebsite = readString(cursor, LOADER.ARTIST_WEBSITE);
            artist.mOriginalImage = readString(cursor, LOADER.ARTIST_ORIGINAL_IMAGE);
            artist.mMasterImage = readString(cursor, LOADER.ARTIST_MASTER_IMAGE);
            artist.mListViewImage = readString(cursor, LOADER.ARTIST_LISTVIEW_IMAGE);
            artist.mSmallImage = readString(cursor, LOADER.ARTIST_SMALL_IMAGE);
            artist.mBigImage = readString(cursor, LOADER.ARTIST_BIG_IMAGE);
            artist.mIsLineup = readBoolean(cursor, LOADER.IS_LINEUP);
            artist.mIsMulti = readBoolean(cursor, LOADER.IS_MULTI);
            artist.mFacebook = readString(cursor, LOADER.ARTIST_FACEBOOK);
            artist.mCategoryIds = readString(cursor, LOADER.CATEGORY_IDS);
			artist.mDeezerUrl = readString(cursor, LOADER.DEEZER_URL);

            return artist;
        }
        
        /**
         * Selects lineup artists with a non-null BigImage, sorted by name. The limiter is pasted
         * after LIMIT as is, so the caller supplies the clause text, such as "20" or "20 OFFSET
         * 40". An empty-string image passes this filter because only null is excluded.
         */
        public List<Artist> loadAllDiscoverArtists(String limiter) {
            Database db = DatabaseFactory.getAppDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(LOADER.getTableName())
            .append(" WHERE ").append(LOADER.ARTIST_BIG_IMAGE).append(" NOT NULL AND ").append(IS_LINEUP).append("=1")
            .append(" ORDER BY ").append(LOADER.ARTIST_NAME).append(" ASC ")
            .append("LIMIT ").append(limiter);

            return Artist.LOADER.loadArtistsFromCursor(db.rawQuery(sb.toString()));
        }

        /**
         * Joins each artist to its Events through Events.ArtistId and expands every event's
         * CategoryIds JSON array with SQLite's json_each. An artist is kept when any of those
         * categories appears in categoryIds, which is pasted inside IN (...) and must be a
         * comma-separated list such as "3,7". DISTINCT collapses the repeated rows that several
         * matching events or categories produce.
         */
        public List<Artist> loadAllDiscoverArtistsCategorized(String limiter, String categoryIds) {
            Database db = DatabaseFactory.getAppDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT Artists.* FROM Artists ")
            .append("INNER JOIN Events ON Events.ArtistId = Artists.ArtistId, json_each(Events.CategoryIds) ")
            .append("WHERE json_each.value IN (").append(categoryIds).append(") AND BigImage NOT NULL AND IsLineup=1 ")
            .append("ORDER BY ").append(LOADER.ARTIST_NAME).append(" ASC ")
            .append("LIMIT ").append(limiter);

            return Artist.LOADER.loadArtistsFromCursor(db.rawQuery(sb.toString()));
        }

        /**
         * Returns the featured lineup artists with a big image for the given event type.
         */
        public List<Artist> loadArtistsFromEventType(long eventTypeId) {
            List<Artist> artists = new ArrayList<Artist>();

            Database db = DatabaseFactory.getAppDatabase();
            String sql = "SELECT ArtistId FROM Events WHERE EventTypeId = ";

            // Rows are the events of this type, so an artist with several such events is resolved
            // and may be added once per event; the list is not de-duplicated.
            Cursor data = TextHelper.rawQueryWithId(sql, eventTypeId, db);
            if (data != null) {
                try {
                    int aIndex = data.getColumnIndex(ARTIST_ID);

                    while (data.moveToNext()) {
                        long id = data.getLong(aIndex);

                        // getArtistFromId has already dropped non-lineup artists and any artist it
                        // failed to load, so a null here means the row is skipped.
                        Artist artist = getArtistFromId(id);
                        if (artist != null && artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty()) {

                            if (artist.isFeatured()) {
                               artists.add(artist);
                            }

                        }

                    }

                } finally {
                    data.close();
                }
            }

            return artists;
        }

        /**
         * Unlike the other discover queries, this one does not filter on IsLineup. It orders by
         * FeaturedSortOrder ascending, and the limiter is used as in loadAllDiscoverArtists.
         */
        public List<Artist> loadDiscoverFeaturedArtists(String limiter) {
            List<Artist> artists = null;

            Database db = DatabaseFactory.getAppDatabase();

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(LOADER.getTableName())
                    .append(" WHERE ").append(IS_FEATURED).append("=1 AND ").append(ARTIST_BIG_IMAGE).append(" NOT NULL")
                    .append(" ORDER BY ").append(FEATURED_SORT_ORDER).append(" ASC ")
                    .append("LIMIT ").append(limiter);

            Cursor data = db.rawQuery(sb.toString());
            artists = loadArtistsFromCursor(data);

            return artists;
        }

        /**
         * Links artists to events through the EventArtists table instead of Events.ArtistId, so
         * every linked event's categories count. The filters and ordering are the same as in
         * loadDiscoverFeaturedArtists.
         */
        public List<Artist> loadDiscoverFeaturedArtistsCategorized(String limiter, String categoryIds) {
            Database db = DatabaseFactory.getAppDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT Artists.* FROM Artists ")
            .append("INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId ")
            .append("INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) ")
            .append("WHERE json_each.value IN (").append(categoryIds).append(") AND Artists.IsFeatured=1 AND BigImage NOT NULL ")
            .append("ORDER BY ").append(FEATURED_SORT_ORDER).append(" ASC ")
            .append("LIMIT ").append(limiter);

            return Artist.LOADER.loadArtistsFromCursor(db.rawQuery(sb.toString()));
        }
        
        /**
         * Orders by the stored Likes count, highest first, and breaks ties by name. Pending local
         * likes, which getLikes would add, do not affect this order.
         */
        public List<Artist> loadDiscoverMostLiked(String limiter) {
            Database db = DatabaseFactory.getAppDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM ").append(LOADER.getTableName())
            .append(" WHERE ").append(LOADER.ARTIST_BIG_IMAGE).append(" NOT NULL AND ").append(IS_LINEUP).append("=1")
            .append(" ORDER BY ").append(LOADER.ARTIST_LIKES)
            .append(" DESC, ").append(LOADER.ARTIST_NAME).append(" ASC ")
            .append("LIMIT ").append(limiter);
            return Artist.LOADER.loadArtistsFromCursor(db.rawQuery(sb.toString()));
        }

        /**
         * Uses the same category join as loadAllDiscoverArtistsCategorized, with the most-liked
         * ordering of loadDiscoverMostLiked.
         */
        public List<Artist> loadDiscoverMostLikedCategorized(String limiter, String categoryIds) {
            Database db = DatabaseFactory.getAppDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT Artists.* FROM Artists ")
            .append("INNER JOIN Events ON Events.ArtistId = Artists.ArtistId, json_each(Events.CategoryIds) ")
            .append("WHERE json_each.value IN (").append(categoryIds).append(") AND BigImage NOT NULL AND IsLineup=1 ")
            .append("ORDER BY ").append(LOADER.ARTIST_LIKES).append(" DESC, ")
            .append(LOADER.ARTIST_NAME).append(" ASC ")
            .append("LIMIT ").append(limiter);

            return Artist.LOADER.loadArtistsFromCursor(db.rawQuery(sb.toString()));
        }

        /**
         * A null cursor gives an empty list. Otherwise every row is turned into an Artist through
         * loadModel, and the cursor is closed in finally even if loading throws.
         */
        private static List<Artist> loadArtistsFromCursor(Cursor artistData) {
            List<Artist> artists = new ArrayList<Artist>();

            if (artistData != null) {
                try {
                    while(artistData.moveToNext()) {
                        Artist artist = (Artist) Artist.LOADER.loadModel(artistData);

                        if (artist != null) {
                            artists.add(artist);
                        }
                    }

                } finally {
                    artistData.close();
                }
            }

            return artists;
        }

        /**
         * Same event-type walk as loadArtistsFromEventType without the featured filter. Results
         * stay in the order the Events rows arrive, because nothing here sorts by likes, and the
         * list may hold the same artist more than once.
         */
        public List<Artist> loadMostLikedFromEventType(long eventTypeId) {
            List<Artist> artists = new ArrayList<Artist>();

            Database db = DatabaseFactory.getAppDatabase();
            String sql = "SELECT ArtistId FROM Events WHERE EventTypeId = ";

            Cursor data = TextHelper.rawQueryWithId(sql, eventTypeId, db);
            if (data != null) {
                try {
                    int aIndex = data.getColumnIndex(ARTIST_ID);

                    while (data.moveToNext()) {
                        long id = data.getLong(aIndex);

                        Artist artist = getArtistFromId(id);
                        if (artist != null && artist.getBigImageUrl() != null && !artist.getBigImageUrl().isEmpty()) {
                            artists.add(artist);
                        }

                    }

                } finally {
                    data.close();
                }
            }

            return artists;
        }

        /**
         * Returns null for any failure from ModelCore, including a failed cast and a null model,
         * since calling isLineup on null throws into the catch. It also returns null for artists
         * whose lineup flag is false.
         */
        private Artist getArtistFromId(long id) {
            Artist artist = null;

            try {
                artist = (Artist) ModelCore.getCore().requestModel(getModelType(), id);
                if (!artist.isLineup()) {
                    artist = null;
                }

            } catch (Exception e) {
                // missing or unloadable artists are skipped
            }

            return artist;
        }

        @Override
        public String getSqlCreateString() {
            // ArtistId is the INTEGER PRIMARY KEY. IsRemoved, TimelineArtistId and
            // TimelineLineupId are created here but no constant or field in this class reads them.
            // Because of IF NOT EXISTS, an existing table is never altered, so a new column added
            // here reaches only freshly created tables.
            return "CREATE TABLE IF NOT EXISTS Artists(" + ARTIST_ID + " INTEGER PRIMARY KEY," +
                    ARTIST_NAME + " TEXT," +
                    ARTIST_TITLE + " TEXT," +
                    ARTIST_COMPANY + " TEXT," +
                    ARTIST_LIKES + " INTEGER," +
                    IS_LIKED + " INTEGER," +
                    IS_DIRTY + " INTEGER," +
                    ARTIST_LIKES_EPOCH + " INTEGER," +
                    IS_FEATURED + " BOOLEAN," +
                    FEATURED_SORT_ORDER + " INTEGER," +
                    ARTIST_BIO + " TEXT," +
                    SHOUT_OUT + " TEXT," +
                    ARTIST_TWITTER + " TEXT," +
                    ARTIST_SOUNDCLOUD + " TEXT," +
                    ARTIST_SPOTIFY + " TEXT," +
                    ARTIST_INSTAGRAM + " TEXT," +
					ARTIST_MUSIC_URL + " TEXT," +
					"IsRemoved INTEGER," +
                    ARTIST_VIDEO + " TEXT," +
                    ARTIST_WEBSITE + " TEXT," +
                    ARTIST_ORIGINAL_IMAGE + " TEXT," +
                    ARTIST_MASTER_IMAGE + " TEXT," +
                    ARTIST_LISTVIEW_IMAGE + " TEXT," +
                    ARTIST_SMALL_IMAGE + " TEXT," +
                    ARTIST_BIG_IMAGE + " TEXT," +
                    "TimelineArtistId INTEGER," +
                    "TimelineLineupId INTEGER," +
                    IS_LINEUP + " INTEGER," +
                    IS_MULTI + " INTEGER," +
                    ARTIST_FACEBOOK + " TEXT," +
                    CATEGORY_IDS + " TEXT," +
					DEEZER_URL + " TEXT" +
                    ")";
        }

        @Override
        public String getTableName() {
            return "Artists";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Registers this loader for the "Artists" subpackage name.
            return Arrays.asList("Artists");
        }

        @Override
        public String getIdColumnName() {
            return LOADER.ARTIST_ID;
        }

        /**
         * Each call maps a JSON key, the first argument, to a parser that writes into a column.
         * Some keys come from the outer class because the loader has no constant of that name, for
         * example TWITTER_NAME "TwitterName" feeding column "Twitter" and IS_LINEUP_ARTIST feeding
         * "IsLineup".
         */
        private ArtistLoader() {
            putParserHelper(ARTIST_ID, new JsonLongParser(ARTIST_ID));
            putParserHelper(ARTIST_NAME, new JsonStringParser(ARTIST_NAME));
            putParserHelper(ARTIST_TITLE, new JsonStringParser(ARTIST_TITLE));
            putParserHelper(ARTIST_LIKES, new JsonLongParser(ARTIST_LIKES));
            putParserHelper(ARTIST_BIO, new JsonStringParser(ARTIST_BIO));
            putParserHelper(TWITTER_NAME, new JsonStringParser(ARTIST_TWITTER));
            putParserHelper(VIDEO_URL, new JsonStringParser(ARTIST_VIDEO));
            putParserHelper(SOUNDCLOUD, new JsonStringParser(ARTIST_SOUNDCLOUD));
            putParserHelper(SPOTIFY_TRACK_URI, new JsonStringParser(ARTIST_SPOTIFY));
            putParserHelper(INSTAGRAM_URL, new JsonStringParser(ARTIST_INSTAGRAM));
            putParserHelper(MUSIC_URL, new JsonStringParser(ARTIST_MUSIC_URL));
            putParserHelper(WEBSITE_URL, new JsonStringParser(ARTIST_WEBSITE));
            putParserHelper(LISTVIEW_IMAGE_URL, new JsonStringParser(ARTIST_LISTVIEW_IMAGE));
            putParserHelper(SMALL_IMAGE_URL, new JsonStringParser(ARTIST_SMALL_IMAGE));
            putParserHelper(BIG_IMAGE_URL, new JsonStringParser(ARTIST_BIG_IMAGE));
            putParserHelper(IS_LINEUP_ARTIST, new JsonBooleanParser(IS_LINEUP));
            putParserHelper(IS_MULTI_ARTIST, new JsonBooleanParser(IS_MULTI));
            putParserHelper(FACEBOOK_URL, new JsonStringParser(ARTIST_FACEBOOK));
            // Qualified with Artist because the inner IS_FEATURED is the column "IsFeatured",
            // while the JSON key is "IsFeaturedArtist".
            putParserHelper(Artist.IS_FEATURED, new JsonBooleanParser(IS_FEATURED));
            putParserHelper(FEATURED_SORT_ORDER, new JsonLongParser(FEATURED_SORT_ORDER));
            // Category ids arrive as a JSON array of longs; the categorized discover queries read
            // Events.CategoryIds with json_each, not this column.
            putParserHelper(CATEGORY_IDS, new JsonLongArrayParser(CATEGORY_IDS));
			putParserHelper(DEEZER_URL, new JsonStringParser(DEEZER_URL));
        }

    }

}
