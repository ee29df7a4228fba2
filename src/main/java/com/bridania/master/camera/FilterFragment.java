/*
 * Shows a photo, lets the user pick a filter from a horizontal list, lays the filter's overlay
 * image over the photo, and saves the result to the MediaStore. The arguments set by newInstance
 * are read in onViewCreated, which starts FilterListTask to fill the list and, for a
 * "CroppedImage" source, ImageLoadTask to decode the photo into sourceBitmap. FilterApplyTask
 * builds the filtered bitmap from sourceBitmap and puts it in imageView. onClickSave saves
 * whatever imageView currently shows. Results go to the host Activity through Callback, which
 * onAttach takes from the Activity.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.Utils;

import app.camera.filter.FilterItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FilterFragment extends BaseFragment{
    public static final String TAG = FilterFragment.class.getSimpleName();


    /**
     * Argument keys. onViewCreated requires source and data and defaults auto-save to false; the
     * two width keys are only written by the longer newInstance.
     */
    public static final String ARG_SOURCE = "Source";
    public static final String ARG_DATA = "Data";
    public static final String ARG_SCREEN_WIDTH = "ScreenWidth";
    public static final String ARG_REGULATOR_WIDTH = "RegulatorWidth";
    public static final String ARG_AUTO_SAVE = "AutoSave";

    /**
     * Starts one full parent height above its final place (-1.0 relative to the parent) and slides
     * down to its own position over one second. The instance is static, so every FilterFragment
     * shares it.
     */
    public static final Animation slideInAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
            TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
    static {
        slideInAnimation.setDuration(1000L);
    }


    public RecyclerView recyclerView;
    public ImageView imageView;
    /**
     * Cleared by FilterApplyTask when it finishes or is cancelled, including a back press on its
     * progress dialog.
     */
    public boolean processing;
    public boolean autoSave;
    /**
     * Null until ImageLoadTask delivers the decoded 1024x1024 photo. FilterApplyTask reads it as
     * the base for every filter.
     */
    public Bitmap sourceBitmap;
    public Callback callback;
    /**
     * Sent as the filter parameter of the save analytics event.
     */
    public String filterName = "No Filter";




    /**
     * Downloader to fetch asset files.
     */
    public Downloader downloader;


    /**
     * The resultant image, added to the MediaStore on the first save.
     */
    public Uri resultUri;




    /**
     * Only builds the arguments bundle. The view is wired later in onViewCreated, which is where
     * these values are read.
     */
    public static FilterFragment newInstance(String imageSource, Uri data, boolean autoSave){
        FilterFragment fragment = new FilterFragment();


        Bundle bundle = new Bundle();
        bundle.putString(ARG_SOURCE, imageSource);
        bundle.putParcelable(ARG_DATA, data);
        bundle.putBoolean(ARG_AUTO_SAVE, autoSave);
        fragment.setArguments(bundle);


        return fragment;
    }

    /**
     * Reuses the three-argument bundle and adds the two widths to it, so one bundle carries all
     * five values.
     */
    public static FilterFragment newInstance(String imageSource, Uri data, boolean autoSave, int screenWidth, int regulatorWidth){
        FilterFragment fragment = newInstance(imageSource, data, autoSave);
        Bundle bundle = fragment.getArguments();
        bundle.putInt(ARG_SCREEN_WIDTH, screenWidth);
        bundle.putInt(ARG_REGULATOR_WIDTH, regulatorWidth);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Callback interface implemented by the hosting Activity.
     */
    public interface Callback {
        /**
         * When the filter fragment is complete
         */
        public void onComplete();


        /**
         * Invoked when the image is "saved" to MediaStore.
         */
        public void onImageSaved(Uri uri);

    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // onClickSave and ImageLoadTask call this reference directly, so the host Activity has to
        // implement Callback.
        callback = castActivity(Callback.class);
    }


    /**
     * Logs a save event with the camera category and the current filterName. Only the first call
     * writes to the MediaStore; later calls report the cached resultUri, even if a different
     * filter has been applied since.
     */
    public void onClickSave(){

        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.analytics_param_key_category),
                getString(R.string.analytics_param_value_camera));
        bundle.putString(getString(R.string.analytics_param_key_filter), filterName);

        String value = getString(R.string.analytics_event_savephoto);
        AnalyticsManagerVersion4.trackEvent(getContext(), value, bundle);

        if ( resultUri == null ){
            // The cast holds because the image is always set through setImageBitmap, which wraps
            // the bitmap in a BitmapDrawable. The 100 passed on is the save quality.
            BitmapDrawable faceDrawable = (BitmapDrawable) imageView.getDrawable();
            String uriString = Utils.addToMediaStore(getActivity(), faceDrawable.getBitmap(), 100);
            resultUri = Uri.parse(uriString);
        }

        callback.onImageSaved(resultUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu would not run, and the save item
        // would never appear.
        this.setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_photo_menu, menu);
        final MenuItem saveItem = menu.findItem(R.id.menu_save_photo);
        // A custom action view does not send its clicks to onOptionsItemSelected by itself, so the
        // listener below forwards them to keep one save path.
        final TextView actionView = (TextView) MenuItemCompat.getActionView(saveItem);
        actionView.setText(saveItem.getTitle());
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(saveItem);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.filter_fragment, container, false);


        return v;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.menu_save_photo) {
            onClickSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState){
        super.onViewCreated(root, savedInstanceState);

        // These extras come from the bundle built by newInstance.
        final String sourceString = BundleChecker.getExtraOrThrow(ARG_SOURCE, String.class, getArguments());
        final Uri data = BundleChecker.getExtraOrThrow(ARG_DATA, Uri.class, getArguments());
        autoSave = BundleChecker.getExtra(ARG_AUTO_SAVE, Boolean.FALSE, getArguments());

        imageView = (ImageView) root.findViewById(R.id.image);
        // Kept hidden until ImageLoadTask either reveals it with the slide animation or, in
        // auto-save mode, saves it without ever showing it.
        imageView.setVisibility(View.INVISIBLE);
        sourceBitmap = null;



        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.filter_twoWayView);
        recyclerView.setLayoutManager(layoutManager);
        // The filter list loads whatever the source, in parallel with the photo.
        Utils.executeSafely(new FilterListTask());

        // Only this exact source string loads the photo. Any other value leaves sourceBitmap null
        // and the image hidden.
        if ("CroppedImage".equals(sourceString)) {
            Utils.executeSafely(new ImageLoadTask(), new Uri[]{data});
        }

        downloader = new Downloader(getActivity(), null, null);



        // Runs once after the first layout, when the display and the view's layout params are
        // ready. The listener removes itself first. That call needs API 16, which is why the
        // method is annotated with TargetApi.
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

                // Width and height are both set to the screen width, so on a 1080-pixel-wide
                // display the image is 1080x1080.
                ViewGroup.LayoutParams imageRegulatorLayoutParams = imageView.getLayoutParams();
                imageRegulatorLayoutParams.width = screenWidth;
                imageRegulatorLayoutParams.height = screenWidth;
                imageView.setLayoutParams(imageRegulatorLayoutParams);


            }
        });

    }


    /**
     * The task that applies the current {@link Filter} to the image.
     *
     */
    public class FilterApplyTask extends AsyncTask<Object, Void, Bitmap> {
        /**
         * Set to null by onPreExecute when the device is offline and an overlay is not cached; the
         * later steps then skip all work.
         */
        public Filter filter;
        public ProgressDialog progressDialog;
        public FilterApplyTask(Filter filter) {
            super();
            this.filter = filter;
            // A back press clears processing and cancels this task, with interruption, before the
            // dialog closes.
            progressDialog = new ProgressDialog(getActivity()) {
                @Override
                public void onBackPressed() {
                    getOuterFragment().processing = false;
                    FilterApplyTask.this.cancel(true);
                    super.onBackPressed();
                };
            };
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getString(R.string.camera_filtering));


        }

        @Override
        protected Bitmap doInBackground(final Object... params) {

            // Stays null when the filter is null, the task is cancelled, a filter other than
            // "No Filter" has no overlay, or the overlay cannot be loaded; onPostExecute then
            // clears the image.
            Bitmap result = null;

            if (filter != null) {

                // Cancellation is checked only here, before the work starts. After this point the
                // download and compositing run to the end.
                if(isCancelled()){
                    processing = false;
                } else if (filter.isNullFilter()) {
                    // "No Filter" shows the photo as it is.
                    return sourceBitmap;
                } else {
                    // Only the first overlay URL is used. With an empty or null list nothing is
                    // drawn and result stays null.
                    final List<String> overlayPaths = filter.getOverlayImageUrls();
                    if (overlayPaths != null && overlayPaths.size() > 0) {
                        String overlayUrl = overlayPaths.get(0);



                        // The overlay is fetched at the photo's size, so drawing it at 0,0 covers
                        // the photo exactly; with ImageLoadTask's output that is 1024x1024.
                        int width = sourceBitmap.getWidth();
                        int height = sourceBitmap.getHeight();

                        Bitmap overlayBitmap = null;
                        try {
                            if(overlayUrl != null && overlayUrl.length() != 0){
                                if (downloader != null) {
                                    File file = downloader.downloadBlockScaleImage(overlayUrl, width, height);
                                    String pathString = file.getAbsolutePath();
                                    if (pathString != null) {
                                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                                        // ARGB_8888 keeps the overlay's alpha channel, so its
                                        // transparent areas let the photo show through.
                                        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                        overlayBitmap = BitmapFactory.decodeFile(pathString, bitmapOptions);
                                        String loadedMessage = "Loaded bitmap mask " + overlayBitmap.getWidth() + "x"
                                                + overlayBitmap.getHeight() + " - " + overlayBitmap.getConfig();

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            overlayBitmap = null;
                        }

                        if (overlayBitmap == null) {
                            return result;
                        }

                        // The composite goes into a new bitmap and sourceBitmap is left untouched,
                        // so each filter starts again from the plain photo rather than stacking on
                        // the last one.
                        Bitmap image = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(image);
                        canvas.drawBitmap(sourceBitmap, 0, 0, null);
                        canvas.drawBitmap(overlayBitmap, 0, 0, null);

                        return image;
                    }
                }


            }

            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null Activity means the fragment has been detached, so nothing here touches views
            // or shows dialogs.
            if(getActivity() == null){
                return;
            }
            if(isCancelled()){
                processing = false;
            } else {
                processing = false;
                // A null filter means onPreExecute already handled the offline case, so the image
                // and dialogs are left alone.
                if(filter != null){
                    // A null result clears the image before the failure dialog appears.
                    imageView.setImageBitmap(result);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if(result == null){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.camera_no_connection)
                                .setMessage(R.string.camera_filter_fail)
                                .setNeutralButton(R.string.camera_ok, null);
                        builder.show();
                    }
                }
            }
        }

        /**
         * Offline, every overlay URL has to be cached. For example, with two URLs where only the
         * first is cached, the second sets error, the user gets a dialog and a toast, and filter
         * becomes null. Online, no check is done.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(this.isCancelled()){
                processing = false;
            } else {
                boolean error = false;
                if(!Utils.hasNetwork(getActivity())){
                    Downloader downloader = FilterFragment.this.downloader;
                    final List<String> urls = filter.getOverlayImageUrls();
                    for(String url : urls){
                        if(!downloader.isCached(url)){
                            error = true;
                            break;
                        }
                    }
                    if(error){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.camera_no_network_text)
                                .setMessage(R.string.camera_no_network_title)
                                .setNeutralButton(R.string.camera_ok, null);
                        builder.show();
                        filter = null;
                        Toast toast = Toast.makeText(getActivity(), R.string.camera_no_image, Toast.LENGTH_LONG);
                        toast.show();
                    }

                }
                // The progress dialog appears only when work will actually proceed.
                if(filter != null){
                    progressDialog.show();
                }
            }
        }

        final FilterFragment getOuterFragment(){
            return FilterFragment.this;
        }
    }

    /**
     * Loads the full filter list off the main thread, then gives the list an adapter and a click
     * listener. The listener receives this task and the same list.
     */
    public class FilterListTask extends AsyncTask<Object, Void, Object> {
        /**
         * Gives holders of the task a direct reference to the enclosing fragment.
         */
        public final FilterFragment fragment = FilterFragment.this;

        @Override
        protected Object doInBackground(Object... params) {
            List<Filter> allFilters = Filter.getAllFilters(getActivity());
            return allFilters;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            final List<Filter> filters = (List<Filter>) result;
            FilterAdapter adapter = new FilterAdapter(getContext(), (List<Filter>) result);
            recyclerView.setAdapter(adapter);


            FilterItemClickListener itemClickListener = new FilterItemClickListener(this, filters);
            adapter.setOnItemClickListener(itemClickListener);
        }

    }

    /**
     * Its progress dialog cannot be dismissed, so the user waits until the decode finishes.
     */
    public class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {

        public final ProgressDialog progressDialog;
        public ImageLoadTask() {
            super();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.camera_processing));
        }

        @Override
        protected Bitmap doInBackground(final Uri... params) {
            Bitmap bm = null;
            try {
                // A stream that decodes to null is turned into an IOException. The catch then
                // returns null.
                bm = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(params[0]), null, null);


                if(bm != null){
                    final int w = bm.getWidth();
                    final int h = bm.getHeight();
                } else {
                    throw new IOException("Failed to load bitmap: " + params[0]);
                }
                // Scales to a fixed 1024x1024 whatever the aspect ratio, so a 3000x2000 photo is
                // squeezed to 1024x1024. This matches the square view.
                final int max = 1024;
                bm = Bitmap.createScaledBitmap(bm, max, max, false);

            } catch (IOException exception) {
                exception.printStackTrace();
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                sourceBitmap = result;
                imageView.setImageBitmap(result);
            }

            progressDialog.dismiss();

            // A failed load ends the flow through onComplete. On success, auto-save saves straight
            // away and the image stays hidden; otherwise the image is revealed with the slide-in
            // animation.
            if(result == null){
                callback.onComplete();
            } else {
                if(autoSave){
                    onClickSave();
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.startAnimation(slideInAnimation);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
    }
}
