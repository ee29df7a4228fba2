package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.api.FestApiModel;

/**
 * A deep link of the form {@code <scheme>://<appId>/<target>?id=<itemId>}. The target is either a
 * content item the festival API serves (artist, event, news, stage, mappin), opened by its id, or
 * the full class name of a screen, opened with the other query parameters as string extras. For
 * example {@code festapp://1/artist?id=12} opens artist 12 of app 1.
 */
public class DeepLink {

    public final Uri uri;
    public final int appId;
    public final String target;

    /**
     * Throws when the link has no numeric app id or no target.
     */
    public DeepLink(Uri uri) {
        this.uri = uri;
        // The host is the app id; a missing or non-numeric host throws NumberFormatException here.
        this.appId = Integer.parseInt(uri.getHost());
        if (uri.getPathSegments().isEmpty()) {
            throw new IllegalArgumentException("Deep link names no target: " + uri);
        }
        // Only the first path segment counts; any further segments are ignored.
        this.target = uri.getPathSegments().get(0);
    }

    public int getAppId() {
        return appId;
    }

    public boolean isFestModel() {
        // Matched ignoring case, so "Artist" and "artist" are both content items.
        return FestApiModel.getModel(target) != null;
    }

    /**
     * The model name of a content item link, as the festival API names it.
     */
    public String getModel() {
        // Lower-cased so it matches the lowercase names in createTargetIntent's switch.
        return target.toLowerCase();
    }

    /**
     * The item id of a content item link; a missing or non-numeric id throws.
     */
    public long getId() {
        // Without an id the query value is null, and parseLong throws NumberFormatException.
        return Long.parseLong(uri.getQueryParameter("id"));
    }
}
