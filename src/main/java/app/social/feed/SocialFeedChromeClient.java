/*
 * A WebChromeClient that overrides nothing, so every callback keeps its default.
 */
package app.social.feed;

import android.webkit.WebChromeClient;

import com.bridania.master.social.base.SocialFeedFragment;

public class SocialFeedChromeClient extends WebChromeClient {
    public SocialFeedChromeClient(SocialFeedFragment fragment) {
    }
}
