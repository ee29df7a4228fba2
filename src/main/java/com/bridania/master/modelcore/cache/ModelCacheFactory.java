/*
 * Hands out one ModelCache per active app id, read from global preferences at each call, creating
 * and storing an empty cache the first time an id is seen.
 */
package com.bridania.master.modelcore.cache;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

public class ModelCacheFactory{

	public static SparseArray<ModelCache> cachesByAppId = new SparseArray<ModelCache>();

	public static ModelCache getActiveModelCache(){

		int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

		ModelCache result = cachesByAppId.get(activeAppId);

		if( result == null ){
			result = new ModelCache();
			cachesByAppId.put(activeAppId,result);
		}

		return result;
	}

}
