/*
 * Represents a festival stage that is built from a JSON string by the string constructor or from a
 * database row by StageLoader.loadModel, and is written back through getContentValues into the
 * Stages table whose schema StageLoader defines. Most static helpers get stage ids from
 * ModelQueries, fetch each Stage through ModelCore.requestModel, silently drop any that throw, and
 * sort the result by StageOrder or by name. The two map helpers query the Stages table directly
 * and use json_each to match a map id against the JSON array stored in the MapIds column. Position
 * comes either from the stage's own latitude and longitude or from a StageAddress, and
 * getCoordinates and getLatLng try these sources in opposite order.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.google.android.gms.maps.model.LatLng;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Stage extends Model implements ProfileModel, FestModel, Searchable {

    /**
     * Single shared loader instance; getTableName delegates to it, so the table name is defined
     * only in StageLoader.
     */
    public static final ModelLoader LOADER = new StageLoader();
    private static final String TAG = "Stage";

    public Stage() {}

    /**
     * Returns one category id per matching json_each row, without removing duplicates: two stages
     * on the same map with the same category give that id twice. The query text ends at "= ", and
     * the map id is handed separately to TextHelper.rawQueryWithId.
     */
    public static List<Long> getAllStageCategoriesForMap(long mapId, Database database) {
        List<Long> result = new ArrayList<>();

        Cursor cursor = TextHelper.rawQueryWithId(
            "SELECT MapPinCategoryId FROM Stages, json_each(MapIds) WHERE json_each.value = ", mapId, database);

        try {
            while (cursor.moveToNext()) {
                long mapPinCategoryId = cursor.getLong(0);
                result.add(mapPinCategoryId);
            }
        } finally {
            // Closing in finally releases the cursor even when a read in the loop throws.
            cursor.close();
        }

        return result;
    }

    /**
     * stageIdsString is pasted into the IN list as is, so it must already be a comma-separated id
     * list such as "3,7,9".
     */
    public static List<Searchable> getAllStagesForMap(long mapId, Database database, String stageIdsString) {
        List<Searchable> result = new ArrayList<>();

        String queryString = "SELECT StageId, StageName, StageDescription, ListViewImageUrl, MapPinCategoryId "
                +"FROM Stages, json_each(MapIds) WHERE json_each.value = " + mapId + " AND StageId IN ("+stageIdsString+")";
        Cursor cursor = database.rawQuery(queryString);

        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                String description = cursor.getString(2);
                String listImageUrl = cursor.getString(3);
                long mapPinCategoryId = cursor.getLong(4);

                // Builds a partial Stage with only these five columns; order, coordinates, big
                // image URL, preferred map, map ids and address keep their defaults of 0 or null.
                Stage stage = new Stage();
                stage.setId(id);
                stage.setName(name);
                stage.setDescription(description);
                stage.setListViewImageUrl(listImageUrl);
                stage.setMapPinCategoryId(mapPinCategoryId);

                result.add(stage);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * A stage counts as floating when its id is absent from ModelQueries.getAllEventStages; each
     * contains call is a linear scan of that list.
     */
    public static List<Stage> getFloatingStages() {
        ArrayList<Stage> stages        = new ArrayList<>();
        ArrayList<Long>  allStageIds   = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
        ArrayList<Long>  eventStageIds = ModelQueries.getAllEventStages(DatabaseFactory.getAppDatabase());

        for (long stageId : allStageIds) {

            if (!eventStageIds.contains(stageId)) {

                try {
                    // A stage whose load throws is skipped, so the result can be shorter than the
                    // number of floating ids.
                    Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, stageId);
                    stages.add(stage);
                } catch (Exception e) { /* Skip stages that fail to load */ }
            }
        }

        Collections.sort(stages, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                // Ascending by StageOrder: orders 2 and 5 give 2 - 5 = -3, so order 2 comes first.
                // Stages whose JSON had no order hold 0 and sort ahead of positive orders.
                return (int) (s1.getOrder() - s2.getOrder());
            }
        });

        return stages;
    }

    /**
     * Unlike the name-sorted variants, this keeps every loaded stage without a duplicate check.
     */
    public static List<Stage> getSortedStages() {
        ArrayList<Stage> data = new ArrayList<>();
        ArrayList<Long> ids = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());

        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                data.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        Collections.sort(data, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                return (int) (s1.getOrder() - s2.getOrder());
            }
        });
        return data;
    }

    public static List<Stage> getSortedStagesByName() {
        ArrayList<Stage> data = new ArrayList<>();
        
        ArrayList<Long> ids = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                // The duplicate check uses equals, which Stage does not define itself, so what
                // counts as the same stage is decided by Model.
                if (!data.contains(stage))
                data.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        Collections.sort(data, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                // String.compareTo is case-sensitive and compares character codes, so "Zeta" sorts
                // before "alpha".
                return s1.getName().compareTo(s2.getName());
            }
        });

        return data;
    }

    /**
     * The stageIds string goes unchanged to ModelQueries.getStageIdsNotWithEventTypeIds, which
     * picks the ids; this method only loads them, removes duplicates and sorts them by order.
     */
    public static List<Stage> getSortedStagesNotWithEventTypeIds(String stageIds) {
        ArrayList<Stage> data = new ArrayList<>();
        List<Long> ids = ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), stageIds);
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!data.contains(stage))
                data.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        Collections.sort(data, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                return (int) (s1.getOrder() - s2.getOrder());
            }
        });

        return data;
    }

    /**
     * Same steps as the method above, but the ids come from getStageIdsWithEventTypeIds.
     */
    public static List<Stage> getSortedStagesWithEventTypeIds(String stageIds) {
        ArrayList<Stage> data = new ArrayList<>();
        List<Long> ids = ModelQueries.getStageIdsWithEventTypeIds(DatabaseFactory.getAppDatabase(), stageIds);
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!data.contains(stage))
                data.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        Collections.sort(data, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                return (int) (s1.getOrder() - s2.getOrder());
            }
        });

        return data;
    }

    /**
     * Gets its ids from getStageIdsWithEventTypeId (singular), not from
     * getStageIdsWithEventTypeIds used by the order-sorted variant, and sorts by name.
     */
    public static List<Stage> getSortedStagesWithEventTypeIdsAlphabetically(String stageIds) {
        ArrayList<Stage> data = new ArrayList<>();
        List<Long> ids = ModelQueries.getStageIdsWithEventTypeId(DatabaseFactory.getAppDatabase(), stageIds);
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!data.contains(stage))
                data.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        Collections.sort(data, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });

        return data;
    }

    /**
     * Same id source as getSortedStagesNotWithEventTypeIds, but sorted by name instead of order.
     */
    public static List<Stage> getSortedStagesWithoutEventTypeIdsAlphabetically(String stageIds) {
        ArrayList<Stage> data = new ArrayList<>();
        List<Long> ids = ModelQueries.getStageIdsNotWithEventTypeIds(DatabaseFactory.getAppDatabase(), stageIds);
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                if (!data.contains(stage))
                data.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        Collections.sort(data, new Comparator<Stage>() {
            public int compare(Stage s1, Stage s2) {
                return s1.getName().compareTo(s2.getName());
            }
        });

        return data;
    }

    /**
     * Keyed by the requested id. Stages that fail to load have no entry, and a repeated id simply
     * overwrites its earlier entry.
     */
    public static java.util.Map<Long, Stage> getStageMap() {
        HashMap<Long, Stage> result = new HashMap<>();
        
        ArrayList<Long> ids = ModelQueries.getAllStages(DatabaseFactory.getAppDatabase());
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                result.put(id, stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        return result;
    }

    /**
     * Keeps the caller's order and any duplicate ids, and does no sorting; only stages that fail
     * to load are dropped.
     */
    public static List<Stage> getStagesFromStageIds(List<Long> ids) {
        ArrayList<Stage> list = new ArrayList<>();
        for (long id : ids) {

            try {
                Stage stage = (Stage) ModelCore.getCore().requestModel(ModelType.STAGE, id);
                list.add(stage);
            } catch (Exception e) { /* Skip stages that fail to load */ }
        }

        return list;
    }

    private long mId;
    private String mName;
    /**
     * Stays 0 when the JSON StageOrder is null or missing, which places such stages first in the
     * order sorts.
     */
    private long mOrder;
    private double mLatitude;
    private double mLongitude;
    private String mDescription;
    private String mBigImageUrl;
    private String mListImageUrl;
    /**
     * Set only by the JSON constructor. It is neither stored by getContentValues nor read by
     * loadModel, so stages loaded from the database hold null here.
     */
    private StageAddress mStageAddress;

    private long mMapPinCategoryId;
    private long mPreferredMapId;
    /**
     * JSON array text such as "[1,4]", which the map queries expand with json_each.
     */
    private String mMapIds;

    /**
     * JSON keys read by the string constructor. LAT and LONG differ from the table columns
     * "Latitude" and "Longitude".
     */
    private static final String STAGE_ID = "StageId";
    private static final String STAGE_NAME = "StageName";
    private static final String STAGE_DESCRIPTION = "StageDescription";
    private static final String STAGE_ORDER = "StageOrder";
    private static final String LAT = "Lat";
    private static final String LONG = "Long";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String LISTVIEW_IMAGE_URL = "ListViewImageUrl";
    private static final String ADDRESS = "Address";

    /**
     * Public column and JSON key names; the last three are aliases of the private constants, so
     * both names always agree.
     */
    final public static String KEY_MAP_IDS = "MapIds";
    final public static String KEY_MAP_PIN_CATEGORY_ID = "MapPinCategoryId";
    final public static String KEY_PREFERRED_MAP_ID = "PreferredMapId";
    final public static String KEY_BIG_IMAGE_URL = BIG_IMAGE_URL;
    final public static String KEY_LIST_IMAGE_URL = LISTVIEW_IMAGE_URL;
    final public static String KEY_DESCRIPTION = STAGE_DESCRIPTION;

    @Override
    public ContentValues getContentValues(ContentValues content) {
        content.put(STAGE_ID, mId);
        content.put(STAGE_NAME, mName);
        content.put(STAGE_ORDER, mOrder);
        content.put("Latitude", mLatitude);
        content.put("Longitude", mLongitude);
        content.put(STAGE_DESCRIPTION, mDescription);
        content.put(BIG_IMAGE_URL, mBigImageUrl);
        content.put(LISTVIEW_IMAGE_URL, mListImageUrl);
        content.put(KEY_MAP_PIN_CATEGORY_ID, mMapPinCategoryId);
        content.put(KEY_PREFERRED_MAP_ID, mPreferredMapId);
        content.put(KEY_MAP_IDS, mMapIds);
        return content;
    }

    /**
     * Uses the address only when both its latitude and longitude are non-zero. For example, an
     * address at (51.5, 0.0) fails areValid but has already been copied in, so if the stage's own
     * values are also zero the result is (51.5, 0.0) and not (0, 0).
     */
    public Coordinates getCoordinates(StageAddress stageAddress) {
        Coordinates coordinates = new Coordinates(0.0d, 0.0d);

        if (stageAddress != null) {
            coordinates.lat = stageAddress.getLat();
            coordinates.lon = stageAddress.getLong();

            if (coordinates.areValid()) {
                return coordinates;
            }
        }

        // Zero in either value is treated as missing, so a point exactly on the equator or the
        // prime meridian falls through.
        if ((0.0d != getLatitude()) &&
                              (0.0d != getLongitude())) {
            coordinates.lat = getLatitude();
            coordinates.lon = getLongitude();
        }

        return coordinates;
    }

    public long getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Gives the opposite priority to getCoordinates: the stage's own position wins unless both
     * values are exactly 0. The address is looked up in the database on every call, even when it
     * is not used, rather than read from mStageAddress.
     */
    public LatLng getLatLng() {
        LatLng latLng = new LatLng(getLatitude(), getLongitude());
        StageAddress stageAddress = ModelQueries.getStageAddressFromStageId(DatabaseFactory.getAppDatabase(), getId());
        if (stageAddress != null && getLatitude() == 0.0 && getLongitude() == 0.0) {
            latLng = new LatLng(stageAddress.getLat(), stageAddress.getLong());
        }
        return latLng;
    }

    /**
     * Only the id is set; every other field keeps its default.
     */
    public Stage(long id) {
        mId = id;
    }

    /**
     * StageId, StageName, StageDescription, BigImageUrl and ListViewImageUrl are read with
     * throwing getters. If one fails, the exception is printed and the fields assigned before it
     * stay set, leaving a partly filled object.
     */
    public Stage(String jString) {

        try {
            JSONObject json = new JSONObject(jString);
            mId = json.getLong(STAGE_ID);
            mName = json.getString(STAGE_NAME);
            mDescription = json.getString(STAGE_DESCRIPTION);
            // isNull is true for both a missing key and an explicit JSON null, so either case
            // gives 0.
            if (json.isNull(STAGE_ORDER)) {
                mOrder = 0;
            } else {
                mOrder = json.getLong(STAGE_ORDER);
            }

            if (json.isNull(LAT)) {
                mLatitude = 0d;
            } else {
                mLatitude = json.getDouble(LAT);
            }

            if (json.isNull(LONG)) {
                mLongitude = 0d;
            } else {
                mLongitude = json.getDouble(LONG);
            }

            mBigImageUrl = json.getString(BIG_IMAGE_URL);
            mListImageUrl = json.getString(LISTVIEW_IMAGE_URL);

            if (!json.isNull(ADDRESS)) {
                JSONObject address = json.getJSONObject(ADDRESS);
                // The nested address does not carry the stage id itself, so it is stamped with the
                // id read above.
                mStageAddress = new StageAddress(address);
                mStageAddress.setStageId(mId);
            }

            if (!json.isNull(KEY_MAP_PIN_CATEGORY_ID)) {
                mMapPinCategoryId = json.getLong(KEY_MAP_PIN_CATEGORY_ID);
            }

            if (!json.isNull(KEY_PREFERRED_MAP_ID)) {
                mPreferredMapId = json.getLong(KEY_PREFERRED_MAP_ID);
            }

            if (!json.isNull(KEY_MAP_IDS)) {
                // Keeps the array as its JSON text, so [2,5] becomes "[2,5]" for the MapIds TEXT
                // column.
                mMapIds = json.getJSONArray(KEY_MAP_IDS).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its private constructor means LOADER is the only instance. Each helper is registered under
     * the JSON key and given the table column to fill, which is why "Lat" maps to "Latitude";
     * Address has no helper.
     */
    public static class StageLoader extends ModelLoader {

        private StageLoader() {
            putParserHelper("StageId", new JsonLongParser("StageId"));
            putParserHelper("StageName", new JsonStringParser("StageName"));
            putParserHelper("StageOrder", new JsonLongParser("StageOrder"));
            putParserHelper("Lat", new JsonDoubleParser("Latitude"));
            putParserHelper("Long", new JsonDoubleParser("Longitude"));
            putParserHelper("StageDescription", new JsonStringParser("StageDescription"));
            putParserHelper("BigImageUrl", new JsonStringParser("BigImageUrl"));
            putParserHelper("ListViewImageUrl", new JsonStringParser("ListViewImageUrl"));
            putParserHelper("MapPinCategoryId", new JsonLongParser("MapPinCategoryId"));
            putParserHelper("PreferredMapId", new JsonLongParser("PreferredMapId"));
            // Uses an array parser because MapIds holds a list of map ids rather than a single
            // value.
            putParserHelper("MapIds", new JsonLongArrayParser("MapIds"));
        }

        public Model.ModelType getModelType() {
            return ModelType.STAGE;
        }

        public String getIdColumnName() {
            return "StageId";
        }

        public String getTableName() {
            return "Stages";
        }

        @Override
        public String getSqlCreateString() {
            // The column names must match the keys written by getContentValues and read by
            // loadModel; MapIds is TEXT because it stores JSON array text.
            String sql = "CREATE TABLE IF NOT EXISTS Stages("
                                 + "StageId INTEGER PRIMARY KEY,"
                                 + "StageName TEXT,"
                                 + "StageOrder INTEGER,"
                                 + "Latitude REAL,"
                                 + "Longitude REAL,"
                                 + "StageDescription TEXT,"
                                 + "BigImageUrl TEXT,"
                                 + "ListViewImageUrl TEXT,"
                                 + "MapPinCategoryId INTEGER,"
                                 + "PreferredMapId INTEGER,"
                                 + "MapIds TEXT)";

            return sql;

        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public Model loadModel(Cursor cursor) {
            Stage stage = new Stage();
            stage.mId = readLong(cursor, "StageId");
            stage.mName = readString(cursor, "StageName");
            stage.mOrder = readLong(cursor, "StageOrder");
            stage.mLatitude = readDouble(cursor, "Latitude");
            stage.mLongitude = readDouble(cursor, "Longitude");
            try {
                stage.mDescription = readString(cursor, "StageDescription");
                stage.mListImageUrl = readString(cursor, "ListViewImageUrl");
                stage.mBigImageUrl = readString(cursor, "BigImageUrl");
            } catch (Exception e) {
                e.printStackTrace();
            }

            stage.mMapPinCategoryId = readLong(cursor, "MapPinCategoryId");
            stage.mPreferredMapId = readLong(cursor, "PreferredMapId");
            stage.mMapIds = readString(cursor, "MapIds");
            return stage;
        }

        public Collection<String> getSupportedSubpackages() {
            // Registers the loader for the "Stages" subpackage.
            return Arrays.asList("Stages");
        }
    }

    public String getBigImageUrl() {
        return mBigImageUrl;
    }

    public String getListImageUrl(){return  mListImageUrl;}

    /**
     * Returns the description, the same value as getDescription.
     */
    public String getBio() {
        return mDescription;
    }

    public long getOrder() {
        return mOrder;
    }

    /**
     * A mutable latitude and longitude pair in which 0 means the value is not known.
     */
    public static class Coordinates {

        public double lat;
        public double lon;

        public Coordinates(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public boolean areValid() {
            // Valid only when both values are non-zero, matching the test getCoordinates applies
            // to the stage's own position.
            return (0.0d != lat) && (0.0d != lon);
        }
    }

    @Override
    public ModelType getModelType() {
        return Model.ModelType.STAGE;
    }

    @Override
    public String getTableName() {
        // Always "Stages", taken from the shared loader.
        return LOADER.getTableName();
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The social, link and address profile fields are not stored for stages, so these overrides
     * return null.
     */
    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public String getType() {
        // Returns the same "stage" label as getModelName.
        return "stage";
    }

    @Override
    public String getAbout() {
        return null;
    }

    @Override
    public long getMapPinCategoryId() {
        return mMapPinCategoryId;
    }

    @Override
    public String getListViewImageUrl() {
        return mListImageUrl;
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getModelName() {
        return "stage";
    }

    /**
     * Returns the JSON array text, or null when the JSON had no MapIds.
     */
    public String getMapIds() {
        return mMapIds;
    }

    public long getPreferredMapId() {
        return mPreferredMapId;
    }
    /**
     * These setters are what getAllStagesForMap uses to fill its partial stages; there are none
     * for order or coordinates.
     */
    public void setId(long id) {
        this.mId = id;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setMapIds(String mapIds) {
        this.mMapIds = mapIds;
    }

    public void setMapPinCategoryId(long mapPinCategoryId) {
        this.mMapPinCategoryId = mapPinCategoryId;
    }

    public void setListViewImageUrl(String listImageUrl) {
        this.mListImageUrl = listImageUrl;
    }

    public void setPreferredMapId(long mPreferredMapId) {
        this.mPreferredMapId = mPreferredMapId;
    }

    /**
     * Non-null only for stages built from JSON that contained an Address object.
     */
    public StageAddress getStageAddress() {
        return mStageAddress;
    }
}
