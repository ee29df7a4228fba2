/*
 * Callable that loads the points of interest for one map, limited to an id list that Utils turns
 * into a string before POI.getAllPoisForMap queries the database.
 */
package app.map.search;

import com.bridania.master.database.Database;
import com.bridania.master.model.POI;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.concurrent.Callable;

public final class PoisForMapLoader implements Callable {
    public final long mapId;
    public final Database database;
    public final List<Long> ids;

    public PoisForMapLoader(long mapId, Database database, List<Long> ids) {
        this.mapId = mapId;
        this.database = database;
        this.ids = ids;
    }

    @Override
    public Object call() {
        return POI.getAllPoisForMap(mapId, database, Utils.convertLongArrayListToString(ids));
    }
}
