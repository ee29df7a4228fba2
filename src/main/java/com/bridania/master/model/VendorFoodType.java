/*
 * VendorFoodType is a link row pairing a vendor id with a food type id. Its loader registers long
 * JSON parsers for the three columns, creates the VendorFoodTypes table, and builds instances from
 * a Cursor. The constructor is private, so loadModel is the only way an instance is made in this
 * code, and no setters exist.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class VendorFoodType extends Model {

    /**
     * This shared loader is the only instance created here; it supplies the table, id column and
     * parsing for this model.
     */
    public static final ModelLoader LOADER = new VendorFoodTypeLoader();

    private long mId;
    private long mVendorId;
    private long mFoodTypeId;

    private VendorFoodType() {}

    @Override
    public ModelType getModelType() {
        return ModelType.VENDOR_FOOD_TYPE;
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getFoodTypeId() {
        return mFoodTypeId;
    }

    public long getVendorId() {
        return mVendorId;
    }

    public static class VendorFoodTypeLoader extends ModelLoader {

        public VendorFoodTypeLoader() {
            putParserHelper("VendorFoodTypeId", new JsonLongParser("VendorFoodTypeId"));
            putParserHelper("VendorId", new JsonLongParser("VendorId"));
            putParserHelper("FoodTypeId", new JsonLongParser("FoodTypeId"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.VENDOR_FOOD_TYPE;
        }

        @Override
        public String getTableName() {
            return "VendorFoodTypes";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The subpackage name is taken from the table name, so renaming the table also changes
            // the supported subpackage.
            return Arrays.asList(new String[]{getTableName()});
        }

        @Override
        public Model loadModel(Cursor cursor) {
            VendorFoodType vft = new VendorFoodType();

            // The id field comes from VendorFoodTypeId, the primary key column, and is returned by
            // getId.
            vft.mId = readLong(cursor, "VendorFoodTypeId");
            vft.mVendorId = readLong(cursor, "VendorId");
            vft.mFoodTypeId = readLong(cursor, "FoodTypeId");

            return vft;
        }

        @Override
        public String getIdColumnName() {
            return "VendorFoodTypeId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                    + getIdColumnName() + " INTEGER PRIMARY KEY,"
                    + "VendorId INTEGER,"
                    + "FoodTypeId INTEGER"
                    + ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }

}
