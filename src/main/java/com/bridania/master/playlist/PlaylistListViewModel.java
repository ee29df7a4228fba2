package com.bridania.master.playlist;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.bridania.master.playlist.model.PlaylistList;

import playlist.PlaylistFetcher;

import io.reactivex.Single;

/**
 * Loads the playlists file; the Single is cold, so the file is read on the scheduler the caller
 * subscribes on.
 */
public class PlaylistListViewModel extends ViewModel {

    public Single<PlaylistList> getPlaylistList(Context context, String fileName) {
        // The fetcher's result is cast, so anything other than a PlaylistList ends the Single with
        // a ClassCastException instead of a value.
        return Single.fromCallable(new PlaylistFetcher(this, context, fileName)).cast(PlaylistList.class);
    }
}
