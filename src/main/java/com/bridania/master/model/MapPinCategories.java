/*
 * Stores map pin categories in a local table and reads them back. The nested loader registers JSON
 * parsers, defines the table, and adds three reads against the app database from DatabaseFactory:
 * one category by id, every category, and all ids ordered by SortOrder. Rows become objects
 * through loadModel or through the two query helpers, which differ in how many fields they fill.
 * getContentValues writes all six fields back for storage.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the model - MapPinCategory
 * 
 */
public class MapPinCategories extends Model {

	public static final String TABLE_NAME = "MapPinCategories";
	public static final String KEY_CATEGORY_COLOR = "CategoryColor";
	public static final String KEY_CATEGORY_NAME = "MapPinCategoryName";
	public static final String KEY_CATEGORY_ID = "MapPinCategoryId";
	public static final String KEY_SORT_ORDER = "SortOrder";
	public static final String KEY_CAN_GROUP = "CanGroup";
	public static final String KEY_ICON_URL = "IconUrl";

	public static final MapPinCategoryLoader LOADER = new MapPinCategoryLoader();

	public static class MapPinCategoryLoader extends ModelLoader {

		{
			putParserHelper(KEY_CATEGORY_ID, new JsonLongParser(KEY_CATEGORY_ID));
			putParserHelper(KEY_SORT_ORDER, new JsonLongParser(KEY_SORT_ORDER));
			putParserHelper(KEY_CATEGORY_NAME, new JsonStringParser(KEY_CATEGORY_NAME));
			putParserHelper(KEY_CATEGORY_COLOR, new JsonStringParser(KEY_CATEGORY_COLOR));
			putParserHelper(KEY_CAN_GROUP, new JsonBooleanParser(KEY_CAN_GROUP));
			putParserHelper(KEY_ICON_URL, new JsonStringParser(KEY_ICON_URL));

		}

		/**
		 * Private, so code outside MapPinCategories reaches the loader only through LOADER.
		 */
		private MapPinCategoryLoader() {
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_CATEGORY;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_CATEGORY_ID;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// The subpackage name "MapPinCategory" is not the table name "MapPinCategories".
			return Arrays.asList("MapPinCategory");
		}

		@Override
		public Model loadModel(Cursor cursor) {
			MapPinCategories category = new MapPinCategories();
			// Reads all six columns, unlike loadCategory and loadCategories, which skip CanGroup
			// and IconUrl.
			category.mId = readLong(cursor, KEY_CATEGORY_ID);
			category.mName = readString(cursor, KEY_CATEGORY_NAME);
			category.mSortOrder = optInt(cursor, KEY_SORT_ORDER);
			category.mColor = optString(cursor, KEY_CATEGORY_COLOR);
			category.mCanGroup = optBoolean(cursor,KEY_CAN_GROUP);
			category.mIconUrl = optString(cursor,KEY_ICON_URL);

			return category;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		public MapPinCategories loadCategory(long id) {
			// Passes the id as a bound argument rather than placing it in the SQL text.
			Cursor cursor = DatabaseFactory.getAppDatabase().query(TABLE_NAME, null, KEY_CATEGORY_ID + "=?", new String[] { Long.toString(id) }, null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				// Only the first row is used, and the primary key on the id column allows at most
				// one. When no row matches, control falls through to the null return after the
				// finally block.
				if (cursor.moveToFirst()) {
					MapPinCategories category = new MapPinCategories();
					// Id and name must be present, because getColumnIndexOrThrow throws when a
					// column is missing. Sort order and color are optional and keep their
					// defaults, 0 and null, when absent. CanGroup and IconUrl are not read, so
					// canGroup() is false and getIconUrl() is null on the result.
					category.mId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID));
					category.mName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME));
					int index = cursor.getColumnIndex(KEY_SORT_ORDER);
					if (index != -1) {
						category.mSortOrder = cursor.getInt(index);
					}

					index = cursor.getColumnIndex(KEY_CATEGORY_COLOR);
					if (index != -1) {
						category.mColor = cursor.getString(index);
					}

					return category;
				}
			} finally {
				// Runs on every exit, including the return inside the try, so the cursor is always
				// closed.
				cursor.close();
			}
			return null;
		}

		public List<Long> getCategoryIdsInOrder() {
			// SQLite does not fix the order of rows with equal SortOrder, and NULL sort orders
			// come first in ascending order.
			Cursor cursorCategoryIds = DatabaseFactory.getAppDatabase().rawQuery("SELECT " + KEY_CATEGORY_ID + " FROM " + TABLE_NAME + " ORDER BY " + KEY_SORT_ORDER);
			return ModelQueries.convertCursorToIds(cursorCategoryIds);
		}

		public List<MapPinCategories> loadCategories() {
			ArrayList<MapPinCategories> categories = new ArrayList<MapPinCategories>();
			// No selection and no ordering, so every row is returned in whatever order SQLite
			// yields.
			Cursor cursor = DatabaseFactory.getAppDatabase().query(TABLE_NAME, null, null, null, null, null, null);
			if (cursor == null) {
				// A null cursor gives an empty list here, whereas loadCategory returns null in the
				// same case.
				return categories;
			}
			try {
				while (cursor.moveToNext()) {
					MapPinCategories category = new MapPinCategories();
					// Uses the same column rules as loadCategory: id and name are required, while
					// sort order and color are optional.
					category.mId = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_CATEGORY_ID));
					category.mName = cursor.getString(cursor.getColumnIndexOrThrow(KEY_CATEGORY_NAME));
					int index = cursor.getColumnIndex(KEY_SORT_ORDER);
					if (index != -1) {
						category.mSortOrder = cursor.getInt(index);
					}

					index = cursor.getColumnIndex(KEY_CATEGORY_COLOR);
					if (index != -1) {
						category.mColor = cursor.getString(index);
					}

					categories.add(category);
				}
			} finally {
				cursor.close();
			}
			return categories;
		}

		@Override
		public String getSqlCreateString() {
			// CanGroup is an INTEGER because SQLite has no boolean type.
			return "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + KEY_CATEGORY_ID + " INTEGER PRIMARY KEY, " + KEY_SORT_ORDER + " INTEGER, " + KEY_CATEGORY_NAME + " TEXT, " + KEY_CATEGORY_COLOR
					+ " TEXT, " + KEY_CAN_GROUP + " INTEGER, " + KEY_ICON_URL + " TEXT)";
		}

	}

	private long mId;
	private int mSortOrder;
	private String mName;
	private String mColor;
	private boolean mCanGroup;
	private String mIconUrl;

	public boolean canGroup() {
		return mCanGroup;
	}

	public String getColor() {
		return mColor;
	}

	public String getName() {
		return mName;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_CATEGORY;
	}

	@Override
	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	/**
	 * Fills the caller's ContentValues with all six fields and returns the same object.
	 */
	public ContentValues getContentValues(ContentValues cv) {
		cv.put(KEY_CATEGORY_ID, mId);
		cv.put(KEY_CATEGORY_NAME, mName);
		cv.put(KEY_SORT_ORDER, mSortOrder);
		cv.put(KEY_CATEGORY_COLOR, mColor);
		cv.put(KEY_CAN_GROUP, mCanGroup);
		cv.put(KEY_ICON_URL, mIconUrl);
		return cv;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setSortOrder(int sortOrder) {
		mSortOrder = sortOrder;
	}

	public void setCanGroup(boolean canGroup){
		mCanGroup = canGroup;
	}

	public void setIconUrl(String iconUrl){
		mIconUrl = iconUrl;
	}

	public String getIconUrl(){return mIconUrl;}
}
