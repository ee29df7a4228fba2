/*
 * Shows a sponsor banner image: a copy cached in app storage is shown at once, then a background
 * task fetches the current image from the server and replaces it. The download address is the
 * files URL plus the active app id, or the master app id when the active id is -999. The
 * background task writes each good download to the same local file that onViewCreated reads. It
 * deletes that file when the download fails while a network is present. Tapping the image opens
 * the sponsor web page, but only when one is configured.
 */
package com.bridania.master.fragmentmods;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.FileUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

import app.broadcast.TextHelper;

import java.io.InputStream;

public class SponsorImageFragment extends Fragment {

    public FestImageView mSponsorImageView;

    public SponsorImageFragment() {

    }

    /**
     * The name serves as the local file stem and as the last segment of the remote URL.
     */
    public String getImageDirectory() {
        return "sponsor_image";
    }

    public String getImageFilePath() {
        return getImageDirectory() + ".png";
    }

    /**
     * The result is used twice: onViewCreated tests it for emptiness before reading the cache, and
     * getImageUpdateUrl builds the download address from it.
     */
    public String getBaseUrl() {
        if (PreferencesFactory.getGlobalPreferences().getActiveAppId() == -999) {
            // No active app, use the master app's files.
            return TextHelper.newBuilder(FileFetcher.getFilesUrl()).append(PreferencesFactory.getGlobalPreferences().getMasterAppId()).toString();
        }

        return TextHelper.newBuilder(FileFetcher.getFilesUrl()).append(PreferencesFactory.getGlobalPreferences().getActiveAppId()).toString();
    }

    /**
     * For example, with a files URL ending in "/files/" and app id 12, the result is that prefix
     * followed by "12/sponsor_image.png".
     */
    public String getImageUpdateUrl() {
        return getBaseUrl() + "/" + getImageDirectory() + ".png";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sponsor_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSponsorImageView = (FestImageView) view.findViewById(R.id.sponsor_fragment_image);

        // The cached image shows at once, before the network refresh below finishes; if no file
        // exists yet, the bitmap is null and the view keeps its layout content.
        if (!TextUtils.isEmpty(getBaseUrl())) {
            Bitmap bitmap = FileUtils.readBitmapFromFile(getActivity(), getImageFilePath());

            if (bitmap != null) {
                mSponsorImageView.setImageBitmap(bitmap);
            }
        }

        final String sponsorWebPage = PreferencesFactory.getActiveAppPreferences().getSponsorWebUrl();

        // The click listener is attached only when a URL exists, so without one the image is not
        // clickable at all.
        if (sponsorWebPage != null && !sponsorWebPage.equals("")) {
            mSponsorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An analytics click event tagged with the home-sponsor category is logged
                    // before the web page opens.
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_home_sponsor));
                    AnalyticsManagerVersion4.trackEvent(getContext(), getString(R.string.analytics_event_click), bundle);
                    startActivity(WebActivity.createIntent(getActivity(), sponsorWebPage, ""));
                }
            });
        }

        // The task runs after the cached image is shown, so a successful download simply
        // overwrites it on screen.
        Utils.executeSafely(new SponsorImageUpdateTask(getImageUpdateUrl(), getImageFilePath(), mSponsorImageView));
    }

    /**
     * Downloads the image off the main thread, stores it locally, and then updates the view on the
     * UI thread.
     */
    public class SponsorImageUpdateTask extends AsyncTask<Object, Object, Bitmap> {

        public String imageUrl;
        public String filePath;
        public ImageView imageView;
        public Context context;

        public SponsorImageUpdateTask(String imageUrl, String filePath, ImageView imageView) {
            this.imageUrl = imageUrl;
            this.filePath = filePath;
            this.imageView = imageView;
            // The context is taken from the view at construction time, so the background work
            // never has to query the fragment for its activity.
            context = imageView.getContext();
        }

        /**
         * Returns null for a null or empty URL. The stream is closed in finally, so it is released
         * even if decoding throws.
         */
        public Bitmap downloadImage(String url) {

            if ((url != null) && !url.equalsIgnoreCase("")) {

                InputStream is = Utils.download(url);

                try {
                    return Utils.decodeStream(is);

                } finally {
                    Utils.closeStream(is);
                }
            }

            return null;
        }

        @Override
        public Bitmap doInBackground(Object... params) {

            Bitmap image = this.downloadImage(this.imageUrl);

            // A good download overwrites the cached file, so the next onViewCreated shows it.
            if (image != null) {
                FileUtils.writeBitmapToFile(context, filePath, image);
            }else if (Utils.hasNetwork(context)) {
                // Failed to download the image even with a valid
                // network connection. Delete the local image.
                FileUtils.deleteFile(ContextHelper.getApplicationContext().getFilesDir()
                        + "/" + getImageFilePath());
            }

            // Runs on the UI thread; a null result leaves the cached image (or empty view) in
            // place.
            return image;
        }

        @Override
        public void onPostExecute(Bitmap result) {

            super.onPostExecute(result);

            if (result != null) {
                this.imageView.setImageBitmap(result);
            }
        }
    }

}
