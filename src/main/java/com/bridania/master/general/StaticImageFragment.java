package com.bridania.master.general;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.TouchImageView;

/**
 * Shows one drawable, looked up by its resource name, in a zoomable image view. The background
 * colour, scale type, zoom and title all come from fragment arguments, and onViewCreated reads
 * them. onResume then reports a screen view using the title read there. The fragment must be
 * created with an arguments bundle, because getArguments() is dereferenced without a null check.
 */
public class StaticImageFragment extends BaseFragment{

    public static final String TAG = StaticImageFragment.class.getSimpleName();

    public static final String STATIC_IMAGE_RESOURCE_NAME = "STATIC_IMAGE_RESOURCE_NAME";
    public static final String STATIC_IMAGE_TITLE = "STATIC_IMAGE_TITLE";
    public static final String STATIC_IMAGE_SCALE_TYPE = "STATIC_IMAGE_SCALE_TYPE";
    public static final String STATIC_IMAGE_ZOOM_ENABLED = "STATIC_IMAGE_ZOOM_ENABLED";
    public static final String STATIC_IMAGE_BACKGROUND_COLOR = "STATIC_IMAGE_BACKGROUND_COLOR";

    public String title;

    /**
     * Returns false; screen views are instead reported by hand in onResume.
     */
    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.static_image_layout, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reported with the screen view only when it is non-empty; otherwise the bare
        // screen name is sent.
        if(title != null && !title.isEmpty()) {
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_static_image),
                    title);
        }else{
            AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_screen_static_image));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Read the arguments
        String resourceName = getArguments().getString(STATIC_IMAGE_RESOURCE_NAME, "");
        // A missing title stays null; onResume then reports the screen without it.
        title = getArguments().getString(STATIC_IMAGE_TITLE, null);
        String scaleType = getArguments().getString(STATIC_IMAGE_SCALE_TYPE, "fitCenter");
        boolean isZoomEnabled = getArguments().getBoolean(STATIC_IMAGE_ZOOM_ENABLED, false);
        String backgroundColor = getArguments().getString(STATIC_IMAGE_BACKGROUND_COLOR, "#FFFFFF");
        LinearLayout background = (LinearLayout) view.findViewById(R.id.background);

        // Set the background color from the argument value
        try {
            // A colour given without a hash, such as "FF8800", becomes "#FF8800" so that
            // Color.parseColor accepts it.
            if(!backgroundColor.startsWith("#")) {
                backgroundColor = "#" + backgroundColor;
            }

            background.setBackgroundColor(Color.parseColor(backgroundColor));
        }catch (Exception e) {
            e.printStackTrace();
        }

        TouchImageView imageView = (TouchImageView) view.findViewById(R.id.image);

        // Matching ignores case. Any value other than these three leaves the scale type set by the
        // layout.
        if(scaleType.equalsIgnoreCase("fitXY")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }else if (scaleType.equalsIgnoreCase("centerCrop")) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else if (scaleType.equalsIgnoreCase("fitCenter")) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        imageView.setZoomEnabled(isZoomEnabled);

        // Set the resource image
        int id = getResources().getIdentifier(resourceName, "drawable", getActivity().getPackageName());

        if(id != 0) {
            imageView.setImageResource(id);
        }

        imageView.setScrollPosition(imageView.getTop(), 0);
    }

}
