/*
 * Holds a list of category ids with an include or exclude mode and answers whether a given
 * category passes that filter. The mode is fixed in the constructor, the two query methods give
 * opposite answers for the same id when the array is non-null, and getIdListString turns the ids
 * into a comma-separated string.
 */
package com.bridania.master.lineup.lineup;

import java.util.Locale;

public class CategoryFilteringManager {

    public static final String CATEGORY_FILTER_IDS = "category_filter_ids";
    public static final String CATEGORY_FILTER_TYPE = "category_filter_type";

    public long[] categoryIds;
    public FilterMode filterMode = FilterMode.INCLUDE;

    public CategoryFilteringManager(long[] categoryIds, String categoryFilterType) {
        // Null, or any text other than include or exclude in any case, falls back to include; the
        // uppercased text then matches an enum name, e.g. "Exclude" becomes EXCLUDE and "all"
        // becomes INCLUDE.
        if (categoryFilterType == null ||
                !(categoryFilterType.equalsIgnoreCase("include") ||
                        (categoryFilterType.equalsIgnoreCase("exclude")))) {
            categoryFilterType = "include";
        }

        this.categoryIds = categoryIds;
        this.filterMode = FilterMode.valueOf(categoryFilterType.toUpperCase(Locale.ROOT));

    }

    public String getCategoryFilterType() {
        return filterMode.name();
    }

    public long[] getCategoryTypeIds() {
        return categoryIds;
    }

    /**
     * For ids {3, 7, 9} this builds "3,7,9"; a null or empty array gives an empty string.
     */
    public String getIdListString() {
        StringBuilder idBuilder = new StringBuilder();
        if (categoryIds != null) {
            for (int i = 0; i < this.categoryIds.length; i++) {
                idBuilder.append(this.categoryIds[i]);
                if (i < (this.categoryIds.length - 1)) {
                    idBuilder.append(",");
                }
            }
        }

        return idBuilder.toString();
    }

    /**
     * A listed id is excluded only in EXCLUDE mode and an unlisted one only in INCLUDE mode, so an
     * empty array in INCLUDE mode excludes every category, while a null array excludes none.
     */
    public boolean isCategoryExcluded(long categoryId) {
        if (categoryIds == null) {
            return false;
        }

        for (long id : categoryIds) {
            if (id == categoryId) {
                return isExcluding();
            }
        }

        return (!isExcluding());
    }

    public boolean isCategoryIncluded(long categoryId) {
        if (categoryIds == null) {
            return true;
        }

        for (long id : categoryIds) {
            if (id == categoryId) {
                return !isExcluding();
            }
        }

        return isExcluding();
    }

    public boolean isExcluding() {

        return filterMode.equals(FilterMode.EXCLUDE);
    }

    public boolean isFiltering() {
        return (categoryIds != null && categoryIds.length > 0);
    }

    public boolean isIncluding() {
        return !isExcluding();
    }

    public enum FilterMode {
        INCLUDE, EXCLUDE
    }
}
