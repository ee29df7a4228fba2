package com.bridania.master.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.playlist.model.PlaylistItem;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.FestAudioConstants;
import com.bridania.master.util.ImageLoader;

import playlist.PlaylistAdapterCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the playlists with cover and title; a tap opens the playlist in the Spotify audio player.
 */
public class PlaylistListRecyclerAdapter extends RecyclerView.Adapter<PlaylistListRecyclerAdapter.ViewHolder> {

    public Context context;
    public List<PlaylistItem> playlists;
    public PlaylistHost host;

    public PlaylistListRecyclerAdapter(Context context, List<PlaylistItem> playlists, PlaylistHost host) {
        this.context = context;
        // A file that failed to load has no playlists; it shows as an empty list.
        this.playlists = playlists != null ? playlists : new ArrayList<PlaylistItem>();
        this.host = host;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured per bind, so the click opens the item bound at that moment.
        final PlaylistItem item = playlists.get(position);
        holder.titleView.setText(item.getTitle());
        ImageLoader.loadImage(context, item.getImageUrl(), holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylist(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    /**
     * Starts the audio player of the host's fragment with the Spotify type and the playlist URI.
     */
    public void openPlaylist(PlaylistItem item) {
        // host must be a PlaylistAdapterCallback whose fragment is attached, or this cast or
        // getContext() fails.
        PlaylistAdapterCallback callback = (PlaylistAdapterCallback) host;
        Intent intent = new Intent(callback.fragment.getContext(), AudioPlayerActivity.class);
        Bundle args = new Bundle();
        // The extras are "type", set to the Spotify constant, and "data", the playlist URI. Both
        // keys must match what the player reads.
        args.putInt("type", FestAudioConstants.SPOTIFY);
        args.putString("data", item.getUri());
        intent.putExtras(args);
        callback.fragment.startActivity(intent);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.playlist_list_row_image);
            titleView = itemView.findViewById(R.id.playlist_list_row_title);
        }
    }

    /**
     * Marker type only; the click handler needs the PlaylistAdapterCallback behind it.
     */
    public interface PlaylistHost {}
}
