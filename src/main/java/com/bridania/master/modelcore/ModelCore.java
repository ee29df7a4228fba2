/*
 * Central access point for model data: a lazily created singleton holds the model loader and an
 * eight-thread pool. Single models are read through the active model cache or loaded directly.
 * Named data sets are loaded or reloaded on the pool and handed back through a Handler. A bulk
 * JSON import streams sections of models into database tables, one transaction per section, and
 * each row is upserted or deleted by persistData. The volatile loading flag makes a second import
 * return at once while one is parsing.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.bridania.master.database.Database;
import com.bridania.master.dispatch.DispatchSettings;
import com.bridania.master.model.MasterModelLoader;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.Weathers;
import com.bridania.master.modelcore.cache.ModelCache;
import com.bridania.master.modelcore.cache.ModelCacheFactory;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.modelcore.dataset.DataSetFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.sqlite.database.sqlite.SQLiteException;

import app.modelcore.load.DataSetReadyRunnable;

/**
 * The facility for accessing model data. All models are loaded through here.
 */
public class ModelCore {
	
	/**
	 * Assigned only by initialize, which leaves an existing instance in place.
	 */
	public static ModelCore instance; 
	/**
	 * True while an UpdateCoreDataTask is parsing; each return and each caught exception in its
	 * run resets it so later imports are not blocked.
	 */
	public volatile boolean loading = false;
	
	public final ModelLoader loader;
	public final ExecutorService executor;

	public ModelCore(ModelLoader loader) {
		this.loader = loader;
		// Shared by data set requests and processing; updateCoreData does not use it.
		this.executor = Executors.newFixedThreadPool(8);
	}
	
	/**
	 * Creates the core with a MasterModelLoader on first use, so callers need not initialize
	 * first; being synchronized like initialize, only one instance is created.
	 */
	public static synchronized ModelCore getCore(){
		if(!isInitialized()){
			ModelLoader loader = new MasterModelLoader();
			initialize(loader);
			if(!isInitialized()){
				throw new IllegalStateException("ModelCore not initialized");
			}
		}
		return instance;
	}
	
	/**
	 * Initialize the {@link ModelCore} with the given {@link ModelLoader}
	 * Attempting to do so again will have no effect (e.g. you cannot replace the initialized ModelCore)
	 * Passing null before initialization throws an IllegalArgumentException
	 * @param loader the loader used to load models
	 */
	public static synchronized void initialize(ModelLoader loader){
		if(isInitialized()){
			return;
		}
		
		if(loader == null){
			throw new IllegalArgumentException("null loader not allowed");
		}
		
		instance = new ModelCore(loader);
	}
	
	public static synchronized boolean isInitialized(){
		return instance != null;
	}

	/**
	 * Drops all soft-referenced data sets and the active model cache, so later requests go back to
	 * their loaders.
	 */
	public static void purgeCache() {
		DataSetFactory.getDataSetMap().clear();
		ModelCacheFactory.getActiveModelCache().purge();
		
	}
	
