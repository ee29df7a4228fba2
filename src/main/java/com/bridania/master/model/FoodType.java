/*
 * Models a food type row, an id and a name, from the FoodTypes SQLite table. The shared loader
 * registers the two JSON parsers, creates the table and builds each FoodType from a cursor row.
 * Instances come only from that loader, and getName and getId expose the loaded values.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FoodType extends Model {
    private long mId;
    private String mName;

    /**
     * Created once at class load, so parser registration runs a single time.
     */
    public static final ModelLoader LOADER = new FoodTypeLoader();

	private FoodType() {}

    public static class FoodTypeLoader extends ModelLoader {

        private FoodTypeLoader() {
            putParserHelper("FoodTypeId", new JsonLongParser("FoodTypeId"));
            putParserHelper("FoodTypeName", new JsonStringParser("FoodTypeName"));
        }

        @Override
        public Model loadModel(Cursor c) {
            FoodType object = new FoodType();
            // Reads both columns by name from the cursor's current row; the caller positions the
            // cursor.
            object.mId = readLong(c, "FoodTypeId");
            object.mName = readString(c, "FoodTypeName");
            return object;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("FoodTypes");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.FOOD_TYPE;
        }

        @Override
        public String getTableName() {
            return "FoodTypes";
        }

        @Override
        public String getIdColumnName() {
            // FoodTypeId is the INTEGER PRIMARY KEY of the table, so getId returns the row key.
            return "FoodTypeId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS FoodTypes(FoodTypeId INTEGER PRIMARY KEY,FoodTypeName TEXT)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }

    public String getName() {
        return mName;
    }

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.FOOD_TYPE;
	}
}
