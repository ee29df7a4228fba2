/*
 * SubTypes is a named, sortable category with a removed flag that plugs into FilterableType. Its
 * loader creates the SubType table, builds instances from a Cursor, and resolves the sub-types
 * linked to a map pin item or a POI. Each lookup first gathers sub-type ids (from MapPinItemTypes
 * rows or from ModelQueries) and then asks ModelCore.requestModel for each id. Lookups that throw
 * are skipped, so the returned list can be shorter than the id list.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class SubTypes extends Model implements FilterableType {

    public static final SubTypesLoader LOADER = new SubTypesLoader();
    public static final int UNSORTED = 999;
    private long mSubTypeId;
    private String mSubTypeName;
    private int mSortOrder;
    private boolean mIsRemoved;

    /**
     * Only loadModel uses this constructor; it then sets every field from the cursor.
     */
    private SubTypes() {

    }

    /**
     * The sort order is left at 0 when built this way.
     */
    public SubTypes(long id, String name, boolean isRemoved) {
        mSubTypeId = id;
        mSubTypeName = name;
        mIsRemoved = isRemoved;
    }

    /**
     * Compares ids only; a null argument or another type returns false. hashCode is not
     * overridden to match.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof SubTypes && ((SubTypes) other).getId() == mSubTypeId;
    }

    @Override
    public long getId() {
        return mSubTypeId;
    }


    public boolean getIsRemoved() {
        return mIsRemoved;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SUB_TYPE;
    }

    @Override
    public String getName() {
        return mSubTypeName;
    }

    @Override
    public int getSortOrder() {
        return mSortOrder;
    }

    @Override
    public void setId(long id) {
        mSubTypeId = id;
    }

    @Override
    public void setName(String name) {
        mSubTypeName = name;
    }

    @Override
    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public static class SubTypesLoader extends ModelLoader {

        /**
         * The constructor is private, so LOADER is the only instance. SortOrder is registered with
         * a long parser even though the field is an int and loadModel reads it with readInt.
         */
        private SubTypesLoader() {
            putParserHelper("SubTypeId", new JsonLongParser("SubTypeId"));
            putParserHelper("SubTypeName", new JsonStringParser("SubTypeName"));
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
            putParserHelper("SortOrder", new JsonLongParser("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SUB_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The subpackage name is "SubTypes" while the table is "SubType".
            return Arrays.asList(new String[]{"SubTypes"});
        }

        @Override
        public Model loadModel(Cursor cursor) {
            SubTypes subTypes = new SubTypes();

            subTypes.mSubTypeId = readLong(cursor, "SubTypeId");
            subTypes.mSubTypeName = readString(cursor, "SubTypeName");
            subTypes.mIsRemoved = readBoolean(cursor, "IsRemoved");
            subTypes.mSortOrder = readInt(cursor, "SortOrder");

            return subTypes;
        }

        @Override
        public String getIdColumnName() {
            return "SubTypeId";
        }

        /**
         * Runs one query per map pin item type id, selecting the SubTypeId column from the
         * MapPinItemTypes table for that row. Ids are collected without de-duplication, so if two
         * item types point to the same sub-type, it is requested and added twice. A failed request
         * is printed and skipped.
         */
        public List<SubTypes> getSubTypesFromMapPinItemId(Database database, long miId) {
            List<SubTypes> out = new ArrayList<>();
            List<Long> mapPinItemTypeIds = MapPinItemTypes.LOADER.getMapPinItemTypeIdsFromItemId(database, miId);
            List<Long> subTypeIds = new ArrayList<>();

            for (Long id : mapPinItemTypeIds) {
                StringBuilder sql = TextHelper.newBuilder("SELECT ");
                sql.append(SubTypes.LOADER.getIdColumnName()).append(" FROM ").append(MapPinItemTypes.LOADER.getTableName());
                sql.append(" WHERE ").append("MapPinItemTypeId").append("=?");

                Cursor sCursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(id)});

                subTypeIds.addAll(ModelQueries.convertCursorToIds(sCursor));

            }

            for (int i = 0; i < subTypeIds.size(); i++) {

                try {
                    SubTypes subType = (SubTypes) ModelCore.getCore().requestModel(ModelType.SUB_TYPE, subTypeIds.get(i));

                    out.add(subType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return out;
        }

        /**
         * The order follows the id list from ModelQueries. Unlike the map pin variant, failures
         * are dropped silently.
         */
        public List<SubTypes> getSubTypesFromPOIId(Database database, long poiId) {
            List<Long> subTypeIds = ModelQueries.getAllSubTypeIdsForPoiId(database, poiId);
            List<SubTypes> out = new ArrayList<>();
            ModelCore core = ModelCore.getCore();

            for (int i = 0; i < subTypeIds.size(); i++) {
                try {
                    SubTypes subType = (SubTypes) core.requestModel(ModelType.SUB_TYPE, subTypeIds.get(i));

                    out.add(subType);
                } catch (Exception e) {

                }
            }

            return out;
        }

        @Override
        public String getSqlCreateString() {
            // IsRemoved is declared BOOLEAN here and read back through readBoolean in loadModel.
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "("
                    + getIdColumnName() + " INTEGER PRIMARY KEY,"
                    + "SubTypeName TEXT,"
                    + "IsRemoved BOOLEAN,"
                    + "SortOrder INTEGER"
                    + ")";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "SubType";
        }
    }

}
