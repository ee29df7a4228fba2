package app.social.instagram;

import com.bridania.master.social.instagram.InstagramSocialWebFragment;

import app.social.feed.SocialFeedWebViewClient;

/**
 * Keeps links of the Instagram social page inside the fragment's web view.
 */
public class InstagramSocialWebViewClient extends SocialFeedWebViewClient {
    /**
     * Only an InstagramSocialWebFragment can be passed, so this client serves that screen alone.
     */
    public InstagramSocialWebViewClient(InstagramSocialWebFragment fragment) {
        super(fragment);
    }
}
