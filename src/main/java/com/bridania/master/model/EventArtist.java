/*
 * Maps the EventArtists SQLite table to a model that carries only its row id. The nested loader
 * supplies the table name, id column and CREATE statement, registers a JSON parser helper for each
 * of the seven columns, and builds an EventArtist from a cursor row. Callers reach the loader
 * through the static LOADER instance, since both constructors are private.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class EventArtist  extends Model {
	
	/**
	 * Row id from the EventArtistId column, and the only value a loaded instance holds.
	 */
	private long mId;
	
	@Override
	public long getId() {
		return mId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.EVENT_ARTIST;
	}

	public static class EventArtistLoader extends ModelLoader  {


        @Override
        public ModelType getModelType(){
            return ModelType.EVENT_ARTIST;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("EventArtists");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "EventArtists";
        }

        @Override
        public String getIdColumnName() {
            return "EventArtistId";
        }


        @Override
        public Model loadModel(final Cursor cursor) {
            EventArtist eventArtist = new EventArtist();
            // Only the id is read back here; the artist, event and title columns stay in the table
            // and are not copied into the model.
            eventArtist.mId = readLong(cursor, "EventArtistId");
            return eventArtist;
        }

        @Override
        public String getSqlCreateString() {
            // Column names in this statement repeat the keys registered in the constructor and the
            // id read in loadModel, so a rename has to be made in all three places.
            return "CREATE TABLE IF NOT EXISTS EventArtists(" +
                    "EventArtistId INTEGER PRIMARY KEY," +
                    "ArtistId INTEGER," +
                    "ArtistName TEXT," +
                    "ArtistTitle TEXT," +
                    "ArtistCompany TEXT," +
                    "EventId INTEGER," +
                    "EventTitle TEXT" +
                    ")";
        }

        /**
         * Do not call this constructor. Ever
         */

        private EventArtistLoader() {
            // Each helper is keyed by the same column name it parses, one for each column of the
            // CREATE statement.
            putParserHelper("EventArtistId", new JsonLongParser("EventArtistId"));
            putParserHelper("ArtistId", new JsonLongParser("ArtistId"));
            putParserHelper("ArtistName", new JsonStringParser("ArtistName"));
            putParserHelper("ArtistTitle", new JsonStringParser("ArtistTitle"));
            putParserHelper("ArtistCompany", new JsonStringParser("ArtistCompany"));
            putParserHelper("EventId", new JsonLongParser("EventId"));
            putParserHelper("EventTitle", new JsonStringParser("EventTitle"));
        }
    }

    /**
     * Created once when the class initializes; the loader's private constructor is called only
     * here.
     */
    public static final ModelLoader LOADER = new EventArtistLoader();


    /**
     * Do not construct with default constructor
     */
	private EventArtist() {}
}
