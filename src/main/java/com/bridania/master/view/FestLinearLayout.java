package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * LinearLayout whose background takes an XML tint or the app accent color when the FestView
 * attribute applyColorToBackground is set.
 */
public class FestLinearLayout extends LinearLayout {

    public FestLinearLayout(Context context) {
        super(context);
    }

    public FestLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the preview never reads the app preferences.
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FestView);
        String tintColor = attributes.getString(R.styleable.FestView_tintColor);
        boolean applyColorToBackground = attributes.getBoolean(R.styleable.FestView_applyColorToBackground, false);
        attributes.recycle();

        // Without applyColorToBackground, tintColor is ignored and the XML background stays.
        if (applyColorToBackground) {
            // An XML tintColor wins over the accent color; an unparseable string makes
            // Color.parseColor throw.
            setBackgroundColor(tintColor != null ? Color.parseColor(tintColor) : PreferencesFactory.getActiveAppPreferences().getAccentColor());
        }
    }
}
