package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

/**
 * A schedule category (track). A category with a parent selects its parent too; artists and events
 * name theirs in a CategoryIds JSON array.
 */
public class Categories extends Model {

    private long mId;
    private long mParentId;
    private String mName;
    private int mSortOrder;

    @Override
    public ModelType getModelType() {
        return ModelType.CATEGORIES;
    }

    @Override
    public long getId() {
        return mId;
    }

    public String getCategoryName() {
        return mName;
    }

    public long getCategoryParentId() {
        return mParentId;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public static class CategoriesLoader extends ModelLoader {

        private CategoriesLoader() {
            // Keys are the JSON field names. They match the column names in getSqlCreateString.
            putParserHelper("CategoryId", new JsonLongParser("CategoryId"));
            putParserHelper("AppId", new JsonLongParser("AppId"));
            putParserHelper("CategoryName", new JsonStringParser("CategoryName"));
            putParserHelper("ParentCategoryId", new JsonLongParser("ParentCategoryId"));
            putParserHelper("SortOrder", new JsonLongParser("SortOrder"));
        }

        @Override
        public ModelType getModelType() {
            return ModelType.CATEGORIES;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Categories");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Categories";
        }

        @Override
        public String getIdColumnName() {
            return "CategoryId";
        }

        @Override
        public Model loadModel(final Cursor cursor) {
            Categories category = new Categories();
            category.mId = readLong(cursor, "CategoryId");
            category.mName = readString(cursor, "CategoryName");
            // Parent and sort order use the opt readers. The table gives ParentCategoryId 0 by
            // default, and 0 marks a category with no parent.
            category.mParentId = optLong(cursor, "ParentCategoryId");
            category.mSortOrder = optInt(cursor, "SortOrder");
            return category;
        }

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS makes the statement safe to rerun, but column changes never reach an
            // existing table. AppId is stored but not loaded into the model.
            return "CREATE TABLE IF NOT EXISTS Categories(" +
                    "CategoryId INTEGER PRIMARY KEY," +
                    "AppId INTEGER," +
                    "CategoryName TEXT," +
                    "ParentCategoryId INTEGER DEFAULT 0," +
                    "SortOrder INTEGER" +
                    ")";
        }
    }

    /**
     * The only instance, since the loader's constructor is private.
     */
    public static final CategoriesLoader LOADER = new CategoriesLoader();
}
