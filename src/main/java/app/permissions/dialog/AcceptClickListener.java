/*
 * Dialog button listener that forwards a click to the accept branch of a permissions option
 * callback, ignoring which dialog or button fired it.
 */
package app.permissions.dialog;

import android.content.DialogInterface;

import com.bridania.master.util.PermissionsManager;

public final class AcceptClickListener implements DialogInterface.OnClickListener {

    public final PermissionsManager.OnOptionSelectedCallback callback;

    public AcceptClickListener(final PermissionsManager.OnOptionSelectedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        callback.onClickAccept();
    }
}
