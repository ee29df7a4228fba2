/*
 * Base for discover loading tasks: an AsyncTask that produces a list of DiscoverModel and holds
 * the callback meant to receive it.
 */
package com.bridania.master.discover;

import android.os.AsyncTask;

import java.util.List;

public abstract class BaseLoadDiscoverTaskV3 extends AsyncTask<Object, Void, List<DiscoverModel>> {

    public LoadDiscoverTaskCallback mCallback;

    public BaseLoadDiscoverTaskV3(LoadDiscoverTaskCallback callback) {
        mCallback = callback;
    }

    public interface LoadDiscoverTaskCallback {
        void onDiscoverItemParamsLoaded(List<DiscoverModel> discoverModels);
    }
}
