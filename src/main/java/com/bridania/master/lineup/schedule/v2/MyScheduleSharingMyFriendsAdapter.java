/*
 * Backs a list of friends' shared schedules, one row per Schedule in the data set. Each row shows
 * the friend's profile image, a name found by matching the schedule's facebook id against the data
 * set's friends, and how many of that friend's events are also in mEventIds. Rows reuse their
 * views through the Holder kept in each view's tag.
 */
package com.bridania.master.lineup.schedule.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MyScheduleSharingMyFriendsAdapter extends LifeCycleAdapter {
    public FriendsScheduleSharingFragment.SchedulesDataSet dataSet;
    /**
     * Event ids that each friend's schedule is compared against to get the overlap count shown in
     * every row.
     */
    public List<Long> mEventIds;

    public MyScheduleSharingMyFriendsAdapter(FriendsScheduleSharingFragment.SchedulesDataSet dataSet, List<Long> eventIds) {
        this.dataSet = dataSet;
        this.mEventIds = eventIds;
    }

    /**
     * Scans the friends in a line and compares ids without regard to case. It returns null when no
     * friend matches, including when facebook_id is null, since equalsIgnoreCase(null) is false.
     */
    public FacebookFriend findFacebookFriend(String facebook_id) {
        for (FacebookFriend facebookFriend : dataSet.facebookFriends) {
            if (facebookFriend.id.equalsIgnoreCase(facebook_id)) return facebookFriend;
        }
        return null;
    }

    /**
     * Falls back to an empty string, so a row without a matching friend shows no name.
     */
    public String findFacebookName(String facebook_id) {
        FacebookAccount account = findFacebookFriend(facebook_id);
        if (account != null) return account.name;
        return "";
    }
    @Override
    public int getCount() {
        // Any exception, such as schedules being null, makes the list report no rows instead of
        // failing.
        try {
            return dataSet.schedules.size();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Schedule getItem(int position) {
        return dataSet.schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.my_schedule_share_friends_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Schedule schedule = getItem(position);

        ImageLoader.loadImageWithPlaceholder(holder.img.getContext(),
                schedule.getProfileImageUrl(100, 100),
                holder.img,
                R.drawable.list_view_default_ic);

        holder.name.setText(findFacebookName(schedule.facebook_id));
        // Counts the friend's events that also appear in mEventIds, each check a linear contains.
        // Example: friend ids 1, 2, 3 and mEventIds 2, 3, 8 give 2.
        int numMySchedule = 0;
        for (long id : schedule.event_ids) {
            if (mEventIds.contains(id)) numMySchedule++;
        }

        // Exactly 1 picks the singular string, while 0 and anything above 1 pick the plural; a
        // leading space separates the label from the number, as in "2" followed by " " and the
        // plural text.
        String scheduled = numMySchedule == 1 ?
                new StringBuilder(" ").append(convertView.getContext().getString(R.string.schedule_share_event_scheduled)).toString() :
                new StringBuilder(" ").append(convertView.getContext().getString(R.string.schedule_share_events_scheduled)).toString();
        holder.events.setText(numMySchedule + scheduled);
        return convertView;
    }

    public static class Holder {
        public ImageView img;
        public TextView name;
        public TextView events;

        public Holder(View parent) {
            img = (ImageView) parent.findViewById(R.id.my_schedule_friends_item_img);
            name = (TextView) parent.findViewById(R.id.my_schedule_friend_name);
            events = (TextView) parent.findViewById(R.id.my_schedule_friend_events);
        }
    }
}
