/*
 * A plain view whose background is filled with the accent color from the active app preferences
 * when the view is built, except in the layout editor.
 */
package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bridania.master.preferences.PreferencesFactory;

public class FestView extends View {
    public FestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(!isInEditMode()) {
            applyAccentColor();
        }
    }

    public FestView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyAccentColor();
        }
    }
    public FestView(Context context) {
        super(context);

        if(!isInEditMode()) {
            applyAccentColor();
        }
    }



    /**
     * Reads the accent color at call time, so call it again to pick up a changed preference.
     */
    public final void applyAccentColor() {
        setBackgroundColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
    }
}
