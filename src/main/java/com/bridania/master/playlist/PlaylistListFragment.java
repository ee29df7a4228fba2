package com.bridania.master.playlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.view.FestButton;

import playlist.PlaylistLoadCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows a spinner while the playlists file loads, then the playlists and the button that opens
 * the list's page.
 */
public class PlaylistListFragment extends Fragment {

    public static final String ARG_FILE_NAME = "file_name";

    /**
     * Disposed in onDestroy, not in onDestroyView.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public static PlaylistListFragment newInstance(String fileName) {
        PlaylistListFragment fragment = new PlaylistListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_NAME, fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.playlist_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ProgressBar progressBar = view.findViewById(R.id.playlist_list_progress);
        RecyclerView recyclerView = view.findViewById(R.id.playlist_list_recycler);
        FestButton button = view.findViewById(R.id.playlist_list_button);

        // Scoped to this fragment, not the activity.
        PlaylistListViewModel viewModel = ViewModelProviders.of(this).get(PlaylistListViewModel.class);
        String fileName = getArguments().getString(ARG_FILE_NAME);

        // Gets the application context so the load does not keep the activity alive. The load runs
        // on io, and the result reaches the callback on the main thread with the views it updates.
        disposables.add(viewModel.getPlaylistList(getContext().getApplicationContext(), fileName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PlaylistLoadCallback(this, progressBar, recyclerView, button)));
    }

    @Override
    public void onDestroy() {
        // dispose() is final: anything added to the composite afterwards is disposed at once.
        disposables.dispose();
        super.onDestroy();
    }
}
