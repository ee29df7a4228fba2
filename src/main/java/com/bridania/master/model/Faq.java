/*
 * Represents one FAQ entry from the Faq table: title, description, category, sort order and a
 * removed flag. The nested loader builds entries from cursor rows and registers a JSON parser for
 * each column. getCategorySortOrder reaches through ModelCore to the entry's FaqCategory to fetch
 * that category's sort order.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Faq extends Model {

	private static final String TAG = "Faq";
	
	private long faqId;
	private String faqDescription, faqTitle;
	private long faqCategoryId;
	private long sortOrder;
	private boolean isRemoved;

    public static class FaqLoader extends ModelLoader {


        @Override
        public ModelType getModelType() {
            return ModelType.FAQ;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Faq");
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Faq";
        }

        @Override
        public String getIdColumnName() {
            return "FaqId";
        }

        @Override
        public Model loadModel(final Cursor cursor) {
            Faq faq = new Faq();

            // Fields are assigned directly because the model has no setters.
            faq.faqId = readLong(cursor, "FaqId");
            faq.faqDescription = readString(cursor, "FaqDescription");
            faq.faqTitle = readString(cursor, "FaqTitle");
            faq.faqCategoryId = readLong(cursor, "FaqCategoryId");
            faq.isRemoved = readBoolean(cursor, "IsRemoved");
            faq.sortOrder = readLong(cursor, "SortOrder");

            return faq;
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS Faq(" +
                    "FaqId INTEGER PRIMARY KEY," +
                    "FaqCategoryId INTEGER," +
                    "FaqDescription TEXT," +
                    "FaqTitle TEXT," +
                    "IsRemoved BOOLEAN," +
                    "SortOrder INTEGER" +
                    ")";
        }

        /**
         * Do not call this constructor. Ever
         */

        private FaqLoader() {
            putParserHelper("FaqCategoryId", new JsonLongParser("FaqCategoryId"));
            putParserHelper("FaqDescription", new JsonStringParser("FaqDescription"));
            putParserHelper("FaqId", new JsonLongParser("FaqId"));
            putParserHelper("FaqTitle", new JsonStringParser("FaqTitle"));
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
            putParserHelper("SortOrder", new JsonStringParser("SortOrder"));
        }
    }

    public static final ModelLoader LOADER = new FaqLoader();


	/**
	 * Private, so instances come only from the loader.
	 */
	private Faq() {}
	
	@Override
	public long getId() {
		return faqId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.FAQ;
	}

	public long getCategoryId() {
		return faqCategoryId;
	}
	
	/**
	 * Looks up the category on every call: an entry whose category loads with sort order 2 gives
	 * 2, and one whose lookup throws gives 999. The long sort order is cast to int, so values
	 * outside int range wrap.
	 */
	public int getCategorySortOrder() {
		long categoryId = getCategoryId();
		
		FaqCategory category;
		
		try {
			ModelCore core = ModelCore.getCore();
			// The cast expects the FAQ_CATEGORY model to be a FaqCategory; a ClassCastException
			// here is caught as well and also yields 999.
			category = (FaqCategory) core.requestModel(ModelType.FAQ_CATEGORY, categoryId);
		} catch (Exception e) {
			return 999;
		}
		
		return (int) category.getSortOrder();
	}

	public String getDescription() {
		return faqDescription;
	}

	public long getSortOrder() {
		return sortOrder;
	}

	public String getTitle() {
		return faqTitle;
	}

	public boolean isRemoved() {
		return isRemoved;
	}
}
