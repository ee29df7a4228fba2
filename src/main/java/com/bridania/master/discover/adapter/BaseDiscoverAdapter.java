/*
 * Feeds a RecyclerView of discover entries with one fixed header view at adapter position 0,
 * followed by one card per DiscoverModel, so the list index is always the adapter position minus
 * one. Binding fills the title and image, sets grid or list padding, and wires a tap that logs an
 * analytics event and opens the detail screen picked by the model type. Artist cards may also show
 * a Soundcloud play or pause button, whose visibility comes from a shared cache or an asynchronous
 * track check, and a Deezer button. The static playingSoundcloud and playing fields hold the
 * current playback for every adapter instance, and setPlayingSoundcloud updates them and rebinds
 * all rows so the icons switch.
 */
package com.bridania.master.discover.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.BaseDiscoverFragment;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.soundcloud.SoundcloudApiClient;
import com.bridania.master.soundcloud.SoundcloudDiscoverCache;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.DeezerWebActivity;

import java.util.List;

public class BaseDiscoverAdapter extends RecyclerView.Adapter<BaseDiscoverAdapter.ViewHolder> implements BaseDiscoverFragment.Callback {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder: 0 for the
     * header, 1 for every card.
     */
    public static int VIEW_TYPE_HEADER = 0;
    public static int VIEW_TYPE_ITEM = 1;

    public Context context;
    public List<DiscoverModel> items;
    public OnSoundcloudPlayListener playListener;
    /**
     * Static, so it is shared by all instances; each artist's Soundcloud value is compared to it
     * during binding to choose the pause or the play drawable.
     */
    public static String playingSoundcloud = "";
    public static boolean playing = false;
    /**
     * When true, onBindViewHolder uses two-column padding that alternates by position; when false,
     * it uses single-column padding.
     */
    public boolean grid = true;
    /**
     * Supplied by the caller and returned as-is for position 0; onBindViewHolder never fills it,
     * so its content must be set up outside this adapter.
     */
    public final View headerView;

    public BaseDiscoverAdapter(Context context, View headerView, List<DiscoverModel> items, boolean grid, OnSoundcloudPlayListener listener) {
        this.context = context;
        this.items = items;
        this.headerView = headerView;
        this.grid = grid;
        this.playListener = listener;
    }

