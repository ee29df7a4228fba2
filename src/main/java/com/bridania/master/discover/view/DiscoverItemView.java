/*
 * Shows one discover entry as a title and an image inside a frame whose layout is inflated by
 * every constructor through initViews. create and setModel are the way to fill it: setModel stores
 * the model, rank and rank flag, then sets visibility, title text and image from them. Callers
 * must not call setModel before initViews has run, since it writes to the child views that
 * initViews looks up.
 */
package com.bridania.master.discover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.util.ImageLoader;

public class DiscoverItemView extends FrameLayout {

    public static final int NO_RANK = -1;

    public TextView titleView;
    public ImageView imageView;
    public DiscoverModel model;
    public boolean showRank;
    public int rank;

    public DiscoverItemView(Context ctx) {
        super(ctx);
        initViews();
    }

    public static DiscoverItemView create(Context ctx, DiscoverModel model, int rank, boolean showRank) {
        DiscoverItemView view = new DiscoverItemView(ctx);
        view.setModel(model, rank, showRank);
        return view;
    }

    /**
     * The layout is inflated into this frame itself, so titleView and imageView are children of
     * this view. They stay null until this runs.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.discover_item_view_v3, this);

        titleView = findViewById(R.id.discover_item_FestTextView);
        imageView = findViewById(R.id.discover_item_ImageView);
    }

    public DiscoverModel getModel() {
        return model;
    }

    public int getRank() {
        return rank;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Can be called again on the same view to rebind it. Every call replaces all three stored
     * values before any view is touched.
     */
    public void setModel(DiscoverModel model, int rank, boolean showRank) {
        this.model = model;
        this.rank = rank;
        this.showRank = showRank;

        // Clears the previous bitmap first, so a rebound view does not show the old model's image
        // while the new one loads or if the model is null.
        imageView.setImageBitmap(null);

        // A null model empties the title and uses GONE rather than INVISIBLE, so the entry takes
        // no space in its parent.
        if (this.model == null) {
            titleView.setText("");
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // The title is written only when the model type's text differs from the
            // discover_exclude_titles string. When they match, the title keeps whatever text it
            // already had.
            if (!this.model.getModelType().toString().equals(getResources().getString(R.string.discover_exclude_titles))) {
                // With showRank true, rank 3 and title "Sunset" the text becomes "3. Sunset". With
                // showRank false it is just "Sunset".
                titleView.setText(
                        (showRank ? rank + ". " : "") +
                                this.model.getDiscoverTitle());
            }
            // Without an image URL the news_bg drawable is shown instead of leaving the image
            // empty.
            if (this.model.getDiscoverImageUrl() != null) {
                ImageLoader.loadImage(imageView.getContext(), this.model.getDiscoverImageUrl(), imageView);
            } else {
                imageView.setImageResource(R.drawable.news_bg);
            }
        }
    }

    public DiscoverItemView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public DiscoverItemView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        initViews();
    }
}
