/*
 * Turns a ParticipantDataSet into list rows, one per Artist, and reuses row views through a Holder
 * stored as each view's tag. Each row shows the artist's name, colored by whether the artist is
 * scheduled. It also shows a like count with a singular or plural label, colored by whether the
 * artist is liked, plus an image loaded with a placeholder. An alert icon appears when the event
 * preferences have a filter on for that artist id. The data set comes from ParticipantsFragment,
 * which can swap it in later through setData.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParticipantsAdapter extends LifeCycleAdapter {

    /**
     * getItem, getCount and getItemId all index artistList, so this field and its list must be
     * non-null before the list asks for rows.
     */
    public ParticipantDataSet mData;
    /**
     * Both labels are loaded again from string resources on every getView call, just before they
     * are used in the likes text.
     */
    public String likeLabel;
    public String likesLabel;

    public ParticipantsAdapter(ParticipantDataSet mData) {
        this.mData = mData;
    }

    /**
     * No change notification is sent here, so the caller must get the list to refresh itself.
     */
    public void setData(ParticipantDataSet data) {
        this.mData = data;
    }

    @Override
    public Artist getItem(int i) {
        return mData.artistList.get(i);
    }

    @Override
    public int getCount() {
        return mData.artistList.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are artist ids, so an item-click listener receives the artist id as its id
        // argument.
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder viewHolder;
        final Context context = parent.getContext();

        if (convertView == null) {
            // The row is inflated without a parent, so any layout params on the root of
            // lineup_list_item are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.lineup_list_item, null);

            viewHolder = new Holder(convertView);

            // The holder is cached on the view, so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Holder) convertView.getTag();
        }

        Artist artist = getItem(position);

        viewHolder.name.setText(artist.getName());
        viewHolder.name.setTextColor(artist.isScheduled() ? context.getResources().getColor(R.color.lineup_list_item_scheduled) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

        // The like state comes from ArtistLike and is used here only to choose the color of the
        // count.
        ArtistLike like = new ArtistLike(artist.getId());

        //Update Like button status
        long likes = artist.getLikes();
        likeLabel = context.getString(R.string.like_label);
        likesLabel = context.getString(R.string.likes_label);
        // For example, 1 like gives "1" followed by the singular label, while 0 or 3 likes use the
        // plural label.
        viewHolder.likes.setText(String.valueOf(likes) + (likes == 1 ? " " + likeLabel : " " + likesLabel));
        viewHolder.likes.setTextColor(like.isLiked() ? context.getResources().getColor(R.color.lineup_list_item_liked) : context.getResources().getColor(R.color.lineup_list_item_not_liked));

        //Participant Image
        String url = artist.getListViewImageUrl();

        ImageLoader.loadImageWithPlaceholder(viewHolder.image.getContext(), url, viewHolder.image, R.drawable.list_view_default_ic);

        // With likes enabled, the current visibility is kept. An invisible view stays invisible
        // and anything else becomes visible, so a recycled row carries its earlier state. With
        // likes disabled, the count is hidden but still takes up its space.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            if (viewHolder.likes.getVisibility() != View.INVISIBLE) {
                viewHolder.likes.setVisibility(View.VISIBLE);
            } else {
                viewHolder.likes.setVisibility(View.INVISIBLE);
            }
        } else {
            viewHolder.likes.setVisibility(View.INVISIBLE);
        }

        // The alert icon uses GONE rather than INVISIBLE, so it gives up its space when the artist
        // has no filter on.
        if(PreferencesFactory.getEventPreferences().isFilterOn(artist.getId())){
            viewHolder.alert.setVisibility(View.VISIBLE);
        } else {
            viewHolder.alert.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class Holder {

        public ImageView image;
        public TextView name;
        public ImageView alert;
        public TextView likes;

        /**
         * Views are looked up once per inflated row. Any id missing from the layout leaves its
         * field null.
         */
        public Holder(View view) {
            image = (ImageView) view.findViewById(R.id.lineup_list_item_image);
            name = (TextView) view.findViewById(R.id.lineup_list_item_name);
            likes = (TextView) view.findViewById(R.id.lineup_list_item_likes);
            alert = (ImageView) view.findViewById(R.id.lineup_list_item_alert_toggle);
        }

    }

    /**
     * ParticipantsFragment.load produces this set and the adapter reads it. Both collections start
     * empty rather than null.
     */
    public static class ParticipantDataSet implements DataSet {

        public ParticipantDataSet() {}

        public List<Artist> artistList = new ArrayList<>();
        public Map<Long, List<Event>> eventMap = new HashMap<>();

    }

}
