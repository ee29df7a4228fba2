/*
 * Feeds a list view with one row per event in an EventsDataSet. Each row shows how many of the
 * given friends' schedules include that event, along with their avatars. getView reuses rows
 * through the Holder tag. For each row it asks ScheduleShareManager which schedules hold the
 * event, reads the stage name from the app database by stage id, and checks whether the artist is
 * liked. Like counts appear only when the app preferences enable likes.
 */
package com.bridania.master.lineup.schedule.v2;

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
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.util.ImageLoader;

import app.broadcast.TextHelper;

import java.util.List;

public class MyScheduleSharingAdapter extends LifeCycleAdapter {


    public final Context mContext;
    public final LayoutInflater mInflater;
    public Database db;

    public final EventsDataSet mData;

    public List<Schedule> schedules;

    /**
     * data supplies the rows and schedules supplies the friends' schedules matched against each
     * row; both are stored as given.
     */
    public MyScheduleSharingAdapter(Context context, EventsDataSet data, List<Schedule> schedules){
        this.mContext = context.getApplicationContext();
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        // The count follows the data set's eventCellData list, which must be non-null.
        return mData.eventCellData.size();
    }

    public EventsDataSet getData() {
        return mData;
    }

    @Override
    public EventCellData getItem(int i) {
        return mData.eventCellData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are event ids, so click listeners receive the event rather than the position.
        return getItem(i).getEventId();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        Holder holder;
        // Without a recycled row, one is inflated and its child views are cached on the tag;
        // recycled rows already carry a Holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.my_schedule_share_list_item, null);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        EventCellData eventCellData = mData.eventCellData.get(i);
        // schedules that include this event
        List<Schedule> matchingSchedules = ScheduleShareManager.getInstance().getSchedulesWithMatchingEventId(eventCellData.getEventId(), schedules);

        db = DatabaseFactory.getAppDatabase();
        // The stage name is looked up by stage id on every bind rather than read from the cell
        // data.
        String stageName = ModelQueries.getStageNameById(db, eventCellData.getStageId());

        holder.name.setText(eventCellData.getEventTitle());
        // Every title gets the not-scheduled color, whatever the event's own state.
        holder.name.setTextColor(mContext.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        holder.place.setText(stageName);

        boolean isLiked = new ArtistLike(eventCellData.getArtistId()).isLiked();
        int color = isLiked ? mContext.getResources().getColor(R.color.lineup_list_item_liked) :  mContext.getResources().getColor(R.color.day_pick_text);

        // With likes enabled, the count is shown in a color that depends on whether the artist is
        // liked; with likes off, the whole like container is hidden.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            long likeCount = eventCellData.getArtistLikes();
            holder.likes.setText(likeCount + "");
            holder.likes.setTextColor(color);
        }
        else {
            holder.likes_container.setVisibility(View.GONE);
        }

        // A null result or no matching schedule shows a count of 0 and hides the avatar strip.
        if (matchingSchedules == null || matchingSchedules.size() == 0) {
            holder.friendsImgHolder.setVisibility(View.GONE);
            holder.friends.setText("0");
        } else {

            holder.friends.setText(TextHelper.newBuilder("").append(matchingSchedules.size()).toString());
            holder.friendsImgHolder.setVisibility(View.VISIBLE);

            int count = matchingSchedules.size();
            // The avatar slots are the strip's child views. With 3 matching schedules and 5 slots,
            // slots 0 to 2 load each schedule's profile picture and slots 3 and 4 are hidden. With
            // 7 schedules, all 5 slots show the first 5 schedules while the count still reads 7.
            for (int j = 0; j < holder.friendsImgHolder.getChildCount(); j++) {
                ImageView infoImg = (ImageView) holder.friendsImgHolder.getChildAt(j);
                if (j>=count)
                {
                    infoImg.setVisibility(View.GONE);
                }
                else
                {
                    infoImg.setVisibility(View.VISIBLE);
                    String profileUrl = matchingSchedules.get(j).getProfileImageUrl(36, 36);
                    ImageLoader.loadImageWithPlaceholder(infoImg.getContext(), profileUrl, infoImg, R.drawable.list_view_default_ic);
                }
            }
        }

        // The event image is loaded with the default list icon passed as its placeholder.
        ImageLoader.loadImageWithPlaceholder(holder.image.getContext(), eventCellData.getImageUrl(), holder.image, R.drawable.list_view_default_ic);

        return view;
    }

    /**
     * Holds one row's child views, including the like-count container that is hidden when likes
     * are off.
     */
    public static class Holder {
        public final View likes_container;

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
            likes_container = view.findViewById(R.id.my_schedule_item_likes_num_holder);

            friends = (TextView) view.findViewById(R.id.my_schedule_friends_txt);
            friends_icon = view.findViewById(R.id.my_schedule_item_friends_img);
            friendsImgHolder = (LinearLayout) view.findViewById(R.id.my_schedule_item_friend_img_holder);
        }
    }
}
