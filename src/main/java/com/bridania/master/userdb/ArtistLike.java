/*
 * Stores one like flag per artist in the ArtistLikes table of the user database, with a dirty flag
 * for changes not yet synced and a liked time in seconds. An instance reads its flags at
 * construction and writes each change straight to its row, updating the row when the id is present
 * and inserting one otherwise. Static helpers list ids by state and clear likes. LikesSqlCreator
 * creates the table and seeds it from the app database.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Artist;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.List;

public class ArtistLike extends PersonalDataModel {
    public static final String KEY_TABLE_NAME = "ArtistLikes";
    public static final String KEY_ID = "ArtistId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_LIKED = "IsLiked";
    public static final String KEY_LIKED_TIME = "LikedTime";
    public static final String KEY_ADD1 = "KeyAdd1";
    public static final String KEY_ADD2 = "KeyAdd2";
    public static final String KEY_ADD3 = "KeyAdd3";
    public static final String KEY_ADD4 = "KeyAdd4";
    public static final LikesSqlCreator CREATOR = new LikesSqlCreator();

    /**
     * Always the user database, set once in the constructor; every instance write goes through it.
     */
    public Database database;
    public long artistId;
    public long likedTime;
    public boolean dirty;
    public boolean liked;

    public ArtistLike(long menuId) {
        database = DatabaseFactory.getUserDatabase();

        artistId = menuId;

        // Flags are loaded only when the artist already has a row; otherwise both start false and
        // no row exists until a toggle writes one. likedTime is not loaded here and stays 0 until
        // a toggle sets it.
        if (getArtists(database).contains(artistId)) {

            Cursor cursor = TextHelper.rawQueryWithId("SELECT IsDirty FROM ArtistLikes WHERE ArtistId=", menuId, database);
            try {
                if (cursor.moveToFirst()) {
                    // A stored 1 reads as true and any other value as false.
                    dirty = cursor.getInt(0) == 1;
                } else {
                    dirty = true;
                }
            } finally {
                // Closed in finally so the cursor is released even when reading it throws.
                cursor.close();
            }

            cursor = TextHelper.rawQueryWithId("SELECT IsLiked FROM ArtistLikes WHERE ArtistId=", menuId, database);
            try {
                if (cursor.moveToFirst()) {
                    liked = cursor.getInt(0) == 1;
                } else {
                    liked = true;
                }
            } finally {
                cursor.close();
            }

        } else {
            dirty = false;
            liked = false;
        }
    }

    /**
     * Writes IsLiked=0 for every liked artist, one update per id, and leaves IsDirty as it was, so
     * these unlikes are not marked for sync.
     */
    public static void clearLikedArtists(Database db) {
        List<Long> likedArtists = getLikedArtists(db);

        if (!likedArtists.isEmpty()) {
            ContentValues values;
            for (Long artistId : likedArtists) {
                values = new ContentValues();

                values.put(KEY_IS_LIKED, 0);

                DatabaseFactory.getUserDatabase().update(KEY_TABLE_NAME, values, "ArtistId=" + artistId);
            }
        }
    }

    /**
     * Ids of every row, liked or not; the toggle methods use this list to choose between update
     * and insert.
     */
    public static ArrayList<Long> getArtists(Database db) {
        return Utils.convertCursorToIds(db.rawQuery("SELECT ArtistId FROM ArtistLikes"));
    }

    public static ArrayList<Long> getDirtyArtists(Database db) {
        return Utils.convertCursorToIds(db.rawQuery("SELECT ArtistId FROM ArtistLikes WHERE IsDirty=1"));
    }

    public static ArrayList<Long> getLikedArtists(Database db) {
        return Utils.convertCursorToIds(db.rawQuery("SELECT DISTINCT ArtistId FROM ArtistLikes WHERE IsLiked=1"));
    }

    /**
     * artistIds and categoryIds are comma-separated lists inserted as-is into the IN clauses, for
     * example "3,7" and "12". json_each expands each event's CategoryIds JSON array into one row
     * per element, so an artist matches when any of its events lists any given category. Liked
     * state is not part of the query.
     */
    public static ArrayList<Long> getLikedArtistsCategorized(Database db, String artistIds, String categoryIds) {
        return Utils.convertCursorToIds(db.rawQuery("SELECT DISTINCT Artists.ArtistId"
                + " FROM Artists"
                + " INNER JOIN Events ON Events.ArtistId = Artists.ArtistId"
                + ", json_each(Events.CategoryIds)"
                + " WHERE Artists.ArtistId = Events.ArtistId"
                + " AND Artists.ArtistId IN (" + artistIds + ")"
                + " AND json_each.value IN (" + categoryIds + ")"));
    }

    /**
     * Clears dirty in memory and in this artist's row; if no row exists, the update matches
     * nothing.
     */
    public void clearDirty() {
        dirty = false;

        ContentValues values = new ContentValues();

        values.put(KEY_IS_DIRTY, 0);

        database.update(KEY_TABLE_NAME, values, TextHelper.newBuilder("ArtistId=").append(artistId).toString());
    }

    @Override
    public long getId() {
        return artistId;
    }

    public long getLikedTime() {
        return likedTime;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Deletes the row but leaves the in-memory flags unchanged.
     */
    public void remove() {
        database.delete(KEY_TABLE_NAME, TextHelper.newBuilder("ArtistId=").append(artistId).toString());
    }

    /**
     * Flips liked and dirty together, so toggling twice before a sync restores both. From not
     * liked and clean, one call gives liked and dirty, and a second gives not liked and clean
     * again. likedTime is stamped in whole seconds since the epoch.
     */
    public void toggleLike() {
        liked ^= true;
        dirty ^= true;
        likedTime = System.currentTimeMillis() / 1000L;

        ContentValues values = new ContentValues();

        values.put(KEY_IS_LIKED, liked ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_LIKED_TIME, likedTime);

        if (getArtists(database).contains(artistId)) {
            database.update(KEY_TABLE_NAME, values, TextHelper.newBuilder("ArtistId=").append(artistId).toString());
        } else {
            values.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    /**
     * Sets liked to the argument but still flips dirty on every call, whether or not liked
     * changes; two calls with true from a clean state end liked and clean.
     */
    public void toggleLike(boolean isLiked) {
        liked = isLiked;
        dirty ^= true;
        likedTime = System.currentTimeMillis() / 1000L;

        ContentValues values = new ContentValues();

        values.put(KEY_IS_LIKED, liked ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_LIKED_TIME, likedTime);

        if (getArtists(database).contains(artistId)) {
            database.update(KEY_TABLE_NAME, values, TextHelper.newBuilder("ArtistId=").append(artistId).toString());
        } else {
            values.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    /**
     * Writes the given liked value with dirty forced to false, so getDirtyArtists does not return
     * this row.
     */
    public void toggleLikeNotDirty(boolean isLiked) {
        liked = isLiked;
        dirty = false;
        likedTime = System.currentTimeMillis() / 1000L;

        ContentValues values = new ContentValues();

        values.put(KEY_IS_LIKED, liked ? 1 : 0);
        values.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        values.put(KEY_LIKED_TIME, likedTime);

        if (getArtists(database).contains(artistId)) {
            database.update(KEY_TABLE_NAME, values, TextHelper.newBuilder("ArtistId=").append(artistId).toString());
        } else {
            values.put(KEY_ID, artistId);
            database.insert(KEY_TABLE_NAME, values);
        }
    }

    /**
     * Schema keyed by ArtistId, storing IsDirty and IsLiked as 0 or 1 and LikedTime as an integer.
     */
    public static class LikesSqlCreator implements PersonalDataModel.SqlCreator {

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS ArtistLikes(ArtistId INTEGER PRIMARY KEY,IsDirty INTEGER,IsLiked INTEGER,LikedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)";
        }

        /**
         * Copies each artist that the app database reports as dirty or liked into the user table,
         * taking the id, flags and liked time from the Artist model that ModelCore returns.
         */
        public void importFromDb() {
            List<Long> ids = ModelQueries.getDirtyOrLikedArtists(DatabaseFactory.getAppDatabase());

            ModelCore requestor = ModelCore.getCore();
            Database userDb = DatabaseFactory.getUserDatabase();

            for (Long id : ids) {
                ContentValues values = new ContentValues();
                Artist artist;
                try {
                    // Any exception, including a failed cast to Artist, skips only this id.
                    artist = (Artist) requestor.requestModel(Model.ModelType.ARTIST, id);
                } catch (Exception e) {
                    continue;
                }

                values.put(KEY_ID, artist.getId());
                values.put(KEY_IS_DIRTY, artist.isDirty() ? 1 : 0);
                values.put(KEY_IS_LIKED, artist.isLiked() ? 1 : 0);
                values.put(KEY_LIKED_TIME, artist.getLikedTime());

                userDb.insert(KEY_TABLE_NAME, values);
            }
        }

    }

}
