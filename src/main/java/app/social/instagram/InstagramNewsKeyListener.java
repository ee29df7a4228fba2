/*
 * Key listener that sends a released Back key to the news fragment's goBack and returns that
 * result as whether the event was consumed.
 */
package app.social.instagram;

import android.view.KeyEvent;
import android.view.View;

import com.bridania.master.social.instagram.InstagramNewsWebFragment;

public class InstagramNewsKeyListener implements View.OnKeyListener {
    public final InstagramNewsWebFragment fragment;

    public InstagramNewsKeyListener(InstagramNewsWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            return fragment.goBack();
        }
        // Other keys and Back's key-down return false, so normal handling continues.
        return false;
    }
}
