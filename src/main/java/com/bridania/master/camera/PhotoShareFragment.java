/*
 * Shows a saved image in a square view as wide as the screen and sends the share and cancel
 * buttons to the host Activity's Callback. newInstance stores the image URI, onViewCreated reads
 * it back, displays it and registers the two buttons, and onClick maps each button to a Callback
 * method.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleChecker;

public class PhotoShareFragment extends BaseFragment{

    /**
     * Key for the image URI, assigned in the static block and read back with getExtraOrThrow in
     * onViewCreated.
     */
    public static final String ARG_IAMGE_URI;

    static {
        ARG_IAMGE_URI = "image_uri";
    }


    public ImageView imageView;
    public Uri imageUri;
    public Callback callback;

    public static PhotoShareFragment newInstance(Uri imageUri){
        PhotoShareFragment photoShareFragment = new PhotoShareFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_IAMGE_URI, imageUri);
        photoShareFragment.setArguments(bundle);

        return photoShareFragment;
    }

    public interface Callback{
        void onComplete();
        void shareImage();
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // onClick calls this reference directly, so the host Activity has to implement Callback.
        callback = castActivity(Callback.class);
    }

    /**
     * Share asks the host to share the image, and cancel ends the flow. Any other id is passed to
     * BaseFragment.
     */
    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.filter_share) {
            callback.shareImage();
        } else if (id == R.id.filter_cancel) {
            callback.onComplete();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.filter_share_fragment, container, false);


        return v;
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState){
        super.onViewCreated(root, savedInstanceState);


        // The listener fires only after layout, and by then imageView has been assigned below. It
        // removes itself first, so the resize happens only once.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Make the image square, as wide as the screen
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenWidth = size.x;

                ViewGroup.LayoutParams imageRegulatorLayoutParams = imageView.getLayoutParams();
                imageRegulatorLayoutParams.width = screenWidth;
                imageRegulatorLayoutParams.height = screenWidth;
                imageView.setLayoutParams(imageRegulatorLayoutParams);


            }
        });

        imageUri = BundleChecker.getExtraOrThrow(ARG_IAMGE_URI, Uri.class, getArguments());

        imageView = (ImageView) root.findViewById(R.id.image);
        imageView.setImageURI(imageUri);

        // Routes clicks on both buttons to onClick.
        registerForClickListener(new int[]{R.id.filter_share, R.id.filter_cancel});
    }
}
