/*
 * Callable that loads the stages for one map, limited to an id list that Utils turns into a string
 * before Stage.getAllStagesForMap queries the database.
 */
package app.map.search;

import com.bridania.master.database.Database;
import com.bridania.master.model.Stage;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.concurrent.Callable;

public final class StagesForMapLoader implements Callable {
    public final long mapId;
    public final Database database;
    public final List<Long> ids;

    public StagesForMapLoader(long mapId, Database database, List<Long> ids) {
        this.mapId = mapId;
        this.database = database;
        this.ids = ids;
    }

    @Override
    public Object call() {
        return Stage.getAllStagesForMap(mapId, database, Utils.convertLongArrayListToString(ids));
    }
}
