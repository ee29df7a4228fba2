package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * ImageView whose image or background can be tinted, through the FestView attributes, with an XML
 * color or the app accent color. The tint stays on images set later.
 */
public class FestImageView extends ImageView {

    /**
     * Built in code, the view reads no XML attributes and stays untinted.
     */
    public FestImageView(Context context) {
        super(context);
    }

    public FestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        // Reads the FestView attributes, not the FestTextView ones FestButton reads.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FestView);
        String tintColor = attributes.getString(R.styleable.FestView_tintColor);
        boolean applyColorToImage = attributes.getBoolean(R.styleable.FestView_applyColorToImage, false);
        boolean applyColorToBackground = attributes.getBoolean(R.styleable.FestView_applyColorToBackground, false);
        attributes.recycle();

        if (applyColorToImage || applyColorToBackground) {
            // An XML tintColor wins over the accent color; an unparseable string makes
            // Color.parseColor throw IllegalArgumentException.
            int tint = tintColor != null ? Color.parseColor(tintColor) : PreferencesFactory.getActiveAppPreferences().getAccentColor();
            if (applyColorToImage) {
                // SRC_ATOP paints only where the image has pixels, so transparent areas stay clear
                // and the image keeps its shape.
                setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
            }
            if (applyColorToBackground) {
                setBackgroundColor(tint);
            }
        }
    }
}
