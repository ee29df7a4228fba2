/*
 * Dialog button listener that forwards a click to the callback's cancel branch; the dialog and the
 * button index are not consulted.
 */
package app.permissions.dialog;

import android.content.DialogInterface;

import com.bridania.master.util.PermissionsManager;

public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final PermissionsManager.OnOptionSelectedCallback callback;

    public CancelClickListener(final PermissionsManager.OnOptionSelectedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.onClickCancel();
    }
}
