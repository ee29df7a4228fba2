// Stand-in for the unserved Android Image Cropper library (com.theartofdev.edmodo.cropper):
// the builder that starts CropImageActivity and the reader of its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_MENU_ICON = "CROP_IMAGE_EXTRA_MENU_ICON";
    static final String EXTRA_MENU_ICON_COLOR = "CROP_IMAGE_EXTRA_MENU_ICON_COLOR";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result of CropImageActivity: the cropped image's Uri, or null when nothing came back.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data != null ? data.getData() : null);
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }

        public boolean isSuccessful() {
            return uri != null;
        }
    }

    /**
     * Collects the crop options and starts CropImageActivity for a result. Without an explicit
     * ratio a fixed crop is square (1:1).
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private boolean fixAspectRatio;
        private int aspectX = 1;
        private int aspectY = 1;
        private int menuIcon;
        private int menuIconColor;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * This stub ignores the guidelines setting; the library applies it to the crop overlay.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            this.fixAspectRatio = true;
            return this;
        }

        /**
         * This and the offset and thickness setters below ignore their arguments here; the library
         * applies them to the crop view.
         */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setBorderCornerOffset(float offset) {
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float thickness) {
            return this;
        }

        public ActivityBuilder setBorderLineThickness(float thickness) {
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float thickness) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            this.menuIcon = drawableRes;
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            this.menuIconColor = color;
            return this;
        }

        public Intent getIntent(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_MENU_ICON, menuIcon);
            intent.putExtra(EXTRA_MENU_ICON_COLOR, menuIconColor);
            return intent;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