	/**
	 * Applies one parsed row: an existing row is deleted when IsRemoved was true, otherwise
	 * updated, and a new row is inserted unless marked removed; e.g. id 7 with IsRemoved true and
	 * no row 7 leaves the table unchanged.
	 */
	public void persistData(Database db, String tableName, String idColumn, ContentValues cv) {
		boolean isRemoved = false;
		
		// For these three tables the flag is ignored, so their rows are always updated or
		// inserted.
		if (!(tableName.equals("ImageOverlays") || tableName.equals("ColorOverlays") || tableName.equals("Weathers"))) {
			if (cv.containsKey("IsRemoved")) {
				isRemoved = cv.getAsBoolean("IsRemoved");
			}
		}
		
		try {
			// Stripped before writing so the flag never reaches update or insert, for the three
			// tables above as well.
			cv.remove("IsRemoved");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		long id = 0;
		
		try {
			// A missing or unparsable id yields null, whose unboxing throws here; id then stays 0
			// and row 0 is looked up instead.
			id = cv.getAsLong(idColumn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String where = idColumn + "= ?";
		boolean exists = false;
		db.yieldIfContendedSafely();
		// Existence check only; delete reuses the bound id, while update puts the id directly into
		// its where clause.
		Cursor c2 = db.rawQuery("SELECT " + idColumn + " FROM " + tableName + " WHERE " + where, new String[]{String.valueOf(id)});
		
		try {
			if (c2.moveToFirst()) {
				exists = true;
			}
		} catch (SQLiteException e) {
			exists = false;
		} finally {
			c2.close();
		}
		
		if (exists) {
			if (isRemoved) {
				db.delete(tableName, where, new String[]{String.valueOf(id)});
			} else {
				db.update(tableName, cv, idColumn+"="+id);
			}
		} else {
			if (!isRemoved) {
				db.insert(tableName, cv);
			}
		}
	}
	
	/**
	 * Runs loader.process on the pool; onReady is posted back to the thread that called this
	 * method, which needs a Looper for the Handler.
	 */
	public void processDataSet(DataSet dataSet, DataSet.DataSetLoader loader, Object param) {
		executor.execute(new ProcessDataSetTask(dataSet, loader, param));
	}
	
	/**
	 * The data set is looked up, loaded or reloaded on the pool and announced on the calling
	 * thread.
	 */
	public void requestDataSet(String name, DataSet.DataSetLoader loader) {
		executor.execute(new RequestDataSetTask(name, loader));
	}

	public Model requestModel(Model.ModelType type, long id) throws Exception {
		return requestModel(type, id, true);
	}
	
	/**
	 * Runs the import synchronously on the calling thread, not on the executor.
	 */
	public void updateCoreData(InputStream stream, Database db, boolean migrated) {
		new UpdateCoreDataTask(loader, stream, db, migrated).run();
	}
	
	/**
	 * With fetchFresh true the active cache is checked first and filled after a load; with false
	 * both cache read and write are skipped and the loader is always called.
	 */
	public Model requestModel(Model.ModelType type, long id, boolean fetchFresh) throws Exception {
		ModelCache cache = null;
		
		if(fetchFresh){
			cache = ModelCacheFactory.getActiveModelCache();
			
			Model model = cache.getModel(type, id);
			if (model != null) {
				return model;
			}
		}
		
		// ok, not in cache. Load and put in cache
		Model model = loader.loadModel(type, id);
		if(model == null){
			throw new NullPointerException("Null model returned from a loader for request: "+type+"@"+id);
		}
		
		if(fetchFresh){
			cache.putModel(type, model);
		}
		return model;
	}

	/**
	 * Expects an object whose first name maps to an array of sections; each section object names a
	 * model type and holds an array of models, while MapPins wraps several such sections in one
	 * object.
	 */
	public class UpdateCoreDataTask implements Runnable {

		public final ModelLoader loader;
		public final InputStream inputStream;
		public final Database db;
		public final boolean migrated;
		
		public UpdateCoreDataTask(ModelLoader loader, InputStream inputStream, Database db, boolean migrated) {
			this.loader = loader;
			this.inputStream = inputStream;
			this.db = db;
			this.migrated = migrated;
		}
		
		@Override
		public void run() {
			if (loading) return;
			loading = true;
			if (inputStream == null) {
				loading = false;
				return;
			}
			
			try {
				InputStreamReader isr = new InputStreamReader(inputStream, "UTF8");
				JsonReader reader = new JsonReader(isr);
				reader.setLenient(true);
				try {
					reader.beginObject(); // root
				} catch(IOException e) {
					loading = false;
					return;
				}
				reader.nextName(); // the "root" in the above object
				// A string in place of the models array means there is nothing to import.
				if(reader.peek().toString().equals("STRING")) {
					loading = false;
					return;
				}
				reader.beginArray(); // models
				
				boolean endArray = false;
				// True while inside a MapPins object, where sections follow each other without
				// their own enclosing object.
				boolean multipleMapPins = false;
				// stays set once a MapPins section was seen
				boolean mapPinsSeen = false;
				// DiscoverImage sections hold one model object instead of an array.
				boolean discoverImage = false;
				boolean foundMapPinTypes = false;
				
		     	long fetchTime = 0;
		     	long writeTime = 0;
				long startTime = System.nanoTime();
				
				// Pin type names read from the MapPinTypes table; sections with these names are
				// loaded as POIs.
				List<String> mapPinTypesList = new ArrayList<String>();
				while (reader.hasNext()) {
					String name = "";
		            boolean isMapPins = false;
	            	// Outside MapPins each section is its own object; inside it the reader already
	            	// stands at the next section name.
	            	if (!multipleMapPins) {
	            		reader.beginObject(); // model object
	            		isMapPins = true;
	            	}
	            	name = reader.nextName();
	            	
	            	if (name.equalsIgnoreCase("MapPins")) {
	            		reader.beginObject(); // pins
	            		name = reader.nextName();
	            		multipleMapPins = true;
	            		mapPinsSeen = true;
	            		isMapPins = true;
	            	}
	            	
	            	if (name.equalsIgnoreCase("DiscoverImage")) {
	            		discoverImage = true;
	            	}
	            	
	            	// Same reader, not a copy; peek does not consume the token.
	            	JsonReader clone = reader;
	            	JsonToken peek = clone.peek();
	            	
	            	if (name.equalsIgnoreCase("Settings") && peek == JsonToken.BEGIN_OBJECT) { //not array, parse only once
	            		DispatchSettings.LOADER.parseModel(reader, db, migrated);
	            		
	            	} else {
	            		ModelLoader specificLoader;
	            		// Inside MapPins, pin type sections and the Parking table section both go
	            		// to the POI loader.
	            		if (mapPinTypesList.contains(name) || (multipleMapPins && name.equals(Parking.LOADER.getTableName()))) {
	            			specificLoader = loader.getSpecificLoader(POI.LOADER.getModelType().name());
	            		} else {
	            			specificLoader = loader.getSpecificLoader(name);
	            		}
	            		
	            		// Sections without a loader are skipped whole, then closed the same way as
	            		// parsed sections below.
	            		if (specificLoader == null) {
	            			reader.skipValue();
	            			if (isMapPins && !multipleMapPins) reader.endObject();
	            			
	            			if (multipleMapPins) {
	            				// After the last pin section, close the pins object and the model
	            				// object around it, and forget the pin types.
	            				if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
	            					reader.endObject();
	            					reader.endObject();
	            					multipleMapPins = false;
	            					mapPinTypesList.clear();
	            				}
	            				continue;
	            			} else {
	            				continue;
	            			}
	            		}
	            		
	            		if (name.equalsIgnoreCase("Weathers")) {
	            			// Weathers.dropDBTable runs outside the section transaction that
	            			// follows.
	            			Weathers.dropDBTable(db);
	            		}
	            		
	            		if (!discoverImage) reader.beginArray();
	            		
	        			try {
	        				// setTransactionSuccessful is reached only after the whole section is
	        				// parsed and persisted; endTransaction runs in any case.
	        				db.beginTransactionImmediateMode();
        					// Pin types are queried on the first section after MapPins appears; an
        					// empty MapPinTypes table leaves foundMapPinTypes false, so the query
        					// repeats for later sections.
        					if (mapPinsSeen && !foundMapPinTypes) {
        						String[] columns = new String[]{"MapPinTypeName"};
        						Cursor cursor = db.query("MapPinTypes", columns, null, null, null, null, null);
        						
        						try {
        							cursor.moveToFirst();
        							
        							while (cursor.getPosition() < cursor.getCount()) {
        								String mapPinTypeName = cursor.getString(cursor.getColumnIndex("MapPinTypeName"));
        								mapPinTypesList.add(mapPinTypeName);
        								cursor.moveToNext();
        								foundMapPinTypes = true;
        							}
        						} finally {
        							cursor.close();
        						}
        					}
	        				
	        				if (!discoverImage) {
	        					while (reader.hasNext()) {
	        						long time = System.nanoTime();
	        						// Parsing and writing alternate per model, and their nanoTime
	        						// spans add up in fetchTime and writeTime separately.
	        						ContentValues cv = specificLoader.parseModel(reader, loader, db);
	        						fetchTime = fetchTime + System.nanoTime() - time;
	        						time = System.nanoTime();
	        						persistData(db, specificLoader.getTableName(), specificLoader.getIdColumnName(), cv);
	        						writeTime = writeTime + System.nanoTime() - time;
	        					}
	        				} else {
	        					long fetchStart = System.nanoTime();
        						ContentValues cv = specificLoader.parseModel(reader, loader, db);
        						fetchTime = fetchTime + System.nanoTime() - fetchStart;
        						long writeStart = System.nanoTime();
        						persistData(db, specificLoader.getTableName(), specificLoader.getIdColumnName(), cv);
        						writeTime = writeTime + System.nanoTime() - writeStart;
	        				}

	        				db.setTransactionSuccessful();
		                } finally {
		                	db.endTransaction();
		                }
	        			if (!discoverImage) reader.endArray();
		            }
		            
		            // Inside MapPins the next token is either another section name or the end of
		            // the pins object.
		            if (multipleMapPins) {
	                  	if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
	                  		reader.endObject();
	                  		reader.endObject();
	                  		multipleMapPins = false;
	                  		mapPinTypesList.clear();
	                  	}
	                  	continue;
		            } else {
	                  	if (!discoverImage) {
	                  		reader.endObject(); // model object
	                  	} else {
	                  		// The enclosing object of a DiscoverImage section is closed only when
	                  		// END_OBJECT is next.
	                  		if (reader.peek().toString().equalsIgnoreCase("END_OBJECT")) {
	                  			reader.endObject();
	                  		}
	                  		discoverImage = false;
	                  	}
	                  	continue;
		            }
				}
				
				// The models array is closed only when the reader sits at its end.
				if (reader.peek().toString().equalsIgnoreCase("END_ARRAY")) {
		        	endArray = true;
		        }
		        
		        if (endArray) {
					reader.endArray(); // models array
		        }
		        reader.endObject(); // root
		        
		        Utils.closeStream(inputStream);
		        if (!migrated) {
		        	PreferencesFactory.getActiveAppPreferences().markFirstRun();
		        }
		        final long total = (System.nanoTime() - startTime) / 1000000000L;
		        final long t1 = fetchTime / 1000000000L;
		        final long t2 = writeTime / 1000000000L;
		        
		        loading = false;

			} catch(Exception e) {
				loading = false;
			}
			finally {
				// Closes the stream on every path, including early failures.
				Utils.closeStream(inputStream);
			}
			
		}    			
		
	}
	
	/**
	 * Processes a data set on a pool thread, then calls onReady on the thread that built the task.
	 */
	public class ProcessDataSetTask implements Runnable {
		
		public final DataSet dataSet;
		public final DataSet.DataSetLoader loader;
		public final Object param;
		public final Handler handler;
		
		public ProcessDataSetTask(DataSet dataSet, DataSet.DataSetLoader loader, Object param) {
			super();
			this.dataSet = dataSet;
			this.loader = loader;
			this.param = param;
			// The Handler binds to the constructing thread's Looper, so the task must be created
			// on a thread that has one.
			this.handler = new Handler();
		}
		
		@Override
		public void run() {
			loader.process(dataSet, param);
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					loader.onReady(dataSet);
				}
			});
		}
	}
	
	/**
	 * Loads a named data set, reloading one still held by its soft reference, then posts the
	 * result back through DataSetReadyRunnable.
	 */
	public class RequestDataSetTask implements Runnable {
		
		public final String name;
		public final DataSet.DataSetLoader loader;
		public final Handler handler;
		
		public RequestDataSetTask(String name, DataSet.DataSetLoader loader) {
			super();
			this.name = name;
			this.loader = loader;
			this.handler = new Handler();
		}

		@Override
		public void run() {
			Map<String, SoftReference<DataSet>> dataSetMap = DataSetFactory.getDataSetMap();
			SoftReference<DataSet> dataReference = dataSetMap.get(name);
			// A reference cleared by the garbage collector counts as absent, so a fresh load
			// follows.
			DataSet dataSet = dataReference == null ? null : dataReference.get();
			
			DataSet newDataSet = null;
			
			if (dataSet != null) {
				newDataSet =  loader.reload(dataSet); 
			} else {
				newDataSet = loader.load();
			}
			
			// The new result replaces the old reference even when reload returned a different
			// object.
			dataSetMap.put(name, new SoftReference<DataSet>(newDataSet));
			
			this.handler.post(new DataSetReadyRunnable(this, newDataSet));
		}
	}
}
