/*
 * Feeds a list view with one row per event from a list the caller passes in. Each row shows the
 * event's title, stage, artist like count and how many friends share that event. getView reuses
 * rows through the Holder stored in the view tag. It then fills the row from the event at that
 * position plus two lookups: whether the artist is liked, which sets the like-count color, and
 * which friends share the event by id. The friend count is always shown, but avatars appear only
 * when the adapter was built with bindPics true. getData hands back the same list object the
 * constructor received.
 */
package com.bridania.master.lineup.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.model.EventCellData;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import app.broadcast.TextHelper;

import java.util.List;

public class MyScheduleSharingAdapter extends LifeCycleAdapter {


    public final Context mContext;
    public final LayoutInflater mInflater;
    public boolean bindPics;
    public Database db;
    public final List<EventCellData> events;

    /**
     * Resources are read through the application context, while the inflater comes from the given
     * context; bindPics decides for every row of this adapter whether friend avatars are loaded.
     */
    public MyScheduleSharingAdapter(Context context, List<EventCellData> events, boolean bindPics) {
        this.mContext = context.getApplicationContext();
        this.mInflater = LayoutInflater.from(context);
        this.bindPics = bindPics;
        this.events = events;
    }

    @Override
    public int getCount() {
        return this.events.size();
    }

    public List<EventCellData> getData() {
        return this.events;
    }

    @Override
    public EventCellData getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are event ids, so the id handed to item click listeners identifies the event
        // rather than its position.
        return this.getItem(i).getEventId();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Holder holder;
        // A null view means there is no row to recycle, so one is inflated and its child views are
        // cached in a Holder on the tag; a recycled row must already carry that tag or the cast
        // below fails.
        if (view == null) {
            view = this.mInflater.inflate(R.layout.my_schedule_share_list_item, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        EventCellData eventCellData = events.get(i);
        db = DatabaseFactory.getAppDatabase();

        holder.name.setText(eventCellData.getEventTitle());
        holder.place.setText(eventCellData.getStageName());
        boolean isLiked = new ArtistLike(eventCellData.getArtistId()).isLiked();
        // Liked artists get the liked color on their like count; all others get the plain day-pick
        // text color.
        int color = isLiked ? mContext.getResources().getColor(R.color.lineup_list_item_liked) : mContext.getResources().getColor(R.color.day_pick_text);

        long likeCount = eventCellData.getArtistLikes();
        // Appending to an empty string turns the long into its decimal text, so 42 becomes "42".
        holder.likes.setText(likeCount + "");
        holder.likes.setTextColor(color);


        List<FacebookFriend> shareList = FacebookShareUtil.getFriendsSharingEvent(eventCellData.getEventId());

        holder.friends.setText(TextHelper.newBuilder("").append(shareList.size()).toString());

        int count = shareList.size();
        // Avatars appear only when at least one friend shares the event and bindPics is set;
        // otherwise the whole avatar strip is hidden while the count above still shows.
        if (count != 0 && bindPics) {
            holder.friendsImgHolder.setVisibility(View.VISIBLE);

            // The number of avatar slots is the number of child image views in the layout, not the
            // friend count. With 2 friends and 4 slots, slots 0 and 1 load pictures and 2 and 3
            // are hidden; with 6 friends and 4 slots, only the first 4 friends appear. Every
            // slot's visibility is set on each bind, so a recycled row keeps no stale slots.
            for (int j = 0; j < holder.friendsImgHolder.getChildCount(); j++) {
                ImageView infoImg = (ImageView) holder.friendsImgHolder.getChildAt(j);


                if (j>=count)
                {
                    infoImg.setVisibility(View.GONE);
                }
                else
                {
                    infoImg.setVisibility(View.VISIBLE);
                    String profileUrl = shareList.get(j).getProfileImageUrl(36, 36);
                    ImageLoader.loadImage(infoImg.getContext(), profileUrl, infoImg);
                }
            }
        } else {
            holder.friendsImgHolder.setVisibility(View.GONE);
        }

        // The default picture is set before loading so a recycled row does not keep the previous
        // event's image in the meantime.
        holder.image.setImageResource(R.drawable.list_view_default_ic);

        ImageLoader.loadImage(holder.image.getContext(),
                eventCellData.getImageUrl(),
                holder.image);

        return view;
    }

    /**
     * Caches a row's child views once per inflated row so getView can skip repeated findViewById
     * calls.
     */
    public static class Holder {
        public final View friends_icon;
        public final TextView friends;
        public final TextView likes;
        public final View likes_icon;
        public final ImageView image;
        public final TextView name;
        public final TextView place;
        public final LinearLayout friendsImgHolder;

        public Holder(View view) {
            image = (ImageView) view.findViewById(R.id.my_schedule_item_img);
            name = (TextView) view.findViewById(R.id.my_schedule_item_name);
            place = (TextView) view.findViewById(R.id.event_list_item_stage);
            likes = (TextView) view.findViewById(R.id.my_schedule_likes_txt);
            likes_icon = view.findViewById(R.id.my_schedule_item_likes_img);
            friends = (TextView) view.findViewById(R.id.my_schedule_friends_txt);
            friends_icon = view.findViewById(R.id.my_schedule_item_friends_img);
            friendsImgHolder = (LinearLayout) view.findViewById(R.id.my_schedule_item_friend_img_holder);
        }
    }
}
