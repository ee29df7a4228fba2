/*
 * Binds a list of artists to lineup rows showing an image, the name, a like count and an alert
 * icon. getView reuses rows through a ViewHolder kept in the view's tag, colours the name by
 * whether the artist is scheduled and the like count by whether the user liked the artist, and
 * reads like visibility from the active app preferences. The list can be swapped through setData,
 * and numbered mode prefixes each name with its 1-based position.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventAlert;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class LineupAdapter extends LifeCycleAdapter {
    public final LayoutInflater inflater;
    public final Context appContext;
    /**
     * Reloaded from resources on every getView call; not read anywhere else in this class.
     */
    public String likeLabel;
    public String likesLabel;

    public boolean numbered = false;

    public List<Artist> artists;

    public LineupAdapter(Context context, List<Artist> artists) {
        appContext = context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        this.artists = artists;
    }

    public LineupAdapter(Context context, List<Artist> artists, boolean numbered) {
        this(context, artists);
        this.numbered = numbered;
    }

    /**
     * Only swaps the list reference; the list view is not told of the change here.
     */
    public void setData(List<Artist> artists) {
        this.artists = artists;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, and getItem returns null for it.
        if (artists == null) {
            return 0;
        }
        return this.artists.size();
    }

    @Override
    public Artist getItem(int position) {
        if (artists == null) {
            return null;
        }
        return this.artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        Artist a = this.artists.get(position);
        return a.getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row is inflated and its child views looked up once; recycled rows get them back
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.lineup_list_item, null);

            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Artist artist = this.artists.get(position);

        String name = artist.getName();
        // At position 2 the name "Band" becomes "3. Band".
        if (numbered) {
            String pos = (position + 1) + ".";
            name = pos + " " + name;
        }

        viewHolder.name.setText(name);

        if (artist.isScheduled()) {
            viewHolder.name.setTextColor(ThemeManager.getScheduledTextColor(appContext));
        } else {
            viewHolder.name.setTextColor(appContext.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        }

        long likes = artist.getLikes();
        likeLabel = appContext.getString(R.string.like_label);
        likesLabel = appContext.getString(R.string.likes_label);

        StringBuilder builder;
        // Exactly one like takes the singular label, so 1 shows "1" plus the like label while 0 or
        // 5 take the plural one.
        if (likes == 1) {
            builder = new StringBuilder(" ").append(likeLabel);
        } else {
            builder = new StringBuilder(" ").append(likesLabel);
        }

        viewHolder.likes.setText(likes + builder.toString());

        //set the color based on if the user has liked this artist or not
        ArtistLike artistLike = new ArtistLike(artist.getId());
        viewHolder.likes.setTextColor(artistLike.isLiked()
                ? appContext.getResources().getColor(R.color.main_fest_color)
                : appContext.getResources().getColor(R.color.lineup_list_item_not_liked));

        // Likes are shown only when enabled in the active app preferences and the recycled view is
        // not already INVISIBLE; INVISIBLE keeps the row layout's space.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()
                && viewHolder.likes.getVisibility() != View.INVISIBLE) {
            viewHolder.likes.setVisibility(View.VISIBLE);
        } else {
            viewHolder.likes.setVisibility(View.INVISIBLE);
        }

        ImageLoader.loadImageWithPlaceholder(viewHolder.image.getContext(),
                artist.getListViewImageUrl(), viewHolder.image,
                R.drawable.list_view_default_ic);

        EventAlert eventAlert = EventAlert.getEventAlertFromId(artist.getId());
        // The alert icon uses GONE rather than INVISIBLE, so rows without an alert for this artist
        // id take no space for it.
        if (eventAlert != null) {
            viewHolder.alertToggle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alertToggle.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the four child views of one inflated row so getView does not search the layout on
     * each bind.
     */
    public static class ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView likes;
        public ImageView alertToggle;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.lineup_list_item_image);
            name = (TextView) view.findViewById(R.id.lineup_list_item_name);
            likes = (TextView) view.findViewById(R.id.lineup_list_item_likes);
            alertToggle = (ImageView) view.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }
}
