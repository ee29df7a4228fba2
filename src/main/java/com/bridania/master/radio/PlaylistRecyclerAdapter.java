/*
 * Shows tracks in a RecyclerView, each row with title, artist and formatted duration, and
 * highlights the row at currentIndex. When playing is true, that row swaps its duration for a
 * now-playing icon. The owner calls refresh to move the highlight or change the play state, and
 * receives row taps as positions through TrackClickListener.
 */
package com.bridania.master.radio;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlaylistRecyclerAdapter extends RecyclerView.Adapter<PlaylistRecyclerAdapter.ViewHolder> {
    public List<Track> tracks;
    public TrackClickListener listener;
    /**
     * -1 means no row is highlighted, since no position matches it.
     */
    public int currentIndex = -1;
    public boolean playing = false;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView artistName;
        public TextView duration;
        public ImageView nowPlaying;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.track_title);
            artistName = (TextView) itemView.findViewById(R.id.artist_name);
            duration = (TextView) itemView.findViewById(R.id.duration);
            nowPlaying = (ImageView) itemView.findViewById(R.id.now_playing);
        }
    }

    public PlaylistRecyclerAdapter(List<Track> tracks, TrackClickListener listener) {
        this.tracks = tracks;
        this.listener = listener;
    }

    @Override
    public PlaylistRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Formats milliseconds as minutes:seconds with hours dropped and minutes space-padded to two
     * characters; for example 185000 gives " 3:05", and 3700000 gives " 1:40" because 61 minutes
     * wraps to 1.
     */
    public String formatTime(long numMilliSec){
        return String.format("%2d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(numMilliSec) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(numMilliSec) % TimeUnit.MINUTES.toSeconds(1));
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onBindViewHolder(PlaylistRecyclerAdapter.ViewHolder holder, final int position) {
        holder.title.setText(tracks.get(position).title);
        holder.artistName.setText(tracks.get(position).artist);
        holder.duration.setText(formatTime(tracks.get(position).duration));

        // Both branches set the background and both visibilities explicitly because row views are
        // recycled and would otherwise keep the state of a previously bound track.
        boolean isSelected = position == currentIndex;
        if (isSelected) {
            holder.itemView.setBackgroundColor(Color.parseColor("#272727"));
            if (playing) {
                holder.nowPlaying.setVisibility(View.VISIBLE);
                holder.duration.setVisibility(View.GONE);
            } else {
                holder.nowPlaying.setVisibility(View.GONE);
                holder.duration.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.itemView.setBackgroundColor(Color.BLACK);
            holder.nowPlaying.setVisibility(View.GONE);
            holder.duration.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was last bound.
                listener.onTrackClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public void refresh(int currentIndex, boolean playing) {
        this.currentIndex = currentIndex;
        this.playing = playing;
        // Rebinds every row so both the old and the new highlighted rows are redrawn.
        notifyDataSetChanged();
    }

    public interface TrackClickListener {
        void onTrackClicked(int position);
    }

}
