/*
 * Links a map pin item to a subtype, one row per pairing of item id and subtype id. The loader
 * registers a long parser for each of the three columns, creates the table, rebuilds rows from a
 * cursor, and lists the link ids for one item using a database the caller passes in. Because the
 * constructor is private, only code inside this class, such as loadModel, can create instances.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents the model - MapPinItemType.
 * 
 */
public class MapPinItemTypes extends Model {

	public static final String KEY_TABLE_NAME = "MapPinItemType";
	public static final String KEY_MAP_PIN_ITEM_TYPE_ID = "MapPinItemTypeId";
	public static final String KEY_MAP_PIN_ITEM_ID = "MapPinItemId";
	public static final String KEY_SUBTYPE_ID = "SubTypeId";

	public static final MapPinItemTypesLoader LOADER = new MapPinItemTypesLoader();

	public static class MapPinItemTypesLoader extends ModelLoader {
		{
			putParserHelper(KEY_MAP_PIN_ITEM_TYPE_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_TYPE_ID));
			putParserHelper(KEY_MAP_PIN_ITEM_ID, new JsonLongParser(KEY_MAP_PIN_ITEM_ID));
			putParserHelper(KEY_SUBTYPE_ID, new JsonLongParser(KEY_SUBTYPE_ID));
		}

		private MapPinItemTypesLoader() {
		}

		@Override
		public ModelType getModelType() {
			return ModelType.MAP_PIN_ITEM_TYPE;
		}

		@Override
		public String getTableName() {
			return KEY_TABLE_NAME;
		}

		@Override
		public String getIdColumnName() {
			return KEY_MAP_PIN_ITEM_TYPE_ID;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// The subpackage name "MapPinItemTypes" is not the table name "MapPinItemType".
			return Arrays.asList("MapPinItemTypes");
		}

		@Override
		public Model loadModel(Cursor cursor) {
			MapPinItemTypes map_pin_item_types = new MapPinItemTypes();
			map_pin_item_types.mMapPinItemTypeId = readLong(cursor, KEY_MAP_PIN_ITEM_TYPE_ID);
			map_pin_item_types.mMapPinItemId = readLong(cursor, KEY_MAP_PIN_ITEM_ID);
			map_pin_item_types.mSubTypeId = readLong(cursor, KEY_SUBTYPE_ID);

			return map_pin_item_types;
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}

		public List<Long> getMapPinItemTypeIdsFromItemId(Database db, long mapPinItemId) {
			// Returns the link rows' own MapPinItemTypeId values, not their SubTypeId values. For
			// example, two rows for item 7 give their two link ids. The item id is passed as a
			// bound argument.
			Cursor cursorSubType = db.rawQuery("SELECT " + KEY_MAP_PIN_ITEM_TYPE_ID + " FROM " + KEY_TABLE_NAME + " WHERE " + KEY_MAP_PIN_ITEM_ID + "=?", new String[] {
					String.valueOf(mapPinItemId)
			});
			return ModelQueries.convertCursorToIds(cursorSubType);
		}

		@Override
		public String getSqlCreateString() {
			// MapPinItemTypeId is the primary key. Nothing in this schema stops one item from
			// having many rows, or from repeating the same subtype.
			return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" + KEY_MAP_PIN_ITEM_TYPE_ID + " INTEGER PRIMARY KEY," + KEY_MAP_PIN_ITEM_ID + " INTEGER," + KEY_SUBTYPE_ID + " INTEGER)";
		}
	}

	private long mMapPinItemTypeId;
	private long mMapPinItemId;
	private long mSubTypeId;

	/**
	 * This does nothing
	 */
	private MapPinItemTypes() {

	}

	@Override
	public long getId() {
		// The id is the link row's own key, not the item id or the subtype id.
		return mMapPinItemTypeId;
	}

	public long getMapPinItemId() {
		return mMapPinItemId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.MAP_PIN_ITEM_TYPE;
	}

	public long getSubTypeId() {
		return mSubTypeId;
	}
}
