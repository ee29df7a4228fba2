/*
 * Holds one parking type, made of an id, a name and a color, and converts it between a JSON
 * string, a ParkingTypes table row and ContentValues using the three column constants. The nested
 * loader declares the table and reads rows back, and getColor normalizes the stored color on first
 * read.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class ParkingTypes extends Model {

    public static final String PARKING_TYPE_ID = "ParkingTypeId";
    public static final String PARKING_TYPE_NAME = "ParkingTypeName";
    public static final String PARKING_TYPE_COLOR = "ParkingTypeColor";

    public static final String TABLE_NAME = "ParkingTypes";

    private long mId;
    private String mName;
    private String mColor;

    public ParkingTypes(){}

    public String getColor() {
        // Expects a color to be set. A six-character value without '#' gets one prefixed and the
        // result is stored back, so a later getContentValues writes the prefixed form. For
        // example, "FF8800" becomes "#FF8800", while "#FF8800" (7 characters) or "F80" are
        // returned unchanged.
        if(mColor.length() == 6 && !mColor.contains("#")){
            mColor = new StringBuilder("#").append(mColor).toString();
        }
        return mColor;
    }

    public ContentValues getContentValues(){

        // Creates a new ContentValues per call with the three columns; the color is written as
        // currently stored, with or without '#' depending on whether getColor has run.
        ContentValues values = new ContentValues();
        values.put(PARKING_TYPE_ID, mId);
        values.put(PARKING_TYPE_NAME, mName);
        values.put(PARKING_TYPE_COLOR, mColor);

        return values;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    public String getName() {
        return mName;
    }

    public void setColor(String mColor) {
        this.mColor = mColor;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public ParkingTypes(String json) {
        try {
            // All three keys are required; a missing key or bad JSON is caught and printed,
            // leaving the later fields at 0 or null.
            JSONObject jsonObject = new JSONObject(json);

            this.mId = jsonObject.getLong(PARKING_TYPE_ID);
            this.mName = jsonObject.getString(PARKING_TYPE_NAME);
            this.mColor = jsonObject.getString(PARKING_TYPE_COLOR);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The loader constructor is private, so this is the only instance.
     */
    public static final ModelLoader LOADER = new ParkingTypeLoader();

    public static class ParkingTypeLoader extends ModelLoader {

        private ParkingTypeLoader() {
            // One parser helper per column, keyed by the column name.
            putParserHelper(PARKING_TYPE_ID, new JsonLongParser(PARKING_TYPE_ID));
            putParserHelper(PARKING_TYPE_NAME, new JsonStringParser(PARKING_TYPE_NAME));
            putParserHelper(PARKING_TYPE_COLOR, new JsonStringParser(PARKING_TYPE_COLOR));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sB = new StringBuilder();
            // IF NOT EXISTS keeps repeated calls harmless; the id column is the primary key.
            sB.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
            sB.append(PARKING_TYPE_ID).append(" INTEGER PRIMARY KEY,");
            sB.append(PARKING_TYPE_NAME).append(" TEXT,");
            sB.append(PARKING_TYPE_COLOR).append(" TEXT");
            sB.append(")");

            return sB.toString();
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(TABLE_NAME);
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Returns null; no table map is provided.
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            ParkingTypes types = new ParkingTypes();
            types.mId = this.readLong(cursor, PARKING_TYPE_ID);
            types.mName = this.readString(cursor, PARKING_TYPE_NAME);
            // The color is loaded as stored; any '#' prefix is added later by getColor.
            types.mColor = this.readString(cursor, PARKING_TYPE_COLOR);

            return types;
        }

        @Override
        public String getIdColumnName() {
            return PARKING_TYPE_ID;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }
}
