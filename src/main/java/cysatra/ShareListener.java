/*
 * Handles the share button by closing the dialog first, then passing the Uri captured when the
 * dialog was built to the fragment's shareBingo.
 */
package cysatra;

import android.net.Uri;
import android.view.View;

public class ShareListener implements View.OnClickListener {

    public final CysaTraSaveTask saveTask;
    public final Uri savedUri;

    public ShareListener(CysaTraSaveTask saveTask, Uri savedUri) {
        this.saveTask = saveTask;
        this.savedUri = savedUri;
    }

    @Override
    public void onClick(View v) {
        saveTask.fragment.dismissDialog();
        saveTask.fragment.shareBingo(savedUri);
    }
}
