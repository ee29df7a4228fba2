/*
 * Binds SharingFriend rows from the sharing step into list items, each showing a name, a profile
 * picture requested at 300 by 300, and up to two status lines. Which lines appear depends on the
 * location flag, checked again against LocationShareManager availability, and on the
 * scheduled-event count, where -1 means no schedule.
 */
package com.bridania.master.onboarding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class SharingSetupFriendsAdapter extends RecyclerView.Adapter<SharingSetupFriendsAdapter.Holder> {
    public Context context;
    /**
     * Holds the list passed to the constructor; the size and rows are read from it on every bind.
     */
    public List<SharingSetupFragment.SharingFriend> friends;

    public SharingSetupFriendsAdapter(Context aContext, List<SharingSetupFragment.SharingFriend> aFriends) {
        context = aContext;
        friends = aFriends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SharingSetupFragment.SharingFriend friend = friends.get(position);

        boolean sharingLocation = LocationShareManager.isSharingLocationAvailable() && friend.sharingLocation;
        // Only the -1 marker means no schedule, so a count of 0 still shows "0 Scheduled Events".
        boolean sharingSchedule = friend.eventsScheduled != -1;

        // For example, 3 events plus a shared location puts "3 Scheduled Events" on top and the
        // location message below.
        if (sharingSchedule && sharingLocation) {
            holder.sharing_text_top.setText(friend.eventsScheduled + " Scheduled Events");
            holder.sharing_text_bottom.setText(context.getString(R.string.onboarding_friend_is_sharing_location));
        }
        else if (sharingSchedule) {
            holder.sharing_text_top.setText(friend.eventsScheduled + " Scheduled Events");
            // The bottom line is cleared explicitly because recycled holders can still carry text
            // from an earlier row.
            holder.sharing_text_bottom.setText("");
        }
        else {
            // Without a schedule, the location message moves to the top line.
            holder.sharing_text_top.setText(context.getString(R.string.onboarding_friend_is_sharing_location));
            holder.sharing_text_bottom.setText("");
        }

        holder.name.setText(friend.facebookFriend.name);

        ImageLoader.loadImage(holder.profilePic.getContext(), friend.facebookFriend.getProfileImageUrl(300, 300), holder.profilePic);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_share_friend_item, parent, false);

        return new Holder(v);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row position, so they change whenever the list order changes.
        return position;
    }

    /**
     * Looks up the four child views once per inflated item, and onBindViewHolder reuses them.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public ImageView profilePic;
        public TextView name;
        public TextView sharing_text_top;
        public TextView sharing_text_bottom;

        public Holder(View itemView) {
            super(itemView);
            profilePic = (ImageView) itemView.findViewById(R.id.onboarding_share_friend_img);
            name = (TextView) itemView.findViewById(R.id.onboarding_share_friend_fname);
            sharing_text_top = (TextView) itemView.findViewById(R.id.onboarding_share_friend_text_top);
            sharing_text_bottom = (TextView) itemView.findViewById(R.id.onboarding_share_friend_text_bottom);
        }
    }
}
