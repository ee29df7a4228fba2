package com.bridania.master.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.AnimationStartRunnable;

/**
 * ImageView that starts its frame animation (an animation-list image) by itself once it is on
 * screen, and again whenever a new one is set.
 */
public class AnimationStarterImageView extends ImageView {

    public AnimationStarterImageView(Context context) {
        super(context);
    }

    public AnimationStarterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationStarterImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Images set before the view was attached are started here, since setImageDrawable only
        // starts them once attached.
        startFrameAnimation(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before attach, onAttachedToWindow starts the image, so it is not started twice.
        if (isAttachedToWindow()) {
            startFrameAnimation(drawable);
        }
    }

    /**
     * Posted, because an animation started before the view is drawn stays on its first frame.
     */
    public void startFrameAnimation(Drawable drawable) {
        // Null and still images fail this check and are left as they are.
        if (drawable instanceof AnimationDrawable) {
            post(new AnimationStartRunnable(this, (AnimationDrawable) drawable));
        }
    }
}
