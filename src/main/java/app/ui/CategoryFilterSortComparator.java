/*
 * Orders category filters by ascending sort order, using Integer.compareTo.
 */
package app.ui;

import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.view.CategoryFilterView;

import java.util.Comparator;

public class CategoryFilterSortComparator implements Comparator {

    public CategoryFilterSortComparator(CategoryFilterView view) {
        //Do nothing
    }

    @Override
    public int compare(Object oLeft, Object oRight) {
        // Both arguments are cast to CategoryFilter, so any other type throws ClassCastException.
        // Example: sort orders 2 and 5 give a negative result, which puts 2 first.
        Integer ordering1 = ((CategoryFilter) oLeft).getSortOrder();
        Integer ordering2 = ((CategoryFilter) oRight).getSortOrder();

        return ordering1.compareTo(ordering2);
    }

}
