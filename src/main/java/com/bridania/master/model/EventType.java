/*
 * Models a row of the EventTypes table (id, app id, name, color) and serves as a filterable type
 * with an in-memory sort order. The nested loader builds instances from cursor rows and registers
 * JSON parsers for all four columns. The static getEventTypeIdFromName looks up an id by name
 * through a raw query on the app database.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class EventType extends Model implements FilterableType {
	private long mId;
	private long mAppId;
	private String mName;
	private String mColor;
	/**
	 * Not a table column: it starts at 0 for every loaded row and changes only through
	 * setSortOrder.
	 */
	private int mSortOrder = 0;
	
	public static Long getEventTypeIdFromName(String eventTypeName) {
		try {
			// The name is bound as a ? argument rather than concatenated into the SQL text.
			Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
					"SELECT EventTypeId" +
					" FROM EventTypes" +
					" WHERE EventTypeName" +
					"=?", new String[]{String.valueOf(eventTypeName)});
			
			List<?> ids = ModelQueries.convertCursorToIds(cursor);
			
			// Takes the first id when several rows share the name; with no match the list is
			// empty, get(0) throws and the catch returns null, as it also does if the element is
			// not a Long.
			return (Long) ids.get(0);
		} catch (Exception e) {
			return null;
		}
	}
	
	public String getColor() {
		return mColor;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.EVENT_TYPE;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public int getSortOrder() {
		return mSortOrder;
	}

	/**
	 * setId and setName come from FilterableType and overwrite the values the loader read from the
	 * row.
	 */
	@Override
	public void setId(long id) {
		mId = id;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		mSortOrder = sortOrder;
	}

    public static class EventTypeLoader extends ModelLoader {


        @Override
        public ModelType getModelType(){
            return ModelType.EVENT_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("EventTypes");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "EventTypes";
        }

        @Override
        public String getIdColumnName() {
            return "EventTypeId";
        }


        @Override
        public Model loadModel(final Cursor cursor) {
            EventType eventType = new EventType();
            // Fields are assigned directly; mSortOrder is left at its default of 0.
            eventType.mId = readLong(cursor, "EventTypeId");
            eventType.mName = readString(cursor, "EventTypeName");
            eventType.mColor = readString(cursor, "EventTypeColor");
            eventType.mAppId = readLong(cursor, "AppId");
            return eventType;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS EventTypes(" +
                    "EventTypeId INTEGER PRIMARY KEY," +
                    "AppId INTEGER," +
                    "EventTypeName TEXT," +
                    "EventTypeColor TEXT" +
                    ")";
        }

        /**
         * Do not call this constructor. Ever
         */

        private EventTypeLoader() {
            putParserHelper("EventTypeId", new JsonLongParser("EventTypeId"));
            putParserHelper("AppId", new JsonLongParser("AppId"));
            putParserHelper("EventTypeName", new JsonStringParser("EventTypeName"));
            putParserHelper("EventTypeColor", new JsonStringParser("EventTypeColor"));
        }
    }

    public static final ModelLoader LOADER = new EventTypeLoader();
}
