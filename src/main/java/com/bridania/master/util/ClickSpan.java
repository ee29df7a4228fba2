package com.bridania.master.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable text span that hands the click to a plain click listener and draws no underline.
 */
public class ClickSpan extends ClickableSpan {

    public final View.OnClickListener listener;

    public ClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener leaves the span inert instead of failing on click.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link colour and turns the underline on. Only the underline is
        // switched off afterwards, so the link colour stays.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
