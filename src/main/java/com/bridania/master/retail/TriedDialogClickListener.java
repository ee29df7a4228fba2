/*
 * Positive button of the tried-confirmation dialog. It toggles the saved tried flag through the
 * AddButtonClickListener's shared fields, restyles that row's add button and then closes the
 * dialog.
 */
package com.bridania.master.retail;

import android.content.DialogInterface;

public class TriedDialogClickListener implements DialogInterface.OnClickListener {
    public final AddButtonClickListener listener;

    public TriedDialogClickListener(AddButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.saved.toggleTried();
        listener.adapter.bindButtons(listener.holder, listener.saved.isUserMenu(), listener.saved.isReviewed());
        dialog.dismiss();
    }
}
