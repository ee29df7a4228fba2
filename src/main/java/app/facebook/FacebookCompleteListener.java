/*
 * Bridges a citizen-manager outcome back to the owning fragment: success and error both end by
 * calling onFinished on the fragment's callbackListener. The listener is read through the holder
 * when the call arrives, so one set or cleared after construction is the one used.
 */
package app.facebook;

import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.facebook.FacebookFragment.CallbackHolder;

public class FacebookCompleteListener implements CitizenManager.OnCompleteListener {
    public final CallbackHolder holder;

    public FacebookCompleteListener(CallbackHolder holder) {
        this.holder = holder;
    }

    @Override // com.bridania.master.citizen.CitizenManager.OnCompleteListener
    public void onComplete() {
        // The listener is null when nothing is waiting, and then the outcome is dropped.
        FacebookFragment.FacebookCallbackListener facebookCallbackListener = this.holder.fragment.callbackListener;
        if (facebookCallbackListener != null) {
            facebookCallbackListener.onFinished();
        }
    }

    @Override // com.bridania.master.citizen.CitizenManager.OnCompleteListener
    public void onError() {
        FacebookFragment.FacebookCallbackListener facebookCallbackListener = this.holder.fragment.callbackListener;
        if (facebookCallbackListener != null) {
            facebookCallbackListener.onFinished();
        }
    }
}
