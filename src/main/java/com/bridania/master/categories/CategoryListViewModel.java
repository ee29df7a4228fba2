package com.bridania.master.categories;

import androidx.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.model.Categories;

import app.categories.load.AllCategoriesCallable;
import app.categories.load.CategoriesWithParentsCallable;

import io.reactivex.Single;

import java.util.List;

/**
 * Both loaders return cold Singles, so the query runs on whichever scheduler the caller subscribes
 * on.
 */
public class CategoryListViewModel extends ViewModel {

    public CategoryListViewModel() {
        super();
    }

    /**
     * Wraps the full category query; nothing runs until the Single is subscribed.
     */
    public Single<List<Categories>> getCategoryList(Database db) {
        return Single.fromCallable(new AllCategoriesCallable(this, db));
    }
    /*
     * Loads the categories for filteredCategoryIds, a comma separated string of category ids.
     *
     * @param db A database object to query for category info in
     * @param filteredCategoryIds a comma separated string of category ids that will be used to filter the list of categories
     * @return A list of categories for the filteredCategoryIds provided
     */
    public Single<List<Categories>> getCategoryListFromCategoryIds(Database db, String filteredCategoryIds) {
        // Callers pass a non-null id string; the fragment calls getCategoryList when there are no
        // ids.
        return Single.fromCallable(new CategoriesWithParentsCallable(this, db, filteredCategoryIds));
    }


}
