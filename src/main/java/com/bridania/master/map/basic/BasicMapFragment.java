/*
 * Shows one map image, looked up by the id in the fragment arguments, in a zoomable view.
 * newInstance stores the id. onViewCreated fetches the map model and shows an empty state if the
 * model cannot be loaded or has no image URL. Otherwise it tints the background and starts an
 * asynchronous image load, whose callbacks switch between the progress bar, the image and the
 * empty state. The map's display name is kept in a static field that onResume reports to
 * analytics, so it is shared by every instance of the fragment.
 */
package com.bridania.master.map.basic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.model.Map;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.view.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.broadcast.TextHelper;

public class BasicMapFragment extends Fragment {

    public static final String MAP_ID = "map_id";

    /**
     * Static, so it holds the name from the last map whose view was created by any instance; it
     * stays unchanged when onViewCreated returns early.
     */
    public static String mapName;

    public BasicMapFragment() {

    }

    /**
     * Use this factory instead of the constructor: the id goes into the argument bundle, and
     * onViewCreated reads it back under MAP_ID.
     */
    public static BasicMapFragment newInstance(long mapId) {
        BasicMapFragment basicMapFragment = new BasicMapFragment();
        Bundle args = new Bundle();
        args.putLong(MAP_ID, mapId);
        basicMapFragment.setArguments(args);
        return basicMapFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_basic_activity, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = this.getActivity();
        // On first creation this runs after onViewCreated, so mapName already holds this map's
        // name when the screen view is reported.
        AnalyticsManagerVersion4.trackScreenView(activity, getString(R.string.analytics_screen_map), mapName);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Map map;
        final View nothingHere = view.findViewById(R.id.map_basic_empty);

        final LinearLayout progressBar = (LinearLayout) view.findViewById(R.id.map_loading);

        // The arguments come from newInstance; an absent key reads as 0.
        long mapId = getArguments().getLong(MAP_ID);
        try {
            Model model = ModelCore.getCore().requestModel(Model.ModelType.MAP, mapId);
            map = (Map) model;
        } catch (Exception e) {
            e.printStackTrace();
            nothingHere.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // Without an image URL nothing can be loaded, so only the empty view is shown.
        if(map.getAssetUrl() == null){
            nothingHere.setVisibility(View.VISIBLE);
            return;
        } else {
            nothingHere.setVisibility(View.GONE);
        }

        //Configure zoom
        final TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.map_image);
        touchImageView.setMaxZoom(20f);


        // onPrepareLoad hides the image and shows progress; then either onBitmapLoaded or
        // onBitmapFailed hides progress and shows the image or the empty view.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                progressBar.setVisibility(View.GONE);
                touchImageView.setVisibility(View.VISIBLE);
                // Clearing the drawable first drops any previous image before the new bitmap is
                // set.
                touchImageView.setImageDrawable(null);
                touchImageView.invalidateDrawable(touchImageView.getDrawable());
                touchImageView.setImageBitmap(bitmap);

                // Restricted maps are fixed in place: zoom is off and the image is centre-cropped
                // from the top-left scroll position.
                touchImageView.setZoomEnabled(!map.isRestricted());

                if (map.isRestricted()) {
                    touchImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    touchImageView.setScrollPosition(0f, 0f);
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);

                // no map image:
                nothingHere.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                touchImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }
        };
        // Picasso holds its target weakly, so tagging the view keeps this anonymous target
        // reachable until the load finishes.
        touchImageView.setTag(target);
        LinearLayout mapBackground = view.findViewById(R.id.map_background);

        // The stored colour is prefixed with '#' before parsing, so "1E90FF" becomes "#1E90FF".
        if(map.getMapBackgroundColor() != null) {
            mapBackground.setBackgroundColor(Color.parseColor(TextHelper.newBuilder("#")
                    .append(map.getMapBackgroundColor())
                    .toString()));
        }

        Picasso.get().load(map.getAssetUrl()).into(target);

        // Set once the load has been started, without waiting for it to finish.
        mapName = map.getDisplayName();
    }
}
