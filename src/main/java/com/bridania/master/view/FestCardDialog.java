package com.bridania.master.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Untitled dialog shown as a card along the bottom of the screen, full width, over a transparent
 * window so the card layout draws its own background. Touching outside cancels it.
 */
public class FestCardDialog extends Dialog {

    public FestCardDialog(Context context) {
        super(context);
        // Window features must be requested before any content is added, so this sits in the
        // constructor ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the layout resource overload applies the card styling; setContentView with a View
        // keeps the default window.
        super.setContentView(layoutResID);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }
}
