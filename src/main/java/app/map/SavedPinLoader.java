/*
 * Marks the saved pins of one category on one map as shown by putting each matching SavedPinId
 * into the view model's types filter map with TRUE. It runs as a Callable that returns a
 * Completable.
 */
package app.map;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.map.MapViewModel;

import io.reactivex.Completable;

import java.util.concurrent.Callable;

public final class SavedPinLoader implements Callable {
    public final MapViewModel viewModel;
    public final long categoryId;
    public final Database database;
    public final long mapId;

    public SavedPinLoader(MapViewModel viewModel, long categoryId, Database database, long mapId) {
        this.viewModel = viewModel;
        this.categoryId = categoryId;
        this.database = database;
        this.mapId = mapId;
    }

    @Override
    public Object call() {
        // A category id of 0 skips the query, leaving the filter map unchanged.
        if (categoryId != 0L) {
            Cursor cursor = database.rawQuery("SELECT SavedPin.SavedPinId FROM SavedPin WHERE MapId = " + mapId
                    + " AND SavedPin.MapPinCategoryId = " + categoryId);
            try {
                // Mark every saved pin of this category as shown
                while (cursor.moveToNext()) {
                    long savedPinId = cursor.getLong(0);
                    viewModel.getTypesFilterMap().put(savedPinId, Boolean.TRUE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return Completable.complete();
    }
}
