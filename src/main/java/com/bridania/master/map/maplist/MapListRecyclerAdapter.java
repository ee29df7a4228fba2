package com.bridania.master.map.maplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Map;
import com.bridania.master.util.ImageLoader;

import java.util.List;

/**
 * One row per map: its image and display name. A tap hands the map to the listener.
 */
public class MapListRecyclerAdapter extends RecyclerView.Adapter<MapListRecyclerAdapter.MapHolder> {

    public interface OnClickMapListener {
        void onClickMap(Map map);
    }

    private final Context mContext;
    /**
     * The list is kept by reference, not copied. Changes made to it elsewhere show only after the
     * adapter is notified.
     */
    private final List<Map> mMaps;
    private final OnClickMapListener mOnClickMapListener;

    public MapListRecyclerAdapter(Context context, List<Map> maps, OnClickMapListener listener) {
        mContext = context;
        mMaps = maps;
        mOnClickMapListener = listener;
    }

    @NonNull
    @Override
    public MapHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but not attached; RecyclerView
        // attaches the row itself.
        return new MapHolder(LayoutInflater.from(mContext).inflate(R.layout.map_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MapHolder holder, int position) {
        Map map = mMaps.get(position);
        holder.name.setText(map.getDisplayName());
        ImageLoader.loadImageWithPlaceholder(mContext, map.getImageUrl(), holder.image, R.drawable.map_list_placeholder);
        // Holders are recycled, so the listener is reset on every bind to capture the map now
        // shown.
        holder.itemView.setOnClickListener(view -> mOnClickMapListener.onClickMap(map));
    }

    @Override
    public int getItemCount() {
        return mMaps.size();
    }

    /**
     * Holds the row's views so each bind skips the findViewById lookups.
     */
    public static class MapHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView name;

        public MapHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.map_list_image);
            name = itemView.findViewById(R.id.map_list_name);
        }
    }
}
