/*
 * Holds one lazily built Volley request queue with a disk cache, shared through a static instance.
 * Requests are tagged before queuing so they can later be cancelled by tag. The cache helpers read
 * or drop entries using a key built from the HTTP method and the URL.
 */
package com.bridania.master.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

public class DataFetcher {
    public static final String TAG = "DataFetcher";
    /**
     * Only the first getInstance call constructs this; later calls return it and leave appContext
     * as it was.
     */
    public static DataFetcher instance;
    public static Context appContext;
    public RequestQueue requestQueue;

    public DataFetcher(Context context) {
        appContext = context;
    }

    public synchronized static DataFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new DataFetcher(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also reaches these
        // requests.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If the queue was never built there is nothing to cancel, and this avoids creating it
        // just to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            int DISK_CACHE_SIZE = 5 * 1024 * 1024; // 5MB

            Cache cache = new DiskBasedCache(appContext.getCacheDir(), DISK_CACHE_SIZE);
            BasicNetwork network = new BasicNetwork(new HurlStack());
            // The queue gets a 5 MB cache in the app cache directory and 8 network dispatcher
            // threads; start() launches them so that added requests are processed.
            requestQueue = new RequestQueue(cache, network, 8);
            requestQueue.start();
        }
        return requestQueue;
    }

    // Return item from DataFetcher's Cache
    public Cache.Entry getURLFromCache(String url, int method) {
        // For GET (0) and "/items" the key is "0:/items".
        String key = method + ":" + url;
        return getRequestQueue().getCache().get(key);
    }

    /**
     * Remove an item from the Volley DataFetcher cache
     * Assumes the request did not come from a POST method call (@see removeFromCache(String, int))
     */
    public void removeFromCache(String url) {
        // Assume RequestMethod... NOT POST
        removeFromCache(url, Request.Method.GET);
    }

    /**
     * Remove an item from the Volley DataFetcher cache
     */
    public void removeFromCache(String url, int requestMethod) {
        Cache.Entry entry = getURLFromCache(url, requestMethod);

        // An entry is removed only when a lookup with the same method-and-URL key found one.
        if (entry != null) {
            String cacheKey = requestMethod + ":" + url;
            DataFetcher.getInstance(appContext.getApplicationContext())
                    .getRequestQueue()
                    .getCache()
                    .remove(cacheKey);
        }
    }
}
