/*
 * Models a named feed stored in the Feeds table, with a loader that gives the table layout, the
 * JSON parsers and the row-to-object mapping. The column names appear as literals in several
 * methods, so all of them must change together.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Feed extends Model {

	public static final ModelLoader LOADER = new FeedLoader();

	private long mId;
	private String mName;

	public static class FeedLoader extends ModelLoader {

		@Override
		public ModelType getModelType() {
			return ModelType.FEED;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// The subpackage name is the same string as the table name.
			return Arrays.asList("Feeds");
		}

		@Override
		public Model loadModel(Cursor c) {
			Feed result = new Feed();
			// These column names must match the CREATE statement and getContentValues exactly.
			result.mId = readLong(c, "AppFeedId");
			result.mName = readString(c, "FeedName");
			return result;
		}

		private FeedLoader() {
			putParserHelper("AppFeedId", new JsonLongParser("AppFeedId"));
			putParserHelper("FeedName", new JsonStringParser("FeedName"));
		}

		@Override
		public String getIdColumnName() {
			return "AppFeedId";
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		@Override
		public String getTableName() {
			return "Feeds";
		}

		@Override
		public String getSqlCreateString() {
			return "CREATE TABLE IF NOT EXISTS Feeds(AppFeedId INTEGER PRIMARY KEY,FeedName TEXT)";
		}
	}

	/**
	 * Private, so outside code builds a Feed through the two-argument constructor, while the
	 * loader fills the fields itself.
	 */
	private Feed() {
	}

	public Feed(long id, String name) {
		mId = id;
		mName = name;
	}

	public ContentValues getContentValues(ContentValues initialValues) {
		// Writes into and returns the caller's ContentValues.
		initialValues.put("AppFeedId", mId);
		initialValues.put("FeedName", mName);
		return initialValues;
	}

	@Override
	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.FEED;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

}
