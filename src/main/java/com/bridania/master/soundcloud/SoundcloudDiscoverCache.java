/*
 * Remembers per artist name whether tracks were found, and names never checked read as false. The
 * weak map lets an entry disappear once its key string is no longer referenced elsewhere.
 */
package com.bridania.master.soundcloud;

import java.util.Map;
import java.util.WeakHashMap;

public class SoundcloudDiscoverCache {
    public static Map<String, Boolean> artistTracksCache = new WeakHashMap<String, Boolean>();

    public static boolean doesArtistHaveTracks(String artistName) {
        return artistTracksCache.containsKey(artistName) ? artistTracksCache.get(artistName) : false;
    }

    public static boolean hasArtistTracksBeenChecked(String artistName) {
        return artistTracksCache.containsKey(artistName);
    }

    public static void putArtist(final String artistName, final boolean hasTracks) {
        // The first answer recorded wins, and later puts for the same name are ignored.
        if (!hasArtistTracksBeenChecked(artistName)) {
            artistTracksCache.put(artistName, hasTracks);
        }
    }
}
