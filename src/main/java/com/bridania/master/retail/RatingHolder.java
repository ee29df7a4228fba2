/*
 * A RelativeLayout that inflates a row of star images and fills them to show a whole-number
 * rating. When built outside the layout editor, it reads the ratingDetailMode and applyTint
 * attributes, which choose the detail or list layout and drawables and whether stars are tinted.
 * setRating walks the children of the first child, which is the inflated star container. Stars
 * with an index below the rating are drawn filled and the rest unfilled. Filled stars are tinted
 * with the app accent color, or with a caller-given color string.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class RatingHolder extends RelativeLayout {

    public boolean detailMode;
    public boolean tintEnabled;

    public RatingHolder(Context context) {
        super(context);

        // In the layout editor preview nothing is inflated, so the view has no stars.
        if (!isInEditMode()) {

            initFromAttributes(context, null);
        }
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {

            initFromAttributes(context, attrs);
        }
    }

    public RatingHolder(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {

            initFromAttributes(context, attrs);
        }
    }

    public final void initFromAttributes(Context context, AttributeSet attrs) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With null attrs the array has no indices, so the loop below does not run and the
        // defaults stay in place.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingHolder);

        int attrCount = a.getIndexCount();
        // The defaults are set before the loop, so an attribute that is absent leaves tinting on
        // and list mode selected.
        tintEnabled = true;
        detailMode = false;

        for (int i = 0; i < attrCount; i++) {
            int attr = a.getIndex(i);

            if (attr == R.styleable.RatingHolder_ratingDetailMode) {
                detailMode = a.getBoolean(R.styleable.RatingHolder_ratingDetailMode, false);
            } else if (attr == R.styleable.RatingHolder_applyTint) {
                tintEnabled = a.getBoolean(R.styleable.RatingHolder_applyTint, true);
            }
        }

        // The TypedArray is recycled only after both flags have been read.
        a.recycle();

        // The inflated layout becomes child 0. Both setRating overloads depend on it being the
        // first child and a ViewGroup.
        if (detailMode) {
            layoutInflater.inflate(R.layout.rating_holder_detail, this);
        } else {
            layoutInflater.inflate(R.layout.rating_holder_list, this);
        }
    }

    /**
     * With five star images, a rating of 3 fills indices 0 to 2 and leaves 3 and 4 unfilled. A
     * rating of 0 or less leaves every star unfilled, and a rating above the count fills every
     * star.
     */
    public void setRating(int rating) {

        setStarRating(rating, (ViewGroup) getChildAt(0));
    }

    public void setRating(int rating, String colorString) {

        setStarRating(rating, colorString, (ViewGroup) getChildAt(0));
    }

    public void setStarRating(int rating, ViewGroup starHolder) {
        for (int i = 0; i < starHolder.getChildCount(); i += 1) {

            View v = starHolder.getChildAt(i);
            // Every child is made visible, including any that are not images; only ImageViews are
            // restyled.
            v.setVisibility(View.VISIBLE);

            if (v instanceof ImageView) {

                // Check if the current star needs to be colored according to the rating and set visibility
                if (i < rating) {

                    // Filled start image
                    ImageView iv = (ImageView) v;
                    iv.setImageResource(detailMode ? R.drawable.rating_full_star_detail : R.drawable.rating_full_star_list);

                    // MULTIPLY combines the accent color with the star drawable's own pixels.
                    if (tintEnabled) {
                        // Tint with the app's accent color.
                        iv.setColorFilter(
                                PreferencesFactory.getActiveAppPreferences().getAccentColor(),
                                PorterDuff.Mode.MULTIPLY);
                    }
                } else {

                    // Setting this star, and any others after it to Unfilled start images
                    ImageView iv = (ImageView) v;

                    iv.setImageResource(detailMode ? R.drawable.rating_full_star_detail_u : R.drawable.rating_full_star_list_u);

                    // Adding the color filter if tint is still enabled
                    if (tintEnabled) {
                        // With tinting on, unfilled stars are multiplied by the unselected star
                        // color.
                        iv.setColorFilter(getResources()
                                        .getColor(R.color.rating_star_unselected),
                                PorterDuff.Mode.MULTIPLY);
                    } else if (tintEnabled) {
                        iv.setColorFilter(getResources()
                                        .getColor(R.color.rating_star_unselected_no_tint),
                                PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }

    /**
     * Works like the other overload, but filled stars are painted with SRC_ATOP in a color parsed
     * from colorString, which replaces the drawable's color instead of blending with it.
     * colorString must be in a form Color.parseColor accepts, such as "#RRGGBB", or the call
     * throws.
     */
    public void setStarRating(int rating, String colorString, ViewGroup starHolder) {
        for (int i = 0; i < starHolder.getChildCount(); i += 1) {

            View v = starHolder.getChildAt(i);
            v.setVisibility(View.VISIBLE);

            if (v instanceof ImageView) {

                // Check if the current star needs to be colored according to the rating and set visibility
                if (i < rating) {

                    // Filled start image
                    ImageView iv = (ImageView) v;
                    iv.setImageResource(detailMode ? R.drawable.rating_full_star_detail : R.drawable.rating_full_star_list);

                    if (tintEnabled) {
                        // Tint with the given color.
                        iv.setColorFilter(Color.parseColor(colorString), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {

                    // Setting this star, and any others after it to Unfilled start images
                    ImageView iv = (ImageView) v;

                    iv.setImageResource(detailMode ? R.drawable.rating_full_star_detail_u : R.drawable.rating_full_star_list_u);

                    // Adding the color filter if tint is still enabled
                    if (tintEnabled) {
                        // Unfilled stars keep the same unselected color as in the accent-color
                        // overload.
                        iv.setColorFilter(getResources()
                                        .getColor(R.color.rating_star_unselected),
                                PorterDuff.Mode.MULTIPLY);
                    } else if (tintEnabled) {
                        iv.setColorFilter(getResources()
                                        .getColor(R.color.rating_star_unselected_no_tint),
                                PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
        }
    }
}
