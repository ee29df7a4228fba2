/*
 * Base list adapter for media rows whose layout holds a ViewFlipper with a front face and a back
 * face. getView inflates or reuses a row, caches its views in a ViewHolder tag, and resets a
 * reused row to its front face. It wires a long-press flip when a subclass enables hasFlipView,
 * then leaves the content to populateMediaView. The adapter tracks at most one flipped row in
 * flippedHolder and flips that row back before flipping another, so only one back face shows at a
 * time. Subclasses also get image loading and a relative-date helper.
 */
package com.bridania.master.social.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.util.ImageLoader;

import java.util.Date;

public abstract class MediaAdapter extends BaseAdapter {

    /**
     * The holder whose flipper was last moved to its back face by flipView, or null. Only flipView
     * sets or clears it.
     */
    public ViewHolder flippedHolder;

    /**
     * Caches the child views of one row so that rebinding does not search the hierarchy again. Any
     * id missing from a subclass layout leaves its field null, which is why getView checks
     * viewFlipper.
     */
    public static class ViewHolder {

        public ViewFlipper viewFlipper;
        public TextView usernameTextView, createdTextView, statusTextView;
        public ImageView thumbnailImageView, pictureImageView;

        public ViewHolder(View view) {
            viewFlipper = (ViewFlipper) view.findViewById(R.id.media_viewflipper);
            usernameTextView = (TextView) view.findViewById(R.id.media_username);
            createdTextView = (TextView) view.findViewById(R.id.media_created);
            thumbnailImageView = (ImageView) view.findViewById(R.id.media_thumbnail);
            statusTextView = (TextView) view.findViewById(R.id.media_status);
            pictureImageView = (ImageView) view.findViewById(R.id.media_picture);
        }

        /**
         * A resource id of 0 means no animation, so the flipper switches faces instantly; getView
         * relies on this when it resets a reused row.
         */
        public void setViewFlipperAnimation(int inAnim, int outAnim) {
            if (inAnim == 0) {
                viewFlipper.setInAnimation(null);
            }
            else {
                viewFlipper.setInAnimation(AnimationUtils.loadAnimation(viewFlipper.getContext(), inAnim));
            }

            if (outAnim == 0) {
                viewFlipper.setOutAnimation(null);
            }
            else {
                viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(viewFlipper.getContext(), outAnim));
            }
        }
    }

    /**
     * Picks the animation from the current face, then advances. From child 0 it slides in from the
     * left and records this holder as flipped; from any other child it slides the reverse way and
     * clears the record. ViewFlipper's showNext wraps after the last child, so with two faces the
     * calls alternate front and back.
     */
    public void flipView(final ViewHolder holder) {

        if (holder.viewFlipper.getDisplayedChild() == 0) {
            holder.setViewFlipperAnimation(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            flippedHolder = holder;
        }
        else {
            holder.setViewFlipperAnimation(R.anim.slide_in_right, R.anim.slide_out_left);
            flippedHolder = null;
        }

        holder.viewFlipper.showNext();
    }

    /**
     * Long-press flipping is off unless a subclass overrides this to return true.
     */
    public boolean hasFlipView() {
        return false;
    }

    /**
     * newView is true only when getView has just inflated the row, so a subclass can do one-time
     * setup then.
     */
    public abstract void populateMediaView(int position, View view, ViewHolder viewHolder, boolean newView);

    public void bindImage(String url, ImageView imageView) {
        ImageLoader.loadImage(imageView.getContext(), url, imageView);
    }

    /**
     * Each unit is rounded up from the one below it, and the largest unit above 1 wins. For 90
     * seconds: minutes = ceil(1.5) = 2, hours = 1, days = 1, giving "2 minutes ago". For 61
     * minutes, hours = 2 gives "2 hours ago". For exactly 24 hours, days = 1 and hours = 24,
     * giving "24 hours ago". Up to 60 seconds, or a date in the future, gives "moments ago".
     */
    public String getFormattedDate(Date createdDate, Context context) {

        long dateInMilli = createdDate.getTime();
        long currentTimeMilli = new Date(System.currentTimeMillis()).getTime();

        long minutes = (long) Math.ceil((currentTimeMilli - dateInMilli) / 1000.0 / 60.0);
        long hours = (long) Math.ceil(minutes / 60.0);
        long days = (long) Math.ceil(hours / 24.0);

        if (days > 1) {
            return days + " " + context.getString(R.string.utils_days_ago);
        }
        else if (hours > 1) {
            return hours + " " + context.getString(R.string.utils_hours_ago);
        }
        else if (minutes > 1) {
            return minutes + " " + context.getString(R.string.utils_minutes_ago);
        }
        else {
            return context.getString(R.string.utils_moments_ago);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are inserted or removed.
        return position;
    }

    public int getLayoutId() {
        return R.layout.media_list_item;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final boolean newView = view == null;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A reused row may still show the back face of the item it displayed before. Resetting
        // without animation keeps the previous item's back face from showing on the new item.
        if (viewHolder.viewFlipper != null && viewHolder.viewFlipper.getDisplayedChild() != 0) {
            viewHolder.setViewFlipperAnimation(0, 0);
            viewHolder.viewFlipper.setDisplayedChild(0);
        }

        // A final copy is needed so the anonymous listener can capture this row's holder.
        final ViewHolder itemHolder = viewHolder;
        if (hasFlipView()) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The other flipped row is turned back only if it still shows its back face,
                    // since recycling may already have reset it.
                    if (flippedHolder != null && flippedHolder != itemHolder) {
                        if (flippedHolder.viewFlipper.getDisplayedChild() != 0) {
                            flipView(flippedHolder);
                        }
                    }

                    flipView(itemHolder);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }

        populateMediaView(position, view, viewHolder, newView);

        return view;
    }
}
