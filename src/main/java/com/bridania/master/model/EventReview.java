/*
 * Represents one event review stored in the EventReviews table, with a rating, title, text,
 * creation time and a dirty flag. The nested loader declares the table through the KEY_ constants,
 * reads every column into a new instance from a cursor, and registers JSON parsers for the event,
 * rating, title, text and time columns. The review-model getters for map pin, menu item and vendor
 * return 0, and clearDirty writes the flag back through DatabaseFactory's app database.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventReview extends Model implements ReviewModel {

	private long mId;
	private long mEventId;
	private int mRating;
	private String mReviewTitle;
	private String mReviewText;
	private long mReviewDateTime;
	/**
	 * Read from the IsDirty column on load and set to false by clearDirty; nothing else in this
	 * class changes it.
	 */
	private boolean mIsDirty;

    public static class EventReviewLoader extends ModelLoader {

        public ModelType getModelType() {
            return ModelType.EVENT_REVIEW;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("EventReviews");
        }


        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE;
        }

        @Override
        public String getIdColumnName() {
            return KEY_ID;
        }

        @Override
        public Model loadModel(final Cursor cursor) {

            EventReview reviewModel = new EventReview();

            reviewModel.mId = readLong(cursor, KEY_ID);
            reviewModel.mEventId = readLong(cursor, KEY_EVENT_ID);
            reviewModel.mRating = readInt(cursor, KEY_RATING);
            reviewModel.mReviewTitle = readString(cursor, KEY_TITLE);
            reviewModel.mReviewText = readString(cursor, KEY_TEXT);
            reviewModel.mReviewDateTime = readLong(cursor, KEY_TIME);
            reviewModel.mIsDirty = readBoolean(cursor, KEY_IS_DIRTY);

            return reviewModel;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE + "(" +
                    KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    KEY_EVENT_ID + " INTEGER," +
                    KEY_RATING + " INTEGER," +
                    KEY_TITLE + " TEXT," +
                    KEY_TEXT + " TEXT," +
                    KEY_TIME + " INTEGER," +
                    KEY_IS_DIRTY + " INTEGER" +
                    ")";
        }

        /**
         * Do not call this constructor. Ever
         */

        private EventReviewLoader() {
            // ReviewId and IsDirty get no helper here; only the five content columns are
            // registered.
            putParserHelper(KEY_EVENT_ID, new JsonLongParser(KEY_EVENT_ID));
            putParserHelper(KEY_RATING, new JsonLongParser(KEY_RATING));
            putParserHelper(KEY_TITLE, new JsonStringParser(KEY_TITLE));
            putParserHelper(KEY_TEXT, new JsonStringParser(KEY_TEXT));
            putParserHelper(KEY_TIME, new JsonLongParser(KEY_TIME));
        }
    }

    public static final ModelLoader LOADER = new EventReviewLoader();

	private EventReview() {
	}
	
	/**
	 * Clears the flag in memory first, then writes IsDirty = 0 through an update on the
	 * EventReviews table, matching ReviewId to this review's id.
	 */
	public void clearDirty() {
		// The flag is cleared before the update runs, so if the update throws, the object already
		// reports itself clean.
		mIsDirty = false;
		
		ContentValues values = new ContentValues();
		values.put(KEY_IS_DIRTY, 0);
		
		// The where clause is built from the numeric id, e.g. mId 42 gives ReviewId=42, which
		// matches at most one row because ReviewId is the primary key.
		DatabaseFactory.getAppDatabase().update(KEY_TABLE, values, KEY_ID + "=" + mId);
	}
	
	@Override
	public long getEventId() {
		return mEventId;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.EVENT_REVIEW;
	}

	@Override
	public long getMapPinId() {
		// does not apply to event reviews
		return 0;
	}

	@Override
	public long getMenuItemId() {
		// does not apply to event reviews
		return 0;
	}

	@Override
	public int getRating() {
		return mRating;
	}

	@Override
	public String getReviewText() {
		return mReviewText;
	}

	@Override
	public long getReviewDateTime() {
		return mReviewDateTime;
	}

	@Override
	public String getTitle() {
		return mReviewTitle;
	}

	@Override
	public long getVendorId() {
		// does not apply to event reviews
		return 0;
	}
	
	public boolean isDirty() {
		return mIsDirty;
	}

    /**
     * Column names shared by the loader, the CREATE statement and clearDirty, so each name is
     * written in one place.
     */
    public static final String
            KEY_TABLE = "EventReviews",
            KEY_ID = "ReviewId",
            KEY_EVENT_ID = "EventId",
            KEY_RATING = "Rating",
            KEY_TITLE = "ReviewTitle",
            KEY_TEXT = "ReviewText",
            KEY_TIME = "CreatedOn",
            KEY_IS_DIRTY = "IsDirty",
            KEY_EXTRA_A = "ExtraA",
            KEY_EXTRA_B = "ExtraB",
            KEY_EXTRA_C = "ExtraC",
            KEY_EXTRA_D = "ExtraD";


}
