package app.social.instagram;

import com.bridania.master.social.instagram.InstagramNewsWebFragment;

import app.social.feed.SocialFeedWebViewClient;

/**
 * Keeps links of the Instagram news page inside the fragment's web view.
 */
public class InstagramNewsWebViewClient extends SocialFeedWebViewClient {
    /**
     * Only an InstagramNewsWebFragment can be passed, so this client serves that screen alone.
     */
    public InstagramNewsWebViewClient(InstagramNewsWebFragment fragment) {
        super(fragment);
    }
}
