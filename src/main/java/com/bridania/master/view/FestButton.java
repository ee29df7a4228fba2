package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;

/**
 * Button taking the same XML attributes as FestTextView: its text or background can be tinted
 * with an XML color or the app accent color, and it can use a custom typeface and upper case.
 */
public class FestButton extends Button {

    /**
     * Built in code, the button reads no XML attributes and keeps the plain Button look.
     */
    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, so the preview never reads the app preferences or
        // custom fonts.
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FestTextView);
        String tintColor = attributes.getString(R.styleable.FestTextView_tintColor);
        boolean applyColorToText = attributes.getBoolean(R.styleable.FestTextView_applyColorToText, false);
        boolean applyColorToBackground = attributes.getBoolean(R.styleable.FestTextView_applyColorToBackground, false);
        int typeface = attributes.getInt(R.styleable.FestTextView_typeface, -1);
        // Absent, the button keeps the text case its theme gives it.
        boolean hasAllCaps = attributes.hasValue(R.styleable.FestTextView_allCaps);
        boolean allCaps = attributes.getBoolean(R.styleable.FestTextView_allCaps, false);
        // Every value is read before this; the TypedArray must not be touched after recycle.
        attributes.recycle();

        if (applyColorToText || applyColorToBackground) {
            // An XML tintColor wins over the accent color. Color.parseColor throws
            // IllegalArgumentException on a string it cannot parse.
            int tint = tintColor != null ? Color.parseColor(tintColor) : PreferencesFactory.getActiveAppPreferences().getAccentColor();
            if (applyColorToText) {
                setTextColor(tint);
            }
            if (applyColorToBackground) {
                setBackgroundColor(tint);
            }
        }

        // The typeface attribute is -1 when absent; a null font leaves the theme's typeface in
        // place.
        CustomTypeface font = CustomTypeface.getTypeface(typeface);
        if (font != null) {
            setTypeface(font.obtain(context));
        }
        if (hasAllCaps) {
            setAllCaps(allCaps);
        }
    }
}