    @Override
    public BaseDiscoverAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            // The caller's header view is wrapped directly, and the ViewHolder still looks up the
            // card child ids in it, which stay null wherever the header layout lacks them.
            return new BaseDiscoverAdapter.ViewHolder(headerView);
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_item_view_v3, null, false);
        BaseDiscoverAdapter.ViewHolder vh = new BaseDiscoverAdapter.ViewHolder(view);

        return vh;
    }

    /**
     * The count is the list size plus one for the header, so an empty list still gives 1; items
     * must be non-null here or size() throws.
     */
    @Override
    public int getItemCount() {
        //one more item as header
        return items.size() + 1;
    }

    /**
     * header view position - 0
     *
     * @param position position to check
     * @return true if header
     */
    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * Only swaps the list reference; rows are not redrawn until a notify method is called.
     */
    public void setData(List<DiscoverModel> items) {

        this.items = items;
    }

    /**
     * Stores the URL now playing, or now paused when value is false, in the static fields, then
     * rebinds every row so each artist card redraws its icon.
     */
    public void setPlayingSoundcloud(String url, boolean value) {

        playingSoundcloud = url;
        playing = value;

        // A full rebind also re-runs the Soundcloud cache lookup for each visible artist card.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (isHeader(position)) {
            //header view already prepared
            return;
        }


        // With no items only the header row exists, so this guard protects against a list that was
        // emptied without a notify call.
        if (items == null || items.size() == 0) {
            return;
        }

        // Adapter position 1 maps to list index 0 because the header takes position 0.
        final DiscoverModel item = items.get(position - 1);

        if (item == null) {
            return;
        }

        final String title = item.getDiscoverTitle();

        holder.mName.setText(title);

        ImageLoader.loadImage(holder.mImage.getContext(), item.getDiscoverImageUrl(), holder.mImage);

        // The button is hidden by default and tagged with the bound item; the asynchronous
        // Soundcloud callback compares this tag with its own item to tell whether the holder was
        // recycled.
        holder.mPlayHolder.setVisibility(View.GONE);
        holder.mPlayHolder.setTag(item);

        // getItemCount includes the header, so an even count means an odd number of cards. With 3
        // cards (count 4), position 1 gets 10 px on all sides, position 2 gets left 10 and right
        // 5, and position 3 gets left 5 and right 10. With 4 cards (count 5), even positions get
        // left 5 and right 10 and odd positions get left 10 and right 5, with 5 px top and bottom.
        // All values are raw pixels.
        if (grid) {
            if (this.getItemCount() % 2 == 0) {
                if (position == 1) {
                    holder.mItemView.setPadding(10, 10, 10, 10);
                } else if (position % 2 == 1) {
                    holder.mItemView.setPadding(5, 0, 10, 10);
                } else {
                    holder.mItemView.setPadding(10, 0, 5, 10);
                }
            } else {
                if (position % 2 == 0) {
                    holder.mItemView.setPadding(5, 5, 10, 5);
                } else {
                    holder.mItemView.setPadding(10, 5, 5, 5);
                }
            }
        } else {
            // In list mode only the first card gets a top padding of 10; the others get 0 on top
            // and 10 on the remaining sides.
            holder.mItemView.setPadding(10, (position == 1) ? 10 : 0, 10, 10);
        }

        // The likes area is always hidden for discover cards.
        holder.mLikesHolder.setVisibility(View.GONE);

        // The listener captures the final item, so a tap acts on the model that was bound when the
        // listener was set.
        holder.mSelectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Context context = v.getContext();
                Model.ModelType modelType = item.getModelType();
                Bundle bundle = new Bundle();

                Intent intent;

                // Each known type logs a category and name bundle and then starts its detail
                // screen.
                switch (modelType) {
                    case ARTIST:
                    {
                        // Both the analytics keys and the values are string resources; the
                        // category names the type and the name is the displayed title.
                        bundle.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_artist));
                        bundle.putString(context.getString(R.string.analytics_param_key_name), item.getDiscoverTitle());
                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_discover), bundle);

                        intent = ArtistDetailActivity.createArtistIntent(v.getContext(), item.getId());
                        v.getContext().startActivity(intent);
                        break;
                    }
                    case EVENT:
                    {
                        // An EVENT model is cast to Event so the artist id can be sent together
                        // with the event id.
                        long artistId = ((Event) item).getArtistId();

                        bundle.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_event));
                        bundle.putString(context.getString(R.string.analytics_param_key_name), item.getDiscoverTitle());
                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_discover), bundle);

                        // The tour detail screen opens when the app runs in FEST_TOUR mode or the
                        // active preferences ask for tour details; otherwise the event opens
                        // through the artist detail screen.
                        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR || PreferencesFactory.getActiveAppPreferences().getFestappShowsTourDetails()) {
                            intent = TourEventDetailActivity.createEventIntent(v.getContext(), artistId, item.getId());
                            v.getContext().startActivity(intent);
                        } else {
                            intent = ArtistDetailActivity.createEventIntent(v.getContext(), artistId, item.getId());
                            v.getContext().startActivity(intent);
                        }
                        break;
                    }
                    case NEWS:
                    {
                        bundle.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_news));
                        bundle.putString(context.getString(R.string.analytics_param_key_name), item.getDiscoverTitle());
                        // News is logged under the featured-news event name, unlike the other
                        // types, which use the discover event.
                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_featurednews), bundle);

                        intent = new Intent(v.getContext(), NewsDetailActivity.class);
                        // The id travels under a literal extra key instead of through a factory
                        // method like the artist and event intents.
                        intent.putExtra("news_id", item.getId());
                        v.getContext().startActivity(intent);
                        break;
                    }
                    case POI:
                    {
                        bundle.putString(context.getString(R.string.analytics_param_key_category), context.getString(R.string.analytics_param_value_poi));
                        bundle.putString(context.getString(R.string.analytics_param_key_name), item.getDiscoverTitle());
                        AnalyticsManagerVersion4.trackEvent(context, context.getString(R.string.analytics_event_discover), bundle);

                        intent = new Intent(v.getContext(), POIDetailActivity.class);
                        intent.putExtra("poi_id", item.getId());
                        v.getContext().startActivity(intent);
                        break;
                    }
                    // Any other model type gets no analytics and no navigation.
                    default:
                        break;
                }

            }
        });

        // This is reached only when Soundcloud discovery is enabled and the item is an artist;
        // otherwise the button keeps the GONE state set above.
        if (PreferencesFactory.getActiveAppPreferences().soundcloudDiscoverEnabled() && item.getModelType().equals(Model.ModelType.ARTIST)) {

            final String soundcloud = ((Artist) item).getSoundcloud();

            // There are three outcomes: an unchecked, non-empty handle triggers a network check;
            // an unchecked null or empty handle hides the button; a handle that was already
            // checked uses the cached answer.
            if (!SoundcloudDiscoverCache.hasArtistTracksBeenChecked(soundcloud)) {
                if (soundcloud != null && !soundcloud.equals("")) {
                    // The callback may arrive after this holder has been recycled for another row,
                    // so it only sets the button visibility while the holder still shows this item.
                    SoundcloudApiClient.checkIfUserHasTracks(context, soundcloud, new SoundcloudApiClient.OnSoundcloudHasTracksListener() {
                        @Override
                        public void onFinished(final boolean has_tracks) {

                            // The result is cached before the recycle check, so later binds of
                            // this artist skip the network call even if this holder has moved to
                            // another row.
                            SoundcloudDiscoverCache.putArtist(soundcloud, has_tracks);

                            if (holder.mPlayHolder.getTag() != item) {
                                return;
                            }

                            if (has_tracks) {
                                holder.mPlayHolder.setVisibility(View.VISIBLE);
                            } else {
                                holder.mPlayHolder.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError() {
                            if (holder.mPlayHolder.getTag() != item) {
                                return;
                            }
                            holder.mPlayHolder.setVisibility(View.GONE);
                        }
                    });
                } else {
                    holder.mPlayHolder.setVisibility(View.GONE);
                }
            } else if (SoundcloudDiscoverCache.doesArtistHaveTracks(soundcloud)) {
                holder.mPlayHolder.setVisibility(View.VISIBLE);
            } else {
                holder.mPlayHolder.setVisibility(View.GONE);
            }

            // The pause icon shows only when the static URL equals this artist's handle and
            // playing is true; a stored URL with playing false shows the play icon.
            if (playingSoundcloud != null && playingSoundcloud.equals(soundcloud) && playing) {
                holder.mPlayHolder.setBackgroundResource(R.drawable.pause_btn);
            } else {
                holder.mPlayHolder.setBackgroundResource(R.drawable.play_btn);
            }

            holder.mPlayHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this artist's Soundcloud value to the host listener, which must be
                    // non-null whenever this button can be tapped.
                    playListener.onPlay(soundcloud);
                }
            });
        }

        // Unlike Soundcloud, this needs no network call: hasDeezer alone decides whether the
        // Deezer button shows.
        if (PreferencesFactory.getActiveAppPreferences().deezerDiscoverEnabled() && item.getModelType().equals(Model.ModelType.ARTIST)) {

            Artist artist = (Artist) item;

            if (artist.hasDeezer()) {
                holder.mDeezerPlayHolder.setVisibility(View.VISIBLE);

                final String deezer = artist.getDeezer();

                holder.mDeezerPlayHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The Deezer value is opened as a web page URL, with a localized title
                        // shown by the web activity.
                        Intent intent = new Intent(v.getContext(), DeezerWebActivity.class);
                        intent.putExtra("webview_url", deezer);
                        intent.putExtra("title_string", v.getContext().getString(R.string.detail_about_deezer));
                        v.getContext().startActivity(intent);
                    }
                });
            } else {
                holder.mDeezerPlayHolder.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onScroll(int i) {

    }

    /**
     * Looks up every child view once when created; it serves both the header and the cards, so
     * fields stay null when the wrapped view lacks an id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public FestTextView mName;
        public ImageView mImage;
        public TextView mLikes;
        public View mGradient, mItemView, mSelectView, mLikesHolder;
        public ImageView mPlayHolder;
        public ImageView mDeezerPlayHolder;

        public ViewHolder(View itemView) {
            super(itemView);

            mItemView = itemView;

            mName = (FestTextView) itemView.findViewById(R.id.discover_item_FestTextView);

            mImage = (ImageView) itemView.findViewById(R.id.discover_item_ImageView);
            mGradient = itemView.findViewById(R.id.discover_gradient);

            mLikes = (TextView) itemView.findViewById(R.id.discover_item_likes_count);
            mSelectView = itemView.findViewById(R.id.discover_item_btn);

            mLikesHolder = itemView.findViewById(R.id.discover_item_likes_holder);
            mPlayHolder = (ImageView) itemView.findViewById(R.id.discover_play_button);
            mDeezerPlayHolder = (ImageView) itemView.findViewById(R.id.deezer_play_button);
        }
    }

    /**
     * Receives the Soundcloud value of the artist whose play button was tapped.
     */
    public interface OnSoundcloudPlayListener {
        void onPlay(String artistId);
    }
}
