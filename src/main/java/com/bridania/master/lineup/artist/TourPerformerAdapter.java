/*
 * Feeds a RecyclerView with artist cells and, when enabled, one rotating sponsor banner in front
 * of them. With the banner on, each adapter position is one past its index in data: getItemCount
 * adds one, onBindViewHolder subtracts one, and getItemViewType marks position 0 as the banner.
 * Binding the banner row stores its holder and starts its rotation timer, which is what lets
 * getSponsorRotatingSponsorView return the view. Artist cells load a rounded image or a
 * placeholder and pass the artist id to the registered OnClickPerformerListener.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.lineup.sponsor.RotatingSponsorView;
import com.bridania.master.model.Artist;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;

import java.util.List;

/**
 * Adapter for displaying list of performers.
 * Shows option for a sponsored listing item, at position 0.
 */
public class TourPerformerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<Artist> data;
    public OnClickPerformerListener performerClickListener;
    /**
     * Toggling this shifts every position, and nothing in this adapter notifies the RecyclerView
     * of the change.
     */
    public boolean sponsorHeaderEnabled;
    /**
     * Null until the banner row is first bound.
     */
    public SponsorViewHolder sponsorViewHolder;
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    public static final int SPONSOR_TYPE = 0;
    public static final int CONTENT_TYPE = 1;

    public TourPerformerAdapter(Context context, List<Artist> data, boolean sponsorHeaderEnabled) {
        this.context = context;
        this.data = data;
        this.sponsorHeaderEnabled = sponsorHeaderEnabled;
    }

    public void enableSponsorHeader(boolean enable) {
        sponsorHeaderEnabled = enable;
    }

    public List<Artist> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // For example, 5 artists with the banner give 6 items, and 5 without it.
        if (sponsorHeaderEnabled) {
            return data.size() + 1;
        } else {
            return data.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (sponsorHeaderEnabled) {
            if (position == 0) {
                return SPONSOR_TYPE;
            } else {
                return CONTENT_TYPE;
            }
        }

        return CONTENT_TYPE;
    }

    /**
     * Returns the banner view once its row has been bound, and null before that.
     */
    public RotatingSponsorView getSponsorRotatingSponsorView() {
        if ( sponsorViewHolder != null ) {
            return sponsorViewHolder.sponsorImage;
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int rawIndex) {
        if ( holder.getItemViewType() == CONTENT_TYPE ) {
            // With the banner on, raw position 3 maps to data index 2.
            int performerIndex = (sponsorHeaderEnabled) ? rawIndex - 1 : rawIndex;

            PerformerViewHolder viewHolder = (PerformerViewHolder) holder;
            final Artist performer = data.get(performerIndex);

            //Set image url if it has one, and fit it to the image view
            if (performer.getSmallImageUrl() != null) {
                ImageLoader.loadRoundedFitImageWithPlaceholder(
                    context,
                    performer.getSmallImageUrl(),
                    viewHolder.performerImage,
                    R.drawable.performer_default,
                    20);
            } else {
                ImageLoader.loadRoundedImageWithPlaceholder(context, null, viewHolder.performerImage, R.drawable.performer_default);
            }
            viewHolder.performerName.setText(performer.getName());

            //Set item click
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (performerClickListener != null) {
                        performerClickListener.onClickPerformer(performer.getId());
                    }
                }
            });
        } else if ( holder.getItemViewType() == SPONSOR_TYPE ) {
            // Stored so that getSponsorRotatingSponsorView can reach the banner; the timer is
            // started again on every bind of this row.
            sponsorViewHolder = (SponsorViewHolder) holder;
            sponsorViewHolder.sponsorImage.startTimer();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnVal;
        Context context = parent.getContext();

        // Any type other than CONTENT_TYPE, that is SPONSOR_TYPE, gets a banner cell.
        if ( viewType == CONTENT_TYPE ) {
            View cell = LayoutInflater.from(context).inflate(R.layout.participant_list_item, parent, false);
            returnVal = new PerformerViewHolder(cell);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The banner is inflated without a parent, unlike artist cells, so the layout params
            // on its XML root are not applied.
            View sponsorCell = inflater.inflate(R.layout.rotating_sponsor_banner, null);
            returnVal = new SponsorViewHolder(sponsorCell);
        }

        return returnVal;
    }

    /**
     * Swaps only the list reference; the caller has to notify the RecyclerView.
     */
    public void setData(List<Artist> data) {
        this.data = data;
    }

    public void setOnClickPerformerListener(OnClickPerformerListener performerClickListener) {
        this.performerClickListener = performerClickListener;
    }

    /**
     * Interface for a listener to be notified of which performer was selected.
     */
    public interface OnClickPerformerListener {
        void onClickPerformer(long performerId);
    }

    /**
     * Adds horizontal spacing between grid columns; when includeEdge is set, the first item gets none.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public boolean includeEdge;

        public GridSpacingItemDecoration(int spacing, boolean includeEdge) {
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a view with no
            // adapter position, and such views get no offset.
            int position = parent.getChildAdapterPosition(view); // item position

            // The span index of the item within its row; the cast requires the RecyclerView to use
            // a GridLayoutManager.
            int column = ((GridLayoutManager.LayoutParams)view.getLayoutParams()).getSpanIndex();

            if (position >= 0) {
                // Without includeEdge, every positioned item is spaced; with it, position 0 is
                // left flush.
                if (!includeEdge && position >= 0 || includeEdge && position > 0) {
                    // Span 1 gets spacing on its left and every other span on its right. In two
                    // columns the gap between them is therefore twice spacing: 8 px on each side
                    // gives 16 px.
                    if (column == 1) {
                        outRect.left = spacing;
                    } else {
                        outRect.right = spacing;
                    }
                }
            }
        }
    }

    /**
     * Viewholder for items of type performer (actual listing item)
     */
    public static class PerformerViewHolder extends RecyclerView.ViewHolder {
        public ImageView performerImage;
        public FestTextView performerName;
        public LinearLayout itemLayout;

        public PerformerViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.performer);
            performerImage = (ImageView) itemView.findViewById(R.id.performer_image);
            performerName = (FestTextView) itemView.findViewById(R.id.performer_name);
        }
    }

    /**
     * Viewholder for items of type sponsor
     */
    public static class SponsorViewHolder extends RecyclerView.ViewHolder {
        public RotatingSponsorView sponsorImage;

        public SponsorViewHolder(View itemView) {
            super(itemView);
            sponsorImage = (RotatingSponsorView) itemView.findViewById(R.id.sponsor_view);
        }
    }
}
