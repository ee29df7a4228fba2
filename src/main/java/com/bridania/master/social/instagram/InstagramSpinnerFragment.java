package com.bridania.master.social.instagram;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo tab in spinner mode: a spinner in the action bar switches between the Instagram news
 * page and the Instagram social page, each shown only when its URL is set.
 */
public class InstagramSpinnerFragment extends SocialSpinnerFragment {

    @Override
    public List<SpinnerItem> getSpinnerItems() {
        List<SpinnerItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveSocialPreferences().getInstagramUrl())) {
            items.add(new SimpleSpinnerItem(getString(R.string.social_title_news), InstagramNewsWebFragment.class, 0));
        }
        if (!TextUtils.isEmpty(PreferencesFactory.getActiveSocialPreferences().getInstagramSocialUrl())) {
            items.add(new SimpleSpinnerItem(getString(R.string.social_title_social), InstagramSocialWebFragment.class, 1));
        }
        return items;
    }

    @Override
    public void onSpinnerItemSelected(Fragment newFragment, String newTag) {
    }
}
