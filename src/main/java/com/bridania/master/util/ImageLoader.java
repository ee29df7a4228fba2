package com.bridania.master.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bridania.master.view.transformation.BlurTransformation;
import com.bridania.master.view.transformation.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Loads remote images into views through Picasso, which caches them in memory and on disk. A null
 * or empty URL loads nothing: the view shows the placeholder, if one is given, or nothing.
 */
public class ImageLoader {

    /**
     * Corner radius used when the caller gives none: a divisor of the image height (see
     * RoundedTransformation), so 2 makes a square image round.
     */
    public static final int DEFAULT_ROUNDING = 2;

    public static Picasso picasso;
    public static Context picassoContext;

    /**
     * One Picasso per application; built here rather than through Picasso.get(), which needs
     * Picasso's own content provider in the manifest.
     */
    public static synchronized Picasso getPicasso(Context context) {
        Context applicationContext = context.getApplicationContext();
        // Called with a different application context, this builds a new instance in place of the
        // old one.
        if (picasso == null || picassoContext != applicationContext) {
            picasso = new Picasso.Builder(applicationContext).build();
            picassoContext = applicationContext;
        }
        return picasso;
    }

    public static RequestCreator load(Context context, String url) {
        // Picasso treats a null path as "no image" and shows only the placeholder, whereas an
        // empty path makes load throw.
        return getPicasso(context).load(TextUtils.isEmpty(url) ? null : url);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        load(context, url).into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderRes) {
        // The placeholder also stands in on error, so a failed load looks the same as an empty
        // one.
        load(context, url).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    public static void loadRoundedImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderRes) {
        load(context, url).placeholder(placeholderRes).error(placeholderRes)
                .transform(new RoundedTransformation(DEFAULT_ROUNDING, 0)).into(imageView);
    }

    /**
     * Scales the image to the view's size (center crop) before rounding it.
     */
    public static void loadRoundedFitImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholderRes, int rounding) {
        // fit() delays the request until the view is laid out, so the crop and the rounding work
        // at the view's size.
        load(context, url).placeholder(placeholderRes).error(placeholderRes).fit().centerCrop()
                .transform(new RoundedTransformation(rounding, 0)).into(imageView);
    }

    public static void loadBlurredImage(Context context, String url, ImageView imageView) {
        load(context, url).transform(new BlurTransformation(context)).into(imageView);
    }
}
