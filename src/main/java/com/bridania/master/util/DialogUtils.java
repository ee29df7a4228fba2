package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Builds untitled dialogs around a layout the caller inflated.
 */
public class DialogUtils {

    /**
     * An existing dialog is returned as it is; otherwise a new one shows the layout on a
     * transparent window, so the layout's own background is what the user sees.
     */
    public static Dialog createDialog(View layout, Dialog dialog, Context context) {
        // Lets a caller pass its cached field and always reassign the result. In this case the
        // layout is not touched.
        if (dialog != null) {
            return dialog;
        }
        dialog = new Dialog(context);
        // Must be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view can have only one parent. Detaching it from an earlier dialog avoids the
        // IllegalStateException that setContentView would throw.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
