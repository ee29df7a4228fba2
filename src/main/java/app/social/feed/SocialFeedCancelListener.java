/*
 * Click listener that forwards any click to the feed fragment's onCancelClicked.
 */
package app.social.feed;

import android.view.View;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedCancelListener implements View.OnClickListener {
    public final SocialFeedFragment fragment;

    public SocialFeedCancelListener(SocialFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.onCancelClicked();
    }
}
