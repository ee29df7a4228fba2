package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's Roboto faces, taken from the platform's font families. The code of each face is the
 * value the "typeface" attribute takes in XML (attrs_shellutil.xml); a code with no face gives
 * null, and the view then keeps its inherited typeface.
 */
public enum CustomTypeface {
    ROBOTO_LIGHT(0, "sans-serif-light", Typeface.NORMAL),
    ROBOTO_REGULAR(1, "sans-serif", Typeface.NORMAL),
    ROBOTO_MEDIUM(2, "sans-serif-medium", Typeface.NORMAL),
    /**
     * Bold faces reuse a family with Typeface.BOLD rather than a family of their own.
     */
    ROBOTO_BOLD(3, "sans-serif", Typeface.BOLD),
    ROBOTO_CONDENSED(4, "sans-serif-condensed", Typeface.NORMAL),
    ROBOTO_CONDENSED_BOLD(5, "sans-serif-condensed", Typeface.BOLD),
    ROBOTO_THIN(6, "sans-serif-thin", Typeface.NORMAL),
    ROBOTO_BLACK(7, "sans-serif-black", Typeface.NORMAL);

    /**
     * Must match the enum value of the "typeface" attribute. Changing a code changes the face of
     * every layout that sets that value.
     */
    public final int code;
    public final String family;
    public final int style;

    CustomTypeface(int code, String family, int style) {
        this.code = code;
        this.family = family;
        this.style = style;
    }

    /**
     * Codes outside 0-7 give null.
     */
    public static CustomTypeface getTypeface(int code) {
        for (CustomTypeface customTypeface : values()) {
            if (customTypeface.code == code) {
                return customTypeface;
            }
        }
        return null;
    }

    /**
     * The platform keeps created faces, so asking again is cheap.
     */
    public Typeface obtain(Context context) {
        return Typeface.create(family, style);
    }
}
