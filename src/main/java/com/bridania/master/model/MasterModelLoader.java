/*
 * Routes model requests to the loaders for each model type. An instance initializer collects every
 * model class's LOADER and indexes each by its model type and by every subpackage name it
 * supports. getSpecificLoader looks loaders up by subpackage name, and loadModel(type, id) looks
 * one up by type and then runs a single-row query by id. The table-level methods throw
 * UnsupportedOperationException, so callers can use this class only for loader lookup and id
 * loading.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

public class MasterModelLoader extends ModelLoader {
    
    @SuppressWarnings("unused")
    private static final String TAG = "MasterModelLoader";

    private final java.util.Map<Model.ModelType, ModelLoader> mTypeMap;
    private final java.util.Map<String, ModelLoader> mNameMap;

    {
        mTypeMap = new HashMap<Model.ModelType, ModelLoader>();
        mNameMap = new HashMap<String, ModelLoader>();

        // Order matters when keys collide: HashMap.put replaces an earlier entry, so if two
        // loaders report the same model type or subpackage, the one later in this array wins.
        final ModelLoader[] loaders = new ModelLoader[]{
            Artist.LOADER,
            Categories.LOADER,
            DiscoverImage.LOADER,
            Event.LOADER,
            EventArtist.LOADER,
            EventType.LOADER,
            Faq.LOADER,
            FaqCategory.LOADER,
            FeaturedEvent.LOADER,
            FeaturedNews.LOADER,
            FeaturedMapPin.LOADER,
            Feed.LOADER,
            Filter.LOADER,
            FilterImageOverlays.LOADER,
            FoodType.LOADER,
            MapPinCategories.LOADER,
            MapPinItems.LOADER,
            MapPinSubTypes.LOADER,
            MapPinItemTypes.LOADER,
            MapPinTypes.LOADER,
            MenuItem.LOADER,
            News.LOADER,
            Parking.LOADER,
            ParkingTypes.LOADER,
            Partners.LOADER,
            POI.LOADER,
            RadioHistory.LOADER,
            ScheduleDay.LOADER,
            Sponsors.LOADER,
            Stage.LOADER,
            StageAddress.LOADER,
            SubTypes.LOADER,
            VendorFoodType.LOADER,
            VendorReview.LOADER,
            MapPinAddress.LOADER,
            Weathers.LOADER,
            PushTag.LOADER,
            EventAlert.LOADER,
            FacebookFriendLocation.LOADER,
            Map.LOADER
        };

        // getModelType and getSupportedSubpackages are called on each loader here, so every listed
        // loader must implement both without throwing, or building this class fails.
        for (ModelLoader loader : loaders) {
            mTypeMap.put(loader.getModelType(), loader);
            for (String subpackage : loader.getSupportedSubpackages()) {
                mNameMap.put(subpackage, loader);
            }
        }
    }
    
    @Override
    public ModelLoader getSpecificLoader(String subpackageName) {
        return mNameMap.get(subpackageName);
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ContentValues parseModel(JsonReader reader, ModelLoader loader, Database db) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model loadModel(Cursor c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model loadModel(Model.ModelType type, long id) {
        final ModelLoader loader = mTypeMap.get(type);

        final String idColumn = loader.getIdColumnName();

        String idColumn1 = idColumn;
        String s1;
        String[] args;

        // Only NEWS and FEED can read from another database. In FEST_PROMOTER mode with the active
        // app's master news setting on, the global database is queried; every other case,
        // including NEWS in other modes, uses the app database.
        if (type == Model.ModelType.NEWS || type == Model.ModelType.FEED) {
                if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER) {
                    if (PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
                        // Promoter apps may read news and feed from the master app's global database
                        s1 = "SELECT * FROM " + loader.getTableName() + " WHERE " + idColumn1 + "= ?";
                        args = new String[] {String.valueOf(id)};
                        final Cursor c = DatabaseFactory.getGlobalDatabase().rawQuery(s1, args);
                        // The finally block closes the cursor on both the empty path and the found
                        // path. The model is built before the close, so loadModel must copy values
                        // out of the cursor rather than keep a reference to it.
                        try {
                            if (!c.moveToFirst()) {
                                return null;
                            }

                            return loader.loadModel(c);
                        } finally {
                            c.close();
                        }
                    } else {
                        s1 = "SELECT * FROM " + loader.getTableName() + " WHERE " + idColumn1 + "= ?";
                        args = new String[] {String.valueOf(id)};
                        final Cursor c = DatabaseFactory.getAppDatabase().rawQuery(s1, args);
                        try {
                            if (!c.moveToFirst()) {
                                return null;
                            }

                            return loader.loadModel(c);
                        } finally {
                            c.close();
                        }
                    }
                } else {
                    s1 = "SELECT * FROM " + loader.getTableName() + " WHERE " + idColumn1 + "= ?";
                    args = new String[] {String.valueOf(id)};
                    final Cursor c = DatabaseFactory.getAppDatabase().rawQuery(s1, args);
                    try {
                        if (!c.moveToFirst()) {
                            return null;
                        }

                        return loader.loadModel(c);
                    } finally {
                        c.close();
                    }
                }
        } else {
                s1 = "SELECT * FROM " + loader.getTableName() + " WHERE " + idColumn + "= ?";
                args = new String[] {String.valueOf(id)};
            final Cursor c = DatabaseFactory.getAppDatabase().rawQuery(s1, args);
            try {
                if (!c.moveToFirst()) {
                    return null;
                }

                return loader.loadModel(c);
            } finally {
                c.close();
            }
        }

    }

    @Override
    public HashMap<String, HashMap<String, String>> getTableHashMap() {
        return null;
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException();
    }
}
