/*
 * Handles a tap on a menu row's add button and picks one of three paths from the saved state. If
 * the item is reviewed, it opens the review viewer. If it is tried, it asks for confirmation, and
 * the dialog's positive button takes this listener. Otherwise it toggles the user-menu flag and
 * updates the row in place. The four fields are public and final so that TriedDialogClickListener
 * can reach the same adapter, saved record and holder later.
 */
package com.bridania.master.retail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.userdb.MapPinItemSaved;

public class AddButtonClickListener implements View.OnClickListener {

    public final MapPinItems item;
    public final MapPinItemsAdapter adapter;
    public final MapPinItemSaved saved;
    public final MapPinItemsAdapter.ItemViewHolder holder;

    public AddButtonClickListener(MapPinItemsAdapter adapter, MapPinItemSaved saved,
            MapPinItemsAdapter.ItemViewHolder holder, MapPinItems item) {
        this.adapter = adapter;
        this.saved = saved;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (saved.isReviewed()) {
            // The two-argument adapter constructor passes no fragment manager, and in that case a
            // tap on a reviewed item does nothing.
            if (adapter.fragmentManager != null) {
                ViewMyReviewDialog.newInstance(
                        saved.getId(),
                        Model.ModelType.MAP_PIN_ITEM)
                        .show(adapter.fragmentManager, null);
            }
        } else if (saved.isTried()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setMessage(R.string.my_menu_reviewed_dialog_txt);
            builder.setPositiveButton(R.string.my_menu_reviewed_dialog_add, new TriedDialogClickListener(this));
            builder.setNegativeButton(R.string.my_menu_reviewed_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            // The row is rebound directly here, so the button and count change at once without a
            // getView pass.
            saved.toggleUserMenu();
            adapter.bindButtons(holder, saved.isUserMenu(), saved.isReviewed());
            // The count is the item's tries plus one while it is on the user's menu. For example,
            // 4 tries shows "Added 5 Times" after adding and "Added 4 Times" after removing.
            long addedCount = item.getTries();
            if (saved.isUserMenu()) {
                addedCount++;
            }
            adapter.bindAddedCount(holder, addedCount);
        }
    }
}
