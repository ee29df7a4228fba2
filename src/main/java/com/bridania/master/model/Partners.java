/*
 * Describes a partner entry (id, two image URLs, name, display order and website) that only its
 * nested loader can build, from a database row. The loader maps incoming JSON field names to table
 * columns through parser helpers. It also supplies the CREATE TABLE statement for a table named
 * after the class, and reads a positioned cursor row into a new object. Fields are set only inside
 * the loader, so the class has no setters and other code can only read it.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Partners extends Model {

	/**
	 * Single shared loader; the loader's constructor is private, so code outside this file cannot
	 * create another one.
	 */
	public static final ModelLoader LOADER = new PartnerLoader();
	
	private long mId;
	private String mImage, mImage2x, mName, mUrl;
	private long mOrder;
	
    @Override
	public long getId() {
		return mId;
	}
	
	public String getImage() {
		return mImage;
	}
	
	public String getImage2x() {
		return mImage2x;
	}
	
    @Override
	public ModelType getModelType() {
		return ModelType.PARTNERS;
	}
	
	public String getName() {
		return mName;
	}
	
	public long getOrder() {
		return mOrder;
	}
	
	public String getWebsite() {
		return mUrl;
	}
	
	private Partners() {
		// Only allow construction via model loader
	}
	
	public static class PartnerLoader extends ModelLoader {

        @Override
        public ModelType getModelType() {
            return ModelType.PARTNERS;
        }
        
        @Override
        public Collection<String> getSupportedSubpackages() {
        	return Arrays.asList("Partners");
        }
        
        @Override
        public Model loadModel(Cursor c){
        	Partners partner = new Partners();
        	
        	partner.mId = readLong(c, "PartnerId");
        	partner.mImage = readString(c,"PartnerImage");
        	partner.mImage2x = readString(c, "PartnerImage2");
        	partner.mName = readString(c, "PartnerName");
        	partner.mOrder = readLong(c, "PartnerOrder");
        	partner.mUrl = readString(c, "PartnerUrl");
        	
        	return partner;
        }
        
        private PartnerLoader() {
            // Each helper is keyed by the JSON field name and given the column that loadModel
            // later reads; the image keys differ, e.g. Partner2xImageUrl is given the column
            // PartnerImage2.
            putParserHelper("PartnerId", 			new JsonLongParser("PartnerId"));
            putParserHelper("Partner1xImageUrl", 	new JsonStringParser("PartnerImage"));
            putParserHelper("Partner2xImageUrl", 	new JsonStringParser("PartnerImage2"));
            putParserHelper("PartnerName", 			new JsonStringParser("PartnerName"));
            putParserHelper("PartnerOrder", 		new JsonLongParser("PartnerOrder"));
            putParserHelper("PartnerUrl", 			new JsonStringParser("PartnerUrl"));
        }
        
        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            // The table name comes from the class name, giving "Partners"; renaming the class
            // changes the table this loader creates and names.
            return Partners.class.getSimpleName();
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes this a no-op on an existing table, so a changed column list here
            // does not reach databases that already have it.
            return "CREATE TABLE IF NOT EXISTS " + Partners.class.getSimpleName() + "(" +
                    "PartnerId INTEGER PRIMARY KEY," +
                    "PartnerImage TEXT," +
                    "PartnerImage2 TEXT," +
                    "PartnerOrder INTEGER," +
                    "PartnerName TEXT," +
                    "PartnerUrl TEXT)";
        }

        @Override
        public String getIdColumnName() {
            return "PartnerId";
        }
    }
	
}
