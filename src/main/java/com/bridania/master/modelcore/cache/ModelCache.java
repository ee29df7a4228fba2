/*
 * Keeps models in memory by type and id, each behind a soft reference so the garbage collector may
 * reclaim it under memory pressure. Every method locks the cache instance, and each type's inner
 * map is created on first use by getModel or putModel.
 */
package com.bridania.master.modelcore.cache;

import com.bridania.master.modelcore.Model;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class ModelCache{

	public final Map<Model.ModelType,Map<Long,SoftReference<Model>>> modelsByType;

	public ModelCache(){

		modelsByType = new HashMap<Model.ModelType,Map<Long,SoftReference<Model>>>();

	}

	public synchronized Model getModel(Model.ModelType modelType, long id){

		Map<Long,SoftReference<Model>> modelsById = modelsByType.get(modelType);

		if(modelsById == null){
			modelsById = new HashMap<Long, SoftReference<Model>>();
			modelsByType.put(modelType,modelsById);
		}

		SoftReference<Model> ref = modelsById.get(id);

		// Null means either the id was never stored or its model was already reclaimed, so callers
		// must reload in both cases.
		return ref != null ? ref.get() : null;
	}

	public synchronized void purge(){
		modelsByType.clear();
	}

	public synchronized void putModel(Model.ModelType modelType, Model model){

		if( model == null ){
			throw new NullPointerException("null model");
		}

		Map<Long,SoftReference<Model>> modelsById = modelsByType.get(modelType);

		if(modelsById == null){
			modelsById = new HashMap<Long, SoftReference<Model>>();
			modelsByType.put(modelType,modelsById);
		}

		SoftReference<Model> ref = new SoftReference<Model>(model);

		modelsById.put(model.getId(),ref);

	}



}
