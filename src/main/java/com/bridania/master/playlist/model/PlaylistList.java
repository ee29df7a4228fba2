package com.bridania.master.playlist.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists file: the page the list button opens and the playlists shown.
 */
public class PlaylistList {
    public String url;
    /**
     * Starts as an empty list, so a file without playlists gives no items rather than null; the
     * setter may still replace it with null.
     */
    public List<PlaylistItem> playlists = new ArrayList<>();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<PlaylistItem> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<PlaylistItem> playlists) {
        this.playlists = playlists;
    }
}
