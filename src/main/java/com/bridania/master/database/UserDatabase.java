package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;

/**
 * The tables of the userdb models: liked artists, scheduled events, saved map pin items and POIs,
 * and selected categories.
 */
public class UserDatabase extends Database {

    /**
     * onUpgrade runs no SQL, so raising VERSION leaves existing tables as they are.
     */
    public static final int VERSION = 1;

    public UserDatabase(Context context, String databaseName) {
        super(context, databaseName);
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void onCreate() {
        // One table per userdb model, each built from its CREATOR's create statement.
        execSQL(ArtistLike.CREATOR.getSqlCreateString());
        execSQL(ScheduledEvent.CREATOR.getSqlCreateString());
        execSQL(MapPinItemSaved.CREATOR.getSqlCreateString());
        execSQL(POISaved.CREATOR.getSqlCreateString());
        execSQL(SelectedCategory.CREATOR.getSqlCreateString());
    }

    @Override
    public int onUpgrade(int oldVersion, int newVersion) {
        return newVersion;
    }
}
