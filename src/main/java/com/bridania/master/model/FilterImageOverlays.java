/*
 * Models a row of the ImageOverlays SQLite table. Its loader registers parsers for each overlay
 * field and creates the table with FilterOverlayId as primary key. loadModel keeps only that id,
 * so a loaded object carries just its id and model type.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FilterImageOverlays extends Model {
    /**
     * The object's only state, the FilterOverlayId of its row; the table's other columns are not
     * kept in memory.
     */
    private long mId;

    /**
     * Shared loader instance; its constructor runs the parser registration once when the class
     * loads.
     */
    public static final ModelLoader LOADER = new FilterImageOverlaysLoader();

    private FilterImageOverlays() {}

    public static class FilterImageOverlaysLoader extends ModelLoader {

        /**
         * Registers one parser per JSON key, picked by value type: boolean for IsUseSource, double
         * for A, string for the URL and long for the rest.
         */
        private FilterImageOverlaysLoader() {
            putParserHelper("IsUseSource", new JsonBooleanParser("IsUseSource"));
            putParserHelper("BlendModeId", new JsonLongParser("BlendModeId"));
            putParserHelper("OrderNum", new JsonLongParser("OrderNum"));
            putParserHelper("FilterId", new JsonLongParser("FilterId"));
            putParserHelper("FilterOverlayId", new JsonLongParser("FilterOverlayId"));
            putParserHelper("A", new JsonDoubleParser("A"));
            putParserHelper("ImageOverlayUrl", new JsonStringParser("ImageOverlayUrl"));
            putParserHelper("Height", new JsonLongParser("Height"));
            putParserHelper("Width", new JsonLongParser("Width"));
        }

        /**
         * Only FilterOverlayId is read, so the model's id is this row's primary key.
         */
        @Override
        public Model loadModel(Cursor c) {
            FilterImageOverlays object = new FilterImageOverlays();
            object.mId = readLong(c, "FilterOverlayId");
            return object;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("ImageOverlays");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.IMAGE_OVERLAYS;
        }

        @Override
        public String getTableName() {
            return "ImageOverlays";
        }

        @Override
        public String getIdColumnName() {
            // Agrees with the primary key in the CREATE statement and with the column loadModel
            // reads as the id.
            return "FilterOverlayId";
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS ImageOverlays (IsUseSource INTEGER, BlendModeId INTEGER, FilterId INTEGER, OrderNum INTEGER, FilterOverlayId INTEGER PRIMARY KEY, A REAL, ImageOverlayUrl TEXT, Height INTEGER, Width INTEGER)";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }
    }

    @Override
    public long getId() {
        // Returns the FilterOverlayId read in loadModel.
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.IMAGE_OVERLAYS;
    }


}
