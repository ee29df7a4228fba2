/*
 * Holds one news item and moves it between three forms: a JSON string parsed by the String
 * constructor, a row of the News table read by NewsLoader.loadModel, and ContentValues filled by
 * getContentValues. The nested NewsLoader is reached through the single LOADER instance. It
 * declares the table schema and registers a JSON parser helper per server field. Its column names
 * must stay identical to the keys used by getContentValues and loadModel, because all three
 * address columns by string name. loadDiscoverFeaturedNews matches FeaturedNews entries for a type
 * against stored rows, and each result exposes its image and title through getDiscoverImageUrl and
 * getDiscoverTitle.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class News extends Model implements FestModel, DiscoverModel {

    /**
     * Column names copied from NewsLoader with the same string values; loadModel and
     * loadDiscoverFeaturedNews mix these with the NewsLoader keys, so a rename must change both
     * copies.
     */
    public static final String KEY_NEWS_ID = "NewsId";
    public static final String KEY_TABLE_NAME = "News";
    public static final String KEY_DEEP_LINK_URL = "DeepLinkUrl";
    public static final String KEY_DEVICE_TYPE = "DeviceType";
    public static final String KEY_IS_SEGMENTED_PUSH = "IsSegmentedPush";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_URL = "Url";
    public static final String KEY_HAS_READ = "HasRead";
    public static final String KEY_SMALL_IMAGE_URL = "SmallImageUrl";
    public static final String KEY_BIG_IMAGE_URL = "BigImageUrl";

    public static final String TAG = KEY_TABLE_NAME;
    private long mId;
    private String mTitle, mText;
    /**
     * Stored in the AddDate column; set through setPublishDate and returned by the deprecated
     * getDate.
     */
    private long mDate;
    private long mCreatedDate;
    private long mFeedId;
    private String mDeepLinkUrl;
    private boolean mIsFeatured;
    private String mSmallImageUrl;
    private String mBigImageUrl;
    /**
     * The JSON constructor never sets this flag, so it comes only from setRead or from the HasRead
     * column in loadModel.
     */
    private boolean mRead;
    private String mUrl;
    private String mDeviceType;
    private boolean mIsSegmentedPush;

    public News() {}

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    @Override
    public ContentValues getContentValues(ContentValues values) {
        // Fills the caller's ContentValues with all 14 columns of the create string, including
        // HasRead, and returns the same object so the call can be chained; the flags are put as
        // Boolean values, and loadDiscoverFeaturedNews matches IsFeatured against 1.
        values.put(NewsLoader.KEY_NEWS_ID, mId);
        values.put(NewsLoader.KEY_NEWS_TITLE, mTitle);
        values.put(NewsLoader.KEY_NEWS_TEXT, mText);
        values.put(NewsLoader.KEY_NEWS_DATE, mDate);
        values.put(NewsLoader.KEY_NEWS_CREATED_DATE, mCreatedDate);
        values.put(NewsLoader.KEY_FEED_ID, mFeedId);
        values.put(KEY_DEEP_LINK_URL, mDeepLinkUrl);
        values.put(NewsLoader.KEY_NEWS_IS_FEATURED, mIsFeatured);
        values.put(NewsLoader.KEY_NEWS_SMALL_IMAGE, mSmallImageUrl);
        values.put(NewsLoader.KEY_NEWS_BIG_IMAGE, mBigImageUrl);
        values.put(NewsLoader.KEY_NEWS_HAS_READ, mRead);
        values.put(NewsLoader.KEY_NEWS_URL, mUrl);
        values.put(NewsLoader.KEY_NEWS_DEVICE_TYPE, mDeviceType);
        values.put(NewsLoader.KEY_NEWS_IS_SEGMENTED_PUSH, mIsSegmentedPush);
        return values;
    }

    public long getCreatedDate() {
        return mCreatedDate;
    }

    @Deprecated
    public long getDate() {
        return mDate;
    }

    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    @Override
    public String getDiscoverImageUrl() {
        // Uses the big image, the same field loadDiscoverFeaturedNews requires to be non-null, so
        // items from that query come with one.
        return getBigImageUrl();
    }

    @Override
    public String getDiscoverTitle() {
        return getTitle();
    }

    public long getFeedId() {
        return mFeedId;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return Model.ModelType.NEWS;
    }

    @Override
    public String getTableName() {
        // Delegates to the loader so the model and NewsLoader report the same name, "News".
        return LOADER.getTableName();
    }

    public String getText() {
        return mText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isRead() {
        return mRead;
    }

    public boolean isSegmentedPush() {
        return mIsSegmentedPush;
    }

    public void setBigImageUrl(String bigImage) {
        mBigImageUrl = bigImage;
    }

    public void setCreatedDate(long created) {
        mCreatedDate = created;
    }

    public void setDeepLinkUri(String deepLinkUri) {
        mDeepLinkUrl = deepLinkUri;
    }

    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    public void setFeedId(long feedId) {
        mFeedId = feedId;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setIsFeatured(boolean isFeatured) {
        mIsFeatured = isFeatured;
    }

    public void setIsSegmentedPush(boolean isSegmentedPush) {
        mIsSegmentedPush = isSegmentedPush;
    }

    public void setPublishDate(long date) {
        mDate = date;
    }

    public void setRead(boolean read) {
        mRead = read;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setTitle(String name) {
        mTitle = name;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Sets only the core fields; the flags stay false and the URL and image fields stay null until
     * their setters are called.
     */
    public News(long mId, String mTitle, String mText, long mDate, long mCreatedDate, long mFeedId, String mDeviceType) {
        this.mId = mId;
        this.mTitle = mTitle;
        this.mText = mText;
        this.mDate = mDate;
        this.mCreatedDate = mCreatedDate;
        this.mFeedId = mFeedId;
        this.mDeviceType = mDeviceType;
    }

    public News(String json) {
        try {
            JSONObject jsonObject;

            // Fields are parsed in order, and a missing required key (NewsId, NewsTitle, NewsText,
            // DeviceType, IsSegmentedPush) or a wrong type throws into the catch below, leaving
            // everything after the failing key at its default. For example, JSON without
            // DeviceType keeps the id, title, text and optional fields already read but leaves
            // mIsSegmentedPush false; unparseable JSON leaves every field at its default.
            jsonObject = new JSONObject(json);
            this.mId = jsonObject.getLong(KEY_NEWS_ID);
            this.mTitle = jsonObject.getString(NewsLoader.KEY_NEWS_TITLE);
            this.mText = jsonObject.getString(NewsLoader.KEY_NEWS_TEXT);
            // isNull is true both for a missing key and for JSON null, so absent dates and feed id
            // become 0 and absent URLs null instead of aborting the parse.
            if(jsonObject.isNull(NewsLoader.KEY_NEWS_DATE)) mDate = 0;
            else this.mDate = jsonObject.getLong(NewsLoader.KEY_NEWS_DATE);
            if(jsonObject.isNull(NewsLoader.KEY_NEWS_CREATED_DATE)) mCreatedDate = 0;
            else this.mCreatedDate = jsonObject.getLong(NewsLoader.KEY_NEWS_CREATED_DATE);
            if(jsonObject.isNull(NewsLoader.KEY_FEED_ID)) mFeedId = 0;
            else this.mFeedId = jsonObject.getLong(NewsLoader.KEY_FEED_ID);
            if(jsonObject.isNull(NewsLoader.KEY_NEWS_IS_FEATURED)) mIsFeatured = false;
            else this.mIsFeatured = jsonObject.getBoolean(NewsLoader.KEY_NEWS_IS_FEATURED);
            if(jsonObject.isNull(NewsLoader.KEY_NEWS_SMALL_IMAGE)) this.mSmallImageUrl = null;
            else this.mSmallImageUrl = jsonObject.getString(NewsLoader.KEY_NEWS_SMALL_IMAGE);
            if(jsonObject.isNull(NewsLoader.KEY_NEWS_BIG_IMAGE)) this.mBigImageUrl = null;
            else this.mBigImageUrl = jsonObject.getString(NewsLoader.KEY_NEWS_BIG_IMAGE);
            if(jsonObject.isNull(NewsLoader.KEY_DEEP_LINK_URL)) this.mDeepLinkUrl = null;
            else this.mDeepLinkUrl = jsonObject.getString(NewsLoader.KEY_DEEP_LINK_URL);
            if(jsonObject.isNull(NewsLoader.KEY_NEWS_URL)) this.mUrl = null;
            else this.mUrl = jsonObject.getString(NewsLoader.KEY_NEWS_URL);
            this.mDeviceType = jsonObject.getString(NewsLoader.KEY_NEWS_DEVICE_TYPE);
            this.mIsSegmentedPush = jsonObject.getBoolean(NewsLoader.KEY_NEWS_IS_SEGMENTED_PUSH);
        } catch (Exception e) {
            // Errors are only printed; construction still completes, so callers receive a partly
            // filled News rather than an exception.
            e.printStackTrace();
        }
    }

    @Override
    public String getModelName() {
        return "news";
    }

    /**
     * Maps News to and from the News table; the constructor is private, so LOADER is the only
     * instance.
     */
    public static class NewsLoader extends ModelLoader {

        public static final String KEY_NEWS_ID = "NewsId";
        public static final String KEY_NEWS_TITLE = "NewsTitle";
        public static final String KEY_NEWS_TEXT = "NewsText";
        public static final String KEY_NEWS_DATE = "AddDate";
        public static final String KEY_NEWS_CREATED_DATE = "CreatedDate";
        public static final String KEY_FEED_ID = "FeedId";
        public static final String KEY_DEEP_LINK_URL = "DeepLinkUrl";
        public static final String KEY_NEWS_IS_FEATURED = "IsFeatured";
        public static final String KEY_NEWS_SMALL_IMAGE = "SmallImageUrl";
        public static final String KEY_NEWS_BIG_IMAGE = "BigImageUrl";
        public static final String KEY_NEWS_URL = "Url";
        public static final String KEY_NEWS_HAS_READ = "HasRead";
        public static final String KEY_NEWS_DEVICE_TYPE = "DeviceType";
        public static final String KEY_NEWS_IS_SEGMENTED_PUSH = "IsSegmentedPush";
        public static final String KEY_TABLE_NAME = "News";

        private NewsLoader() {
            // Every column except HasRead gets a parser helper keyed by its column name, 13 in
            // all; HasRead is only written by getContentValues and read by loadModel.
            putParserHelper(KEY_NEWS_ID, new JsonLongParser(KEY_NEWS_ID));
            putParserHelper(KEY_NEWS_TITLE, new JsonStringParser(KEY_NEWS_TITLE));
            putParserHelper(KEY_NEWS_TEXT, new JsonStringParser(KEY_NEWS_TEXT));
            putParserHelper(KEY_NEWS_DATE, new JsonLongParser(KEY_NEWS_DATE));
            putParserHelper(KEY_NEWS_CREATED_DATE, new JsonLongParser(KEY_NEWS_CREATED_DATE));
            putParserHelper(KEY_FEED_ID, new JsonLongParser(KEY_FEED_ID));
            putParserHelper(KEY_DEEP_LINK_URL, new JsonStringParser(KEY_DEEP_LINK_URL));
            putParserHelper(KEY_NEWS_IS_FEATURED, new JsonBooleanParser(KEY_NEWS_IS_FEATURED));
            putParserHelper(KEY_NEWS_SMALL_IMAGE, new JsonStringParser(KEY_NEWS_SMALL_IMAGE));
            putParserHelper(KEY_NEWS_BIG_IMAGE, new JsonStringParser(KEY_NEWS_BIG_IMAGE));
            putParserHelper(KEY_NEWS_URL, new JsonStringParser(KEY_NEWS_URL));
            putParserHelper(KEY_NEWS_DEVICE_TYPE, new JsonStringParser(KEY_NEWS_DEVICE_TYPE));
            putParserHelper(KEY_NEWS_IS_SEGMENTED_PUSH, new JsonBooleanParser(KEY_NEWS_IS_SEGMENTED_PUSH));

        }

        @Override
        public String getIdColumnName() {
            return NewsLoader.KEY_NEWS_ID;
        }

        @Override
        public ModelType getModelType() {
            return Model.ModelType.NEWS;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes repeated calls harmless on an existing table; NewsId is the
            // INTEGER PRIMARY KEY, so each id maps to at most one row, and the 14 columns must
            // match those written by getContentValues.
            return "CREATE TABLE IF NOT EXISTS " + NewsLoader.KEY_TABLE_NAME + "(" +
                    KEY_NEWS_ID + " INTEGER PRIMARY KEY," +
                    KEY_NEWS_TITLE + " TEXT," +
                    KEY_NEWS_TEXT + " TEXT," +
                    KEY_NEWS_DATE + " INTEGER," +
                    KEY_NEWS_CREATED_DATE + " INTEGER," +
                    KEY_FEED_ID + " INTEGER," +
                    KEY_DEEP_LINK_URL + " TEXT," +
                    KEY_NEWS_IS_FEATURED + " BOOLEAN," +
                    KEY_NEWS_SMALL_IMAGE + " TEXT," +
                    KEY_NEWS_BIG_IMAGE + " TEXT," +
                    KEY_NEWS_URL + " TEXT," +
                    KEY_NEWS_HAS_READ + " BOOLEAN," +
                    KEY_NEWS_DEVICE_TYPE + " TEXT," +
                    KEY_NEWS_IS_SEGMENTED_PUSH +
                    " BOOLEAN)";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Single-element list holding the table name.
            return Arrays.asList(NewsLoader.KEY_TABLE_NAME);
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // No table map is provided; callers receive null.
            return null;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        // Featured news of the given type that have a big image and are flagged as featured
        public List<News> loadDiscoverFeaturedNews(String type) {

            // Results keep the order of featuredNewsList. Since NewsId is the primary key, each
            // query yields at most one row. A featured entry is skipped if its news is missing,
            // lacks a big image or has IsFeatured not equal to 1, and an id listed twice yields
            // the item twice. Example: entries with news ids 5, 9 and 5, where only 5 qualifies,
            // give [news 5, news 5].
            List<News> news = new ArrayList<News>();
            List<FeaturedNews> featuredNewsList = FeaturedNews.getFeaturedNews(type);

            for (FeaturedNews feat : featuredNewsList) {
                // One query per featured entry; SQLite's postfix NOT NULL drops rows whose
                // BigImageUrl is null, and IsFeatured must be stored as 1.
                Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM "
                        + News.LOADER.getTableName() + " WHERE " + NewsLoader.KEY_NEWS_ID + "="
                        + feat.getNewsId() + " AND " + KEY_BIG_IMAGE_URL + " NOT null AND "
                        + KEY_IS_FEATURED + "=1"
                );


                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            news.add((News) News.LOADER.loadModel(cursor));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // Closing in finally releases the cursor even if loadModel throws while
                    // reading a row.
                    if (cursor != null) {
                        cursor.close();
                    }
                }

            }

            return news;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            News model = new News();
            // Reads each column by name, including HasRead, the only source of mRead when loading
            // from the database; KEY_DEVICE_TYPE and KEY_IS_SEGMENTED_PUSH are the outer
            // constants, equal in value to NewsLoader's keys.
            model.mId = readLong(cursor, NewsLoader.KEY_NEWS_ID);
            model.mTitle = readString(cursor, NewsLoader.KEY_NEWS_TITLE);
            model.mText = readString(cursor, NewsLoader.KEY_NEWS_TEXT);
            model.mDate = readLong(cursor, NewsLoader.KEY_NEWS_DATE);
            model.mCreatedDate = readLong(cursor, NewsLoader.KEY_NEWS_CREATED_DATE);
            model.mFeedId = readLong(cursor, NewsLoader.KEY_FEED_ID);
            model.mDeepLinkUrl = readString(cursor, KEY_DEEP_LINK_URL);
            model.mIsFeatured = readBoolean(cursor, NewsLoader.KEY_NEWS_IS_FEATURED);
            model.mSmallImageUrl = readString(cursor, NewsLoader.KEY_NEWS_SMALL_IMAGE);
            model.mBigImageUrl = readString(cursor, NewsLoader.KEY_NEWS_BIG_IMAGE);
            model.mRead = readBoolean(cursor, NewsLoader.KEY_NEWS_HAS_READ);
            model.mUrl = readString(cursor, NewsLoader.KEY_NEWS_URL);
            model.mDeviceType = readString(cursor, KEY_DEVICE_TYPE);
            model.mIsSegmentedPush = readBoolean(cursor, KEY_IS_SEGMENTED_PUSH);
            return model;
        }
    }
    /**
     * Single shared loader; getTableName and loadDiscoverFeaturedNews go through it.
     */
    public static final NewsLoader LOADER = new NewsLoader();


}
