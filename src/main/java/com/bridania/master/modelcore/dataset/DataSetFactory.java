/*
 * Hands out one map of named data-set soft references per active app id, read from global
 * preferences on each call; the first call for an id stores a new empty HashMap, and later calls
 * return that same map.
 */
package com.bridania.master.modelcore.dataset;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class DataSetFactory{

	public final static SparseArray<Map<String,SoftReference<DataSet>>> dataSetMapsByAppId = new SparseArray<Map<String,SoftReference<DataSet>>>();

	public static Map<String,SoftReference<DataSet>> getDataSetMap(){
		int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

		Map<String,SoftReference<DataSet>> ref = dataSetMapsByAppId.get(activeAppId);

		if(ref == null){
			ref = new HashMap<String,SoftReference<DataSet>>();
			dataSetMapsByAppId.put(activeAppId,ref);
		}

		return ref;
	}

}
