/*
 * Runnable that starts a frame animation when run, so the start can be scheduled separately from
 * constructing the runnable.
 */
package app.ui;

import android.graphics.drawable.AnimationDrawable;

import com.bridania.master.view.AnimationStarterImageView;

public class AnimationStartRunnable implements Runnable {

    public final AnimationDrawable drawable;

    public AnimationStartRunnable(final AnimationStarterImageView view, final AnimationDrawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void run() {
        // A null drawable makes run a no-op.
        if (drawable != null) {
            drawable.start();
        }
    }
}
