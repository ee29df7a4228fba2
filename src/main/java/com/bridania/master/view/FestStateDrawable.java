package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one color normally and another while pressed, focused or selected; used for
 * action bar icons so they follow the action bar text color.
 */
public class FestStateDrawable extends LayerDrawable {

    public final int normalColor;
    public final int pressedColor;
    public final PorterDuff.Mode mode;

    public FestStateDrawable(Drawable[] layers, int normalColor, int pressedColor, PorterDuff.Mode mode) {
        super(layers);
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.mode = mode;
        // Set here so the normal color shows before the first state change.
        setColorFilter(normalColor, mode);
    }

    @Override
    public boolean isStateful() {
        // Always stateful, so the view passes state changes even when no layer is stateful itself.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean active = false;
        // Any one of pressed, focused or selected switches to pressedColor.
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused
                    || state == android.R.attr.state_selected) {
                active = true;
                break;
            }
        }
        setColorFilter(active ? pressedColor : normalColor, mode);
        // Layers still get the new state; returning true asks for a redraw even if the color did
        // not change.
        super.onStateChange(states);
        return true;
    }
}
