package com.bridania.master.playlist.model;

/**
 * One playlist of the list: its Spotify URI, cover image and title.
 */
public class PlaylistItem {
    /**
     * The fields are public as well as wrapped by the accessors below, so they can be set either
     * way; nothing here checks for null.
     */
    public String uri;
    public String imageUrl;
    public String title;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
