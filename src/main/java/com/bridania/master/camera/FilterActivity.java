/*
 * Hosts the photo-editing step for an image passed by URI: FilterFragment edits it, and once the
 * fragment reports a saved image, the screen either swaps in PhotoShareFragment or closes,
 * depending on the ShowShare extra. createIntentFromCroppedImage builds the launching intent, and
 * LaunchManager picks the target class. mImageUri holds the saved image across recreation and is
 * what shareImage sends with ACTION_SEND. Titles go through the setTitle override so they render
 * in bold Roboto.
 */
package com.bridania.master.camera;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.CustomTypefaceSpan;
import com.bridania.master.view.FestStateDrawable;

public class FilterActivity extends BaseActivity implements FilterFragment.Callback, PhotoShareFragment.Callback {

    /**
     * Request code for the share chooser started in shareImage.
     */
    public static final int REQUEST_CODE_SHARE = 1;
    public static final String EXTRA_DATA = "Data";
    public static final String EXTRA_SOURCE = "Source";
    public static final String EXTRA_AUTO_SAVE = "AutoSave";
    public static final String EXTRA_SCREEN_WIDTH = "ScreenWidth";
    public static final String EXTRA_REGULATOR_WIDTH = "RegulatorWidth";
    public static final String EXTRA_SHOW_SHARE = "ShowShare";
    public static final String EXTRA_OPENED_FROM_OUTSIDE = "OpenedFromOutside";

    /**
     * Null until onImageSaved runs; kept in instance state under "ImageUri".
     */
    public Uri mImageUri;
    /**
     * Defaults to true when the ShowShare extra is absent.
     */
    public boolean mShowShare;
    public boolean mOpenedFromOutside =  false;

    /**
     * Source is fixed to "CroppedImage", and no widths are set, so onCreate takes the shorter
     * FilterFragment.newInstance.
     */
    public static Intent createIntentFromCroppedImage(Context context, Uri imageUri, boolean autosave, boolean showShare, boolean openFromOutside){
        Intent intent = new Intent(context, LaunchManager.getFilterActivityClass(context));
        intent.putExtra(EXTRA_DATA, imageUri);
        intent.putExtra(EXTRA_SOURCE,"CroppedImage");
        intent.putExtra(EXTRA_AUTO_SAVE,autosave);
        intent.putExtra(EXTRA_SHOW_SHARE,showShare);
        intent.putExtra(EXTRA_OPENED_FROM_OUTSIDE,openFromOutside);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false); //disable slide out drawer

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        setTitle(R.string.camera_edit_photo);

        Intent callingIntent = getIntent();
        Bundle extras = callingIntent.getExtras();
        // Source and Data are read with getExtraOrThrow, while every other extra falls back to a
        // default.
        String source = BundleChecker.getExtraOrThrow(EXTRA_SOURCE, String.class, extras);
        Uri data = BundleChecker.getExtraOrThrow(EXTRA_DATA, Uri.class, extras);
        boolean isAutoSave = BundleChecker.getExtra(EXTRA_AUTO_SAVE, false, extras);
        int screenWidth = BundleChecker.getExtra(EXTRA_SCREEN_WIDTH, -1, extras);
        int regulatorWidth = BundleChecker.getExtra(EXTRA_REGULATOR_WIDTH, -1, extras);
        mShowShare = BundleChecker.getExtra(EXTRA_SHOW_SHARE, true, extras);
        mOpenedFromOutside = BundleChecker.getExtra(EXTRA_OPENED_FROM_OUTSIDE,false,extras);

        FilterFragment filterFragment;
        // -1 marks an absent width; if either width is given, the five-argument factory is used,
        // so a screen width of 1080 with no regulator width passes 1080 and -1.
        if (screenWidth == -1 && regulatorWidth == -1) {
            filterFragment = FilterFragment.newInstance(source, data, isAutoSave);
        } else {
            filterFragment = FilterFragment.newInstance(source, data, isAutoSave, screenWidth, regulatorWidth);
        }
        // A fragment is built on every creation but committed only on the first, so the fragment
        // manager's restored fragment is not replaced.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, filterFragment);
            transaction.commit();
        } else {
            // The restored fragment stays, so the saved image and the share step's title come back.
            mImageUri = savedInstanceState.getParcelable("ImageUri");
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PhotoShareFragment) {
                setTitle(R.string.camera_share_photo);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("ImageUri", mImageUri);
    }

    @Override
    public void setTitle(int titleId) {
        // The span covers the whole string, from 0 to its length, so the full title is drawn in
        // bold Roboto.
        String title = getString(titleId);
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypefaceSpan(this, CustomTypeface.ROBOTO_BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setTitle(s);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);

        // The framework's "up" view is looked up by name; if no such view is found, the icon is
        // left unchanged.
        int id = Resources.getSystem().getIdentifier("up", "id", "android");
        ImageView v = findViewById(id);
        if (v != null) {
            Drawable d = v.getDrawable();
            if (d != null) {
                int color = getResources().getColor(R.color.white);
                // White is passed for both colour arguments, with SRC_ATOP, around the original up
                // drawable.
                FestStateDrawable drawable = new FestStateDrawable(new Drawable[]{d}, color, color,  PorterDuff.Mode.SRC_ATOP);
                v.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onImageSaved(Uri imageUri) {
        // Called by FilterFragment once the edited image is stored; the URI is kept for shareImage
        // and for instance state.
        mImageUri = imageUri;
        if (mShowShare) {
            setTitle(R.string.camera_share_photo);
            PhotoShareFragment photoShareFragment = PhotoShareFragment.newInstance(mImageUri);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, photoShareFragment);
            transaction.commit();
        } else {
            finish();
        }
    }

    @Override
    public void shareImage() {
        Bundle params = new Bundle();
        params.putString(getString(R.string.analytics_param_key_category),
                getString(R.string.analytics_param_value_camera));
        AnalyticsManagerVersion4.trackEvent(this,getString(R.string.analytics_event_share),params);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is fixed to image/jpeg, and the image goes in EXTRA_STREAM from mImageUri.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.camera_share_title)), REQUEST_CODE_SHARE);
    }

    @Override
    public void onComplete() {
        // Called by PhotoShareFragment when the share step is done.
        finish();
    }
}
