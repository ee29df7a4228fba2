/*
 * A TextView that reads custom XML attributes to tint its text, background and compound drawables,
 * choose a font and optionally upper-case its text. It also turns URL spans in any text it is
 * given into clickable spans. The two constructors that take attributes run applyAttributes after
 * the superclass has set up the view, and the context-only constructor skips it. The tint comes
 * from the tintColor attribute when present, otherwise from the accent color of the active app
 * preferences.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.web.WebActivity;

public class FestTextView extends TextView {

    /**
     * Blend mode used when tinting compound drawables. It is read only inside applyAttributes, so
     * changing it afterwards does not re-tint drawables that are already filtered.
     */
    public PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;

    public FestTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // isInEditMode is true inside the layout editor, where the preference lookup and font
        // loading below are skipped.
        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    public FestTextView(Context context) {
        super(context);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FestTextView);
        String tintColor = null;

        boolean applyColorToText = false;
        boolean applyColorToBackground = false;
        boolean applyColorToImage = false;
        // Default code passed to CustomTypeface.getTypeface when the typeface attribute is absent.
        int typeface = 8;
        boolean forceCaps = false;

        // Only attributes actually set in XML or a style are visited, so the defaults above stand
        // for anything missing.
        for(int i = 0; i < attributes.getIndexCount(); i++) {
            int attr = attributes.getIndex(i);

            if(attr == R.styleable.FestTextView_tintColor) {
                tintColor = attributes.getString(R.styleable.FestView_tintColor);
            } else if(attr == R.styleable.FestTextView_applyColorToText) {
                applyColorToText = attributes.getBoolean(R.styleable.FestView_applyColorToText, false);
            } else if(attr == R.styleable.FestTextView_applyColorToBackground) {
                applyColorToBackground = attributes.getBoolean(R.styleable.FestView_applyColorToBackground, false);
            } else if(attr == R.styleable.FestTextView_typeface) {
                typeface = attributes.getInt(R.styleable.FestTextView_typeface, 8);
            } else if(attr == R.styleable.FestView_applyColorToImage) {
                applyColorToImage = attributes.getBoolean(R.styleable.FestView_applyColorToImage, false);
            } else if (attr == R.styleable.FestTextView_allCaps) {
                forceCaps = attributes.getBoolean(R.styleable.FestTextView_allCaps, false);
            }
        }

        // The TypedArray must be released once it has been read, and no values are taken from it
        // after this.
        attributes.recycle();

        int tint;

        if(tintColor != null) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
            // as a misspelled color name.
            tint = Color.parseColor(tintColor);
        } else {
            tint = PreferencesFactory.getActiveAppPreferences().getAccentColor();
        }

        CharSequence text = getText();
        // Upper-casing converts the text to a plain String, so any styling on it is dropped.
        if(forceCaps)
            text = text.toString().toUpperCase();
        // Re-setting passes the possibly upper-cased text through the setText override below
        // again.
        if(text != null)
            setText(text);
        if(applyColorToText)
            setTextColor(tint);
        if(applyColorToBackground) {
            setBackgroundColor(tint);
        }

        // When getTypeface returns null for the code, the view keeps its current font.
        CustomTypeface font = CustomTypeface.getTypeface(typeface);
        if(font != null) {
            setTypeface(font.obtain(context));
        }

        if(applyColorToImage) {
            // Only drawables attached at this point are tinted, and ones set later are not.
            // getCompoundDrawables returns the left, top, right and bottom slots, and any of them
            // may be null.
            Drawable[] drawables = getCompoundDrawables();
            for(int i = 0; i < drawables.length; ++i) {
                if(drawables[i] != null) {
                    drawables[i].setColorFilter(tint, tintMode);
                }
            }
        }
    }

    /**
     * No null check is made here, unlike the attribute path, so the argument must be non-null.
     */
    public void setCustomTypeface(CustomTypeface customTypeface) {
        Typeface font = customTypeface.obtain(getContext());
        setTypeface(font);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Copying into a SpannableStringBuilder keeps the spans of a Spanned input so they can be
        // found and replaced. Plain text has none and falls through to the else branch.
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        int length = spanText.length();

        final URLSpan[] urlSpans = spanText.getSpans(0, length, URLSpan.class);

        // Replace URL spans with clickable spans; web links open in WebActivity
        if(urlSpans.length > 0) {
            for(final URLSpan urlSpan : urlSpans) {
                // The replacement span covers exactly the range of the URLSpan it removes.
                int start = spanText.getSpanStart(urlSpan);
                int end = spanText.getSpanEnd(urlSpan);

                spanText.removeSpan(urlSpan);

                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = urlSpan.getURL();
                        // Only http and https links open in WebActivity. Other schemes such as
                        // mailto go to whichever app handles ACTION_VIEW for that Uri, and
                        // startActivity throws ActivityNotFoundException when none does.
                        if(url.startsWith("http://") || url.startsWith("https://")) {
                            widget.getContext().startActivity(WebActivity.createIntent(getContext(), urlSpan.getURL(), null));
                        } else  {
                            Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(urlSpan.getURL()));
                            widget.getContext().startActivity(openLink);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn bold and without underline, keeping the link color that
                        // super applies.
                        ds.setUnderlineText(false);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is needed for taps to reach ClickableSpan.onClick. Calling
                // setText re-enters this override with the updated copy, and once no URLSpan is
                // left, the copy reaches super.setText.
                setMovementMethod(LinkMovementMethod.getInstance());
                setText(spanText);
            }
        } else {
            // Text without URL spans is passed on unchanged, together with its buffer type.
            super.setText(text, type);
        }
    }
}
