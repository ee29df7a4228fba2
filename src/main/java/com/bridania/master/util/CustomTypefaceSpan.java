package com.bridania.master.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws the spanned text in one of the app's custom typefaces.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    public final Typeface typeface;

    /**
     * The face is resolved once here rather than on every draw.
     */
    public CustomTypefaceSpan(Context context, CustomTypeface customTypeface) {
        this.typeface = customTypeface.obtain(context);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    /**
     * Measuring with the same face as drawing keeps line widths and line breaks in step with the
     * drawn glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    public void apply(Paint paint) {
        paint.setTypeface(typeface);
    }
}
