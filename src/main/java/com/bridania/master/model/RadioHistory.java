/*
 * Keeps a history of played songs (song, artist, album, time) in the RadioHistory table. The
 * nested loader supplies the schema and reads rows into read-only items. putHistoryItem records a
 * play by updating the matching artist-and-song row or inserting a new one, so a song played again
 * keeps a single row with a newer time.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class RadioHistory extends Model{

	public static final ModelLoader LOADER = new RadioHistoryLoader();
    
    private long mId;
    private String mSongName, mArtistName, mAlbumName;
    private int mDate;
    
    @Override
    public long getId() {
        return mId;
    }

	public String getAlbumName() {
		return mAlbumName;
	}

	public String getArtistName() {
		return mArtistName;
	}

	public int getDate() {
		return mDate;
	}
	@Override
	public ModelType getModelType() {
		return ModelType.RADIO_HISTORY;
	}

	public String getSongName() {
		return mSongName;
	}
	
	private RadioHistory(){
		// Only allow construction via model loader
	}
	
	
	public static class RadioHistoryLoader extends ModelLoader {

        @Override
        public ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }
        
        @Override
        public Collection<String> getSupportedSubpackages() {
        	return Arrays.asList("RadioHistory");
        }
        
        @Override
        public Model loadModel(Cursor c){
        	RadioHistory item = new RadioHistory();
        	
        	// _id is the AUTOINCREMENT key from getSqlCreateString, assigned by SQLite on insert.
        	item.mId = readLong(c, "_id");
        	item.mSongName = readString(c,"SongName");
        	item.mArtistName = readString(c,"ArtistName");
        	item.mAlbumName = readString(c,"AlbumName");
        	item.mDate = readInt(c, "Date");
        	
        	return item;
        }
        
        private RadioHistoryLoader() {}
        
        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return RadioHistory.class.getSimpleName();
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + RadioHistory.class.getSimpleName() + "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "SongName TEXT," +
                    "ArtistName TEXT," +
                    "AlbumName TEXT," +
                    "Date INTEGER)";
        }

        @Override
        public String getIdColumnName() {
            return "_id";
        }
        
    }
	
	/**
	 * Upserts one play; all three names must be non-null, since replace is called on each.
	 */
	public static long putHistoryItem(String artistName, String songName, String albumName) {
    	
    	ContentValues values = new ContentValues();
    	
    	String artistNameEscaped  = artistName.replace("'", "'");
    	String songNameEscaped = songName.replace("'", "'");
    	String albumNameEscaped = albumName.replace("'", "'");
    	
    	
    	// Bound as LIKE arguments; without wildcards, SQLite LIKE matches the whole text while
    	// ignoring ASCII case, so "Song" and "song" by the same artist share a row.
    	String[] args = {artistNameEscaped, songNameEscaped};

    	long id = 0;
    	values.put("SongName", songNameEscaped);
    	values.put("ArtistName", artistNameEscaped);
    	values.put("AlbumName", albumNameEscaped);
    	// Date is stored as whole seconds since the epoch, e.g. 1,234,567 ms becomes 1,234.
    	values.put("Date", System.currentTimeMillis() / 1000);

        // Uses the app database obtained without an app id.
        Database db = DatabaseFactory.getAppDatabase();
        
    	Cursor c = db.query("RadioHistory", null,
                "ArtistName LIKE ? AND SongName LIKE ?",
                args, null, null, null);
    	
    	try {
    		// With no matching row a new one is inserted; otherwise the first match's _id is
    		// updated, so id comes from insert in one branch and from update in the other.
    		if (!c.moveToFirst()) {
    			id = db.insert("RadioHistory", values);
    		}
    		else {
    			id = db.update(RadioHistory.LOADER.getTableName(), values, "_id = ?", new String[]{String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id")))});
    		}
    	}
    	finally {
    	    // Closed in finally so the cursor is released even if insert or update throws.
    	    c.close();
    	}

    	return id;
    }
	
}
