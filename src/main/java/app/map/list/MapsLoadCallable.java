/*
 * Loads the maps to show from the database of the currently active app: either the full set of
 * maps for the map list, or only the maps whose ids are given as a string.
 */
package app.map.list;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.concurrent.Callable;

public final class MapsLoadCallable implements Callable {

    public final String mapIds;

    public MapsLoadCallable(String mapIds) {
        this.mapIds = mapIds;
    }

    @Override
    public final Object call() {
        // A null id string selects the full list; otherwise the string is converted into a list of
        // long ids.
        if (mapIds == null) {
            return ModelQueries.getMapsForMapList(DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()));
        } else {
            return ModelQueries.getMapsFromIds(DatabaseFactory.getAppDatabase(PreferencesFactory.getGlobalPreferences().getActiveAppId()), Utils.convertStringToLongArrayList(mapIds));
        }
    }
}
