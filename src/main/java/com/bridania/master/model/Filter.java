/*
 * Maps rows of the Filters SQLite table to Filter objects. The shared LOADER registers a JSON
 * parser per field, supplies the table name, id column and CREATE statement, and builds each
 * Filter from a cursor row in loadModel. The private constructor means instances come only from
 * there. A Filter then exposes just its id and model type through the Model overrides.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Filter extends Model {

	private String SellerProductId;
	private String AvailableEndDate;
	private String IsAvailable;
	private String FilterPrice;
	private String FilterName;
	private String FilterSampleImageHeight;
	private String FilterId;
	private String ColorOverlays;
	private String FilterSampleImageWidth;
	private String FilterDescription;
	private String FilterSampleImageUrl;
	private String AvailableStartDate;
	private String ImageOverlays;
	private String JsonArrayIndexColumn;

	/**
	 * Set only by FilterLoader.loadModel, each from the cursor column of the same name; nothing
	 * else in the class writes them.
	 */
	private String mSellerProductId;
	private int mAvailableEndDate;
	private boolean mIsAvailable;
	private String mFilterPrice;
	private String mFilterName;
	private int mFilterSampleImageHeight;
	private int mFilterId;
	private int mFilterSampleImageWidth;
	private String mFilterDescription;
	private String mFilterSampleImageUrl;
	private int mAvailableStartDate;
	private String mImageOverlays;
	private int mJsonArrayIndexColumn;

	/**
	 * Single loader instance created when the class loads, so its constructor runs the parser
	 * registration once for all Filters.
	 */
	public static final ModelLoader LOADER = new FilterLoader();

	/**
	 * Private so that Filter objects are created only by the nested loader.
	 */
	private Filter() {}

	public static class FilterLoader extends ModelLoader {

		/**
		 * Registers a parser per JSON key, picked by value type: long for the id, image sizes and
		 * date columns, boolean for IsAvailable, double for FilterPrice and string for the text
		 * fields.
		 */
		private FilterLoader() {
			putParserHelper("FilterId", new JsonLongParser("FilterId"));
			putParserHelper("FilterName", new JsonStringParser("FilterName"));
			putParserHelper("FilterDescription", new JsonStringParser("FilterDescription"));
			putParserHelper("FilterSampleImageUrl", new JsonStringParser("FilterSampleImageUrl"));
			putParserHelper("SellerProductId", new JsonStringParser("SellerProductId"));
			putParserHelper("AvailableEndDate", new JsonLongParser("AvailableEndDate"));
			putParserHelper("IsAvailable", new JsonBooleanParser("IsAvailable"));
			putParserHelper("FilterPrice", new JsonDoubleParser("FilterPrice"));
			putParserHelper("FilterName", new JsonStringParser("FilterName"));
			putParserHelper("FilterSampleImageHeight", new JsonLongParser("FilterSampleImageHeight"));
			putParserHelper("FilterId", new JsonLongParser("FilterId"));
			putParserHelper("FilterSampleImageWidth", new JsonLongParser("FilterSampleImageWidth"));
			putParserHelper("FilterDescription", new JsonStringParser("FilterDescription"));
			putParserHelper("FilterSampleImageUrl", new JsonStringParser("FilterSampleImageUrl"));
			putParserHelper("AvailableStartDate", new JsonLongParser("AvailableStartDate"));
			putParserHelper("JsonArrayIndexColumn", new JsonLongParser("JsonArrayIndexColumn"));
		}

		@Override
		public Model loadModel(Cursor c) {
			// Reads each field by column name from the cursor's current row without moving it, so
			// the caller must position the cursor first.
			Filter object = new Filter();
			object.mSellerProductId = readString(c, "SellerProductId");
			object.mAvailableEndDate = readInt(c, "AvailableEndDate");
			object.mIsAvailable = readBoolean(c, "IsAvailable");
			object.mFilterPrice = readString(c, "FilterPrice");
			object.mFilterName = readString(c, "FilterName");
			object.mFilterSampleImageHeight = readInt(c, "FilterSampleImageHeight");
			object.mFilterId = readInt(c, "FilterId");
			object.mFilterSampleImageWidth = readInt(c, "FilterSampleImageWidth");
			object.mFilterDescription = readString(c, "FilterDescription");
			object.mFilterSampleImageUrl = readString(c, "FilterSampleImageUrl");
			object.mAvailableStartDate = readInt(c, "AvailableStartDate");
			object.mImageOverlays = readString(c, "ImageOverlays");
			object.mJsonArrayIndexColumn = readInt(c, "JsonArrayIndexColumn");
			return object;
		}

		@Override
		public Collection<String> getSupportedSubpackages() {
			// Names the one subpackage this loader handles, the same word as its table name.
			return Arrays.asList("Filters");
		}

		@Override
		public ModelType getModelType() {
			return ModelType.FILTERS;
		}

		@Override
		public String getTableName() {
			return "Filters";
		}

		@Override
		public String getIdColumnName() {
			// Must match the column declared INTEGER PRIMARY KEY in getSqlCreateString, since
			// getId returns that value.
			return "FilterId";
		}

		@Override
		public String getSqlCreateString() {
			// IF NOT EXISTS lets this run on every start without failing on an existing table; in
			// SQLite an INTEGER PRIMARY KEY column is an alias of the rowid.
			return "CREATE TABLE IF NOT EXISTS Filters (SellerProductId TEXT, AvailableEndDate INTEGER, IsAvailable INTEGER, FilterPrice REAL, FilterName TEXT, FilterSampleImageHeight INTEGER, FilterId INTEGER PRIMARY KEY, ColorOverlays TEXT, FilterSampleImageWidth INTEGER, FilterDescription TEXT, FilterSampleImageUrl TEXT, AvailableStartDate INTEGER, ImageOverlays TEXT, JsonArrayIndexColumn INTEGER)";
		}

		@Override
		public HashMap<String, HashMap<String, String>> getTableHashMap() {
			return null;
		}
	}

	@Override
	public long getId() {
		// Widens the int read from the FilterId column to the long the Model contract returns.
		return mFilterId;
	}

	@Override
	public ModelType getModelType() {
		return ModelType.FILTERS;
	}



}
