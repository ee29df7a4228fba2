/*
 * Imports parking data from a JSON string into the active app's database, run as a Callable so a
 * reactive chain can perform it and get a Completable back. The "Parkings" array holds the parking
 * rows at index 0 under "Parking" and the parking types at index 1 under "ParkingTypes"; each
 * entry is parsed by its model class and written as one row.
 */
package app.map;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.preferences.PreferencesFactory;

import io.reactivex.Completable;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParkingJsonImporter implements Callable {
    public final String json;

    public ParkingJsonImporter(String json) {
        this.json = json;
    }

    @Override
    public Object call() throws JSONException {
        // A missing key, a wrong index or malformed text throws JSONException out of call.
        JSONObject jsonParkings = new JSONObject(json);
        JSONArray parkings = jsonParkings.getJSONArray("Parkings").getJSONObject(0).getJSONArray("Parking");
        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        for (int i = 0; i < parkings.length(); i++) {
            JSONObject jsonObject = parkings.getJSONObject(i);
            // Conflict mode 5 is SQLite's REPLACE. A row whose key already exists is overwritten,
            // so running the import again does not duplicate rows.
            database.insertWithOnConflict("Parking", (new Parking(jsonObject.toString())).getContentValues(), 5);
        }

        // Types are read only after every parking row has been written.
        JSONArray parkingTypes = jsonParkings.getJSONArray("Parkings").getJSONObject(1).getJSONArray("ParkingTypes");
        for (int i = 0; i < parkingTypes.length(); i++) {
            JSONObject jsonObject = parkingTypes.getJSONObject(i);
            database.insertWithOnConflict("ParkingTypes", (new ParkingTypes(jsonObject.toString())).getContentValues(), 5);
        }
        return Completable.complete();
    }
}
