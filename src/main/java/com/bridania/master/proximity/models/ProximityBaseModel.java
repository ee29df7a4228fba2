/*
 * Base for the proximity models. Each subclass names its table and id column and supplies its
 * fields as ContentValues. The static createOrUpdate turns those values into an insert, update or
 * delete on the proximity database. The class also holds the JSON keys shared by reports, helpers
 * that store a List<Long> as a comma-separated string, and a reader that turns second timestamps
 * in JSON into milliseconds.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.sqlite.database.sqlite.SQLiteException;

public abstract class ProximityBaseModel {
    public static final String KEY_RSSI = "rssi";
    public static final String KEY_ID = "id";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_THIRD_PARTY_ID = "thirdPartyID";
    public static final String KEY_DEVICE_ID = "deviceId";
    public static final String KEY_GEO_LAT = "geoLat";
    public static final String KEY_GEO_LONG = "geoLon";
    public static final String KEY_GEO_ACCURACY = "geoAccuracy";
    public static final String KEY_START = "start";
    public static final String KEY_FINISH = "finish";

    public abstract String getIdKey();
    public abstract String getTableName();
    public abstract ContentValues getAllDeviceContentValues();
    public abstract ContentValues getJSONContentValues();
    public abstract JSONObject createReport(Location lastLocation);

    /**
     * The two entry points differ only in which ContentValues the model supplies; Group and
     * GroupStatus return the same values from both.
     */
    public static void createOrUpdate(ProximityBaseModel model) {
        createOrUpdate( DatabaseFactory.getProximityDatabase(), model.getTableName(),
                model.getIdKey(), model.getAllDeviceContentValues());
    }

    public static void createOrUpdateFromJSON(ProximityBaseModel model) {
        createOrUpdate( DatabaseFactory.getProximityDatabase(), model.getTableName(),
                model.getIdKey(), model.getJSONContentValues());
    }

    /**
     * Looks up the row by id. A present row with isRemoved true is deleted, and a present row
     * otherwise is updated. A missing row is inserted unless removed, in which case nothing
     * happens. isRemoved must be present, since it is unboxed, and it is taken out before writing
     * because the groups and group_status tables lack that column. If the id cannot be read, 0 is
     * used.
     */
    public static  void createOrUpdate(Database db, String tableName, String idKey, ContentValues contentValues) {
        boolean remove = contentValues.getAsBoolean("isRemoved") &&
                contentValues.getAsBoolean("isRemoved");
        contentValues.remove("isRemoved");
        long id = 0;
        try {
            id = contentValues.getAsLong(idKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String whereClause = idKey + "= ?";
        String[] whereArgs = new String[]{String.valueOf(id) };

        String sql = "SELECT * FROM " + tableName + " WHERE " + whereClause;
        boolean empty = true;
        Cursor cursor = db.rawQuery(sql, whereArgs);

        try {
            // A failing query counts as no row found, which leads to an insert when the row is not
            // removed.
            empty = !cursor.moveToFirst();
        } catch (SQLiteException e) {
            // NO-OP
        } finally {
            cursor.close();
        }

        if (!empty) {
            if (remove) {
                db.delete(tableName, whereClause, whereArgs);
            } else {
                // The update puts the id straight into the clause, while the select and the delete
                // bind it as an argument.
                db.update(tableName, contentValues, idKey + "=" + id);
            }
        } else if (!remove) {
            db.insert(tableName, contentValues);
        }
    }

    public static void deleteTable(ProximityBaseModel model) {
        Database db = DatabaseFactory.getProximityDatabase();
        db.delete(model.getTableName(), null);
    }

    /**
     * Example: [3, 7] gives "3,7" and an empty list gives "". The list must not be null.
     */
    public static String toCommaList(List<Long> firedRuleIds) {
        StringBuilder commaList = new StringBuilder();
        for (int i = 0; i < firedRuleIds.size(); i++) {
            commaList.append(firedRuleIds.get(i));
            if (i + 1 < firedRuleIds.size()) {
                commaList.append(',');
            }
        }
        return commaList.toString();
    }

    /**
     * Reverses toCommaList: null or empty text gives an empty list, and "3,7" gives [3, 7]. Each
     * piece goes through Long.valueOf, so a non-numeric piece throws NumberFormatException.
     */
    public static List<Long> fromCommaList(String commaList) {
        List<Long> longs = new ArrayList<>();
        if (commaList == null || "".equalsIgnoreCase(commaList)) {
            return longs;
        }
        String[] values = commaList.split(",");
        for (String ruleId : values) {
            longs.add(Long.valueOf(ruleId));
        }
        return longs;
    }

    /**
     * A value equal to defValue, including a missing key, is returned unchanged; any other value
     * is multiplied by 1000. Example: with defValue -1, 1600 becomes 1600000 and a missing key
     * returns -1.
     */
    public static long optTimestampInSecStoreInMillis(JSONObject jsonObject, String key, long defValue) {
        long timestamp = jsonObject.optLong(key, defValue);
        if (timestamp != defValue) {
            timestamp = timestamp * 1000L;
        }
        return timestamp;
    }
}
