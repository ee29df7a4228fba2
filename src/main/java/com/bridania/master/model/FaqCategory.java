/*
 * Holds one FAQ category (id, name, sort order) read from the FaqCategory table. The nested loader
 * declares the table, builds instances from cursor rows and registers a string parser for each
 * column. Faq.getCategorySortOrder fetches these through ModelCore to read their sort order.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class FaqCategory extends Model {

	/**
	 * Public fields, so other code can change them directly as well as through loadModel; the
	 * getters just return them.
	 */
	public long FaqCategoryId;
	public String categoryName;
	public long sortOrder;

    public static class FaqCategoryLoader extends ModelLoader {

        @Override
        public ModelType getModelType(){
            return ModelType.FAQ_CATEGORY;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("FaqCategory");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "FaqCategory";
        }

        @Override
        public String getIdColumnName() {
            return "FaqCategoryId";
        }


        @Override
        public Model loadModel(final Cursor cursor) {
            FaqCategory faqCategory = new FaqCategory();

            faqCategory.FaqCategoryId = readLong(cursor, "FaqCategoryId");
            faqCategory.categoryName = readString(cursor, "CategoryName");
            faqCategory.sortOrder = readLong(cursor, "SortOrder");

            return faqCategory;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS FaqCategory(" +
                    "FaqCategoryId INTEGER PRIMARY KEY," +
                    "CategoryName INTEGER," +
                    "SortOrder INTEGER" +
                    ")";
        }

        /**
         * Do not call this constructor. Ever
         */

        private FaqCategoryLoader() {
            // All three columns, the numeric ones included, are registered with JsonStringParser.
            putParserHelper("FaqCategoryId", new JsonStringParser("FaqCategoryId"));
            putParserHelper("CategoryName", new JsonStringParser("CategoryName"));
            putParserHelper("SortOrder", new JsonStringParser("SortOrder"));
        }
    }

    public static final ModelLoader LOADER = new FaqCategoryLoader();


	/**
	 * Private, so the loader is the only place instances are created.
	 */
	private FaqCategory() {}
	
	@Override
	public long getId() {
		return FaqCategoryId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.FAQ_CATEGORY;
	}
	
	public String getName() {
		return categoryName;
	}
	
	/**
	 * Returned as a long; Faq.getCategorySortOrder narrows it to an int.
	 */
	public long getSortOrder() {
		return sortOrder;
	}
}
