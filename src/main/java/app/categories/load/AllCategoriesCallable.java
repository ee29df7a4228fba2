/*
 * A Callable that returns every category together with its parents, read through ModelQueries from
 * the database it was given.
 */
package app.categories.load;

import com.bridania.master.categories.CategoryListViewModel;
import com.bridania.master.database.Database;
import com.bridania.master.model.ModelQueries;

import java.util.concurrent.Callable;

public final class AllCategoriesCallable implements Callable {
    public final CategoryListViewModel viewModel;
    public final Database database;

    public AllCategoriesCallable(CategoryListViewModel viewModel, Database database) {
        this.viewModel = viewModel;
        this.database = database;
    }

    @Override
    public final Object call() {
        // The query runs on whichever thread invokes call.
        return ModelQueries.getAllCategoriesWithParents(database);
    }
}
