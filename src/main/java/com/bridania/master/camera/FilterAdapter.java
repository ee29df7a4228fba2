/*
 * Shows a list of filters as rows of thumbnail plus name for a RecyclerView. Position 0 always
 * shows the "no filter" label and a bundled sample thumbnail, whatever Filter sits there; other
 * rows load their sample image URL with Picasso. Each row's click goes through its holder to the
 * adapter's single OnItemClickListener, together with the holder's position.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.camera.filters.Filter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.CameraFrameHolder> {

    /**
     * Stored as given, not copied; positions index straight into this list.
     */
    public List<Filter> filters;
    public Context context;
    public OnItemClickListener onItemClickListener;

    public FilterAdapter(Context context, List<Filter> filters){
        this.context = context;
        this.filters = filters;
    }

    public Filter getItemAtPosition(int position) {
        return filters.get(position);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(CameraFrameHolder holder, int position) {
        Filter filter = filters.get(position);
        // A null entry skips binding, so a recycled holder keeps what it showed before.
        if(filter == null){
            return;
        }
        if (position == 0) {
            holder.textView.setText(context.getString(R.string.camera_no_filter));
            holder.imageView.setImageResource(R.drawable.camera_sample_thumb);
        } else {
            holder.textView.setText(filter.getName());
            // The old bitmap is cleared first so a recycled row does not show another filter's
            // thumbnail while Picasso loads.
            holder.imageView.setImageBitmap(null);
            Picasso.get().load(filter.getSampleImageUrl()).into(holder.imageView);
        }
    }

    @Override
    public CameraFrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_view, parent, false);
        CameraFrameHolder holder = new CameraFrameHolder(itemView);
        return holder;
    }

    @Override
    public long getItemId(int position) { return position; }

    public class CameraFrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView imageView;
        public TextView textView;


        public CameraFrameHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.filter_text);
            imageView = (ImageView) itemView.findViewById(R.id.filter_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the holder's current position to the adapter-wide listener, which must be
            // set before any click.
            onItemClickListener.onItemClick(v,this.getPosition());
        }

        public void setOnClickListener(OnItemClickListener onItemClickListener){
            // Replaces the outer adapter's listener, with the same effect as
            // FilterAdapter.setOnItemClickListener.
            FilterAdapter.this.onItemClickListener = onItemClickListener;
        }

    }

    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }
}
