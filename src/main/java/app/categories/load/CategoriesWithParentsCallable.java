/*
 * A Callable that returns the categories named by an id string, together with their parents, read
 * through ModelQueries from the database it was given.
 */
package app.categories.load;

import com.bridania.master.categories.CategoryListViewModel;
import com.bridania.master.database.Database;
import com.bridania.master.model.ModelQueries;

import java.util.concurrent.Callable;

public final class CategoriesWithParentsCallable implements Callable {
    public final CategoryListViewModel viewModel;
    public final Database database;
    public final String categoryIds;

    public CategoriesWithParentsCallable(CategoryListViewModel viewModel, Database database, String categoryIds) {
        this.viewModel = viewModel;
        this.database = database;
        this.categoryIds = categoryIds;
    }

    @Override
    public final Object call() {
        // The id string is passed through unchanged, so ModelQueries sets its expected format.
        return ModelQueries.getAllCategoriesWithParentsFromCategoryIds(database, categoryIds);
    }
}
