package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Untitled, non-cancelable dialog holding only a spinning progress bar.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps leave the dialog up, so its owner must dismiss it.
        setCancelable(false);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            // The transparent window means only the spinner shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
