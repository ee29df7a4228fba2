package com.bridania.master.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.bridania.master.R;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Partners;
import com.bridania.master.model.Sponsors;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.NewsAndSocialTabActivity;
import com.bridania.master.web.WebActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;

/**
 * Helpers shared by most screens: id lists, time and date text, network and streams, device
 * state, bitmaps, presence settings, model loading by id, and the extras a launch intent may carry.
 */
public class Utils {

    // region [Id lists]
    // ==============================================================================================

    /**
     * Joins ids with commas and no spaces, the form the SQL "IN (...)" lists take: [1, 2, 3] gives
     * "1,2,3". A null or empty list gives "".
     */
    public static String convertLongArrayListToString(List<Long> ids) {
        // Null entries are skipped rather than written as "null", so [1, null, 3] gives "1,3".
        if (ids == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            if (id == null) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(id.longValue());
        }
        return builder.toString();
    }

    /**
     * Gives the same text as the list form: {4, 5} gives "4,5", and an empty array gives "".
     */
    public static String convertLongArrayToString(long[] ids) {
        if (ids == null) {
            return "";
        }
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            list.add(id);
        }
        return convertLongArrayListToString(list);
    }

    /**
     * Reads comma separated ids, spaces allowed ("1, 2,3"); parts that are not numbers are
     * skipped. A null or blank string gives an empty list. The list is the caller's to change.
     */
    public static ArrayList<Long> convertStringToLongArrayList(String ids) {
        ArrayList<Long> list = new ArrayList<>();
        if (ids == null) {
            return list;
        }
        // Empty parts are dropped by the trim check, so "1,,2," gives [1, 2].
        for (String part : ids.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            try {
                // Words and values beyond the long range fail to parse and are skipped, so "12a,3"
                // gives [3].
                list.add(Long.parseLong(trimmed));
            } catch (NumberFormatException e) {
                // not an id
            }
        }
        return list;
    }

    public static long[] convertStringToLongArray(String ids) {
        List<Long> list = convertStringToLongArrayList(ids);
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Column 0 of every row as a long; the cursor is closed.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        return ModelQueries.convertCursorToIds(cursor);
    }

    /**
     * ["a", "b"] gives "a, b".
     */
    public static String listToCommaSeparatedStringWithSpace(List<String> items) {
        // A null item in the list shows as "null".
        return items == null ? "" : TextUtils.join(", ", items);
    }

    /**
     * The news feeds that hold push notifications, joined for an SQL IN list.
     */
    public static String getNotificationFeedIdsString() {
        return convertLongArrayListToString(ModelQueries.getNotificationFeeds());
    }

    // endregion

    // region [Time and date text]
    // ==============================================================================================

    /*
     * Event times are seconds shifted so that, shown in the server time zone, they read as the
     * festival's local wall clock (see TimeUtils); news, review and weather times are plain epoch
     * seconds shown in the device's zone.
     */

    public static String formatEventTime(long seconds, String pattern) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The device
        // locale sets the month names, day names and the AM/PM text.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeUtils.SERVER_TIMEZONE);
        return format.format(new Date(seconds * 1000L));
    }

    public static String formatLocalTime(long seconds, String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        // Uses the device's zone at the moment of the call.
        format.setTimeZone(TimeZone.getDefault());
        return format.format(new Date(seconds * 1000L));
    }

    /** 24-hour clock, "21:05". */
    public static String getHhMm(long seconds) {
        return formatEventTime(seconds, "HH:mm");
    }

    /** 12-hour clock, "9:05 PM". */
    public static String getHhMmXM(long seconds) {
        return formatEventTime(seconds, "h:mm a");
    }

    /** "9:05PM". */
    public static String getHhMmXMNoSpace(long seconds) {
        return formatEventTime(seconds, "h:mma");
    }

    /** "9:05 PM Mar 24". */
    public static String getHhMmXMMMdd(long seconds) {
        return formatEventTime(seconds, "h:mm a MMM dd");
    }

    /** Hour only, 12-hour clock: "9 PM". */
    public static String getHhXM(long seconds) {
        return formatEventTime(seconds, "h a");
    }

    /** Hour only, 24-hour clock: "21". */
    public static String getHH(long seconds) {
        return formatEventTime(seconds, "HH");
    }

    /** "Sat". */
    public static String getAbbrDayOfWeek(long seconds) {
        return formatEventTime(seconds, "EEE");
    }

    /** "Saturday". */
    public static String getDayOfWeek(long seconds) {
        return formatEventTime(seconds, "EEEE");
    }

    /** "Mar 24". */
    public static String getDateFormat(long seconds) {
        // Uses "d", not "dd", so day 4 reads "Mar 4", while getHhMmXMMMdd pads to "Mar 04".
        return formatEventTime(seconds, "MMM d");
    }

    public static String getDateFormat(long seconds, String pattern) {
        return formatEventTime(seconds, pattern);
    }

    /**
     * Time left until the given festival time, e.g. "2h 05m", "12m 30s" or "1d 3h"; null once
     * that time has come.
     */
    public static String getPreciseTimeUntil(long seconds) {
        // Both values are festival time, so their difference is a plain span of seconds.
        long left = seconds - TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (left <= 0) {
            return null;
        }
        // For example, 97500 s left is 1 day and 3 h, giving "1d 3h". Once a day remains, minutes
        // and seconds are dropped.
        long days = left / 86400;
        long hours = (left % 86400) / 3600;
        long minutes = (left % 3600) / 60;
        long secs = left % 60;
        if (days > 0) {
            return String.format(Locale.getDefault(), "%dd %dh", days, hours);
        } else if (hours > 0) {
            // For example, 7500 s gives "2h 05m".
            return String.format(Locale.getDefault(), "%dh %02dm", hours, minutes);
        }
        // Under an hour, 750 s gives "12m 30s" and 59 s gives "0m 59s".
        return String.format(Locale.getDefault(), "%dm %02ds", minutes, secs);
    }

    /** "Saturday, March 24". */
    public static String getNewsDate(long seconds) {
        return formatLocalTime(seconds, "EEEE, MMMM d", Locale.getDefault());
    }

    /** "Mar 24, 2015". */
    public static String getNewsArticleDate(long seconds) {
        return formatLocalTime(seconds, "MMM d, yyyy", Locale.getDefault());
    }

    /** "March 24, 2015 9:05 PM". */
    public static String getNewsDetailDate(long seconds) {
        return formatLocalTime(seconds, "MMMM d, yyyy h:mm a", Locale.getDefault());
    }

    /** "Mar 24, 9:05 PM". */
    public static String getNewsNotificationDate(long seconds) {
        return formatLocalTime(seconds, "MMM d, h:mm a", Locale.getDefault());
    }

    /** "Mar 24, 2015". */
    public static String getReviewTime(long seconds) {
        return formatLocalTime(seconds, "MMM d, yyyy", Locale.getDefault());
    }

    /** "Saturday", in the language of the app's resources. */
    public static String getDayOfWeekWeather(long seconds, Context context) {
        // Uses the resources' locale, which can differ from Locale.getDefault().
        return formatLocalTime(seconds, "EEEE", context.getResources().getConfiguration().locale);
    }

    /** "Mar 24". */
    public static String getReviewDateWeather(long seconds, Context context) {
        return formatLocalTime(seconds, "MMM d", context.getResources().getConfiguration().locale);
    }

    /**
     * Whole years since the birth date (month 1-12); the year counts once the birthday has
     * passed this year.
     */
    public static int calculateAge(int month, int day, int year) {
        // Uses the device's clock and zone.
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        // For example, with a year difference of 25, the age is 24 until the birth month and day
        // are reached, and 25 from that day on.
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    // endregion

    // region [Network and streams]
    // ==============================================================================================

    public static boolean hasNetwork(Context context) {
        // A null context gives false instead of throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // The network must be connected, not just present, so one that is still connecting counts
        // as none.
        return info != null && info.isConnected();
    }

    public static void showNoNetworkDialog(Context context) {
        // Needs an activity context, because an AlertDialog cannot show on the application
        // context.
        new AlertDialog.Builder(context)
                .setTitle(R.string.no_network_title)
                .setMessage(R.string.no_network_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The body of a successful GET, or null; see Downloader.download.
     */
    public static InputStream download(String url) {
        return Downloader.download(url);
    }

    /**
     * Reads the whole stream as UTF-8 text; the stream is left open.
     */
    public static String streamToString(InputStream stream) throws IOException {
        // Decodes as UTF-8 whatever charset the server named. The whole body is held in memory.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            // already unusable
        }
    }

    public static void close(Closeable stream) {
        closeStream(stream);
    }

    /**
     * Timeouts of the Apache HTTP clients: 15 s to connect and 30 s between reads.
     */
    public static HttpParams getHttpConnectionParams() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, Downloader.CONNECT_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, Downloader.READ_TIMEOUT_MS);
        return params;
    }

    /**
     * The response body as text, unzipped when the server sent it gzip-encoded; "" with no body.
     */
    public static String interpretServerResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return "";
        }
        InputStream stream = entity.getContent();
        try {
            // Only a gzip Content-Encoding is unwrapped; any other encoding is returned as sent.
            if (entity.getContentEncoding() != null && "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
                stream = new GZIPInputStream(stream);
            }
            return streamToString(stream);
        } finally {
            // Closes the gzip wrapper when there is one, which also closes the entity's stream.
            closeStream(stream);
        }
    }

    /**
     * Writes the text to a private file of the app (Context.openFileOutput).
     */
    public static boolean saveToCacheFile(Context context, String fileName, String data) {
        OutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file of the same name.
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // data must not be null, since only IOException is turned into false.
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStream(out);
        }
    }

    /**
     * The text of a file written by saveToCacheFile, or null when it cannot be read.
     */
    public static String getStringFromCacheFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.openFileInput(fileName);
            return streamToString(in);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException and also gives null.
            return null;
        } finally {
            closeStream(in);
        }
    }

    /**
     * Runs the task on the shared thread pool, so tasks started together run side by side. A
     * task the pool refuses, or one already started, is reported and dropped.
     */
    @SafeVarargs
    public static <P> void executeSafely(AsyncTask<P, ?, ?> task, P... params) {
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } catch (RejectedExecutionException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region [Device and other apps]
    // ==============================================================================================

    public static boolean hasBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on devices without Bluetooth.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Only checks that the package exists. From Android 11, a package not visible to this
            // app also counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app, or its store page when it is not installed.
     */
    public static void launchExternalApp(Context context, String packageName) {
        // A missing package and one with no launcher screen both give null, and both lead to the
        // store page.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        }
        // NEW_TASK lets a non-activity context start the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Searches the music store for the song.
     */
    public static void searchOnPlay(Context context, String artist, String song) {
        // The result is trimmed, so with no song, artist "Artist" gives "Artist".
        String query = TextUtils.join(" ", new String[]{artist == null ? "" : artist, song == null ? "" : song}).trim();
        // appendQueryParameter encodes the query, so spaces and "&" in names are escaped.
        Uri uri = Uri.parse("https://play.google.com/store/search").buildUpon()
                .appendQueryParameter("q", query)
                .appendQueryParameter("c", "music")
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True while one of the app's screens is started (visible).
     */
    public static boolean isAppInForeground(Context context) {
        // Covers all of the process's screens together. The stop is reported a short moment after
        // the last screen stops, so switching screens does not count as background.
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * True on devices the system marks as low on memory; bitmaps are then made smaller.
     */
    public static boolean isResourceStarved() {
        Context context = ContextHelper.getApplicationContext();
        ActivityManager manager = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns false until ContextHelper is set.
        return manager != null && manager.isLowRamDevice();
    }

    // endregion

    // region [Bitmaps]
    // ==============================================================================================

    public static Bitmap.Config getBitmapConfigBasedOnResourceStarvedMode() {
        // RGB_565 takes 2 bytes per pixel and has no alpha channel; ARGB_8888 takes 4 bytes.
        return isResourceStarved() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    /**
     * Half-size RGB_565 decoding on low-memory devices, full-size ARGB_8888 otherwise.
     */
    public static BitmapFactory.Options getBitmapOptionsBasedOnResourceStarvedMode() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = getBitmapConfigBasedOnResourceStarvedMode();
        // A sample size of 2 halves each side, leaving a quarter of the pixels, so 1000x800
        // decodes as 500x400.
        options.inSampleSize = isResourceStarved() ? 2 : 1;
        return options;
    }

    /**
     * Null for a null stream or data that is not an image.
     */
    public static Bitmap decodeStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        // The stream is not closed here.
        return BitmapFactory.decodeStream(stream, null, getBitmapOptionsBasedOnResourceStarvedMode());
    }

    /**
     * Saves the bitmap as a JPEG in the shared pictures collection and returns its content Uri as
     * text. Where the device has no media store, the JPEG goes to the app's pictures folder and
     * its file Uri is returned; null when it cannot be saved at all.
     */
    public static String addToMediaStore(Context context, Bitmap bitmap, int quality) {
        String uri = insertIntoMediaStore(context, bitmap, quality);
        return uri != null ? uri : saveToPicturesFolder(context, bitmap, quality);
    }

    public static String saveToPicturesFolder(Context context, Bitmap bitmap, int quality) {
        // The external app folder is null when shared storage is unavailable, and the internal
        // files folder is used instead. Neither needs a storage permission.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        folder.mkdirs();
        // The name uses the time in milliseconds, so two saves in the same millisecond write the
        // same file.
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? Uri.fromFile(file).toString() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStream(out);
        }
    }

    public static String insertIntoMediaStore(Context context, Bitmap bitmap, int quality) {
        ContentValues values = new ContentValues();
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED takes seconds, hence the division by 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        Uri uri = null;
        OutputStream out = null;
        try {
            // Any exception from the resolver, not just IOException, gives null, which leads
            // addToMediaStore to the folder fallback.
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = context.getContentResolver().openOutputStream(uri);
            // quality runs from 0 to 100, as Bitmap.compress takes it.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                return null;
            }
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            closeStream(out);
        }
    }

    // endregion

    // region [Colours, sizes and titles]
    // ==============================================================================================

    /**
     * Moves each channel the given fraction of the way to white: 0 keeps the colour, 1 is white.
     */
    public static int colorLighter(int color, float factor) {
        // factor must stay between 0 and 1, because Color.argb does not clamp channels above 255.
        // For example, red 100 with factor 0.5 gives 100 + 155 * 0.5 = 177.5, truncated to 177.
        // Alpha is kept.
        int red = (int) (Color.red(color) + (255 - Color.red(color)) * factor);
        int green = (int) (Color.green(color) + (255 - Color.green(color)) * factor);
        int blue = (int) (Color.blue(color) + (255 - Color.blue(color)) * factor);
        return Color.argb(Color.alpha(color), red, green, blue);
    }

    public static int getPixelsForDp(Resources resources, int dp) {
        // The result is rounded, not truncated: at density 1.5, 3 dp is 4.5 px and gives 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Applies the case of the action bar title style (caseType 1 upper, 2 lower), as the
     * toolbars show titles.
     */
    public static String formatTitleText(Context context, CharSequence title) {
        if (title == null) {
            return null;
        }
        TypedArray styled = context.obtainStyledAttributes(R.style.actionBarTitleTextStyle, new int[]{R.attr.caseType});
        int caseType = styled.getInt(0, 0);
        // Recycled straight after reading, because TypedArray instances are pooled.
        styled.recycle();
        String text = title.toString();
        if (caseType == 1) {
            // Case changes follow the device locale, so in Turkish "i" becomes "İ".
            return text.toUpperCase(Locale.getDefault());
        } else if (caseType == 2) {
            return text.toLowerCase(Locale.getDefault());
        }
        return text;
    }

    /**
     * Makes HTML safe to hand to a WebView as text: markup stays, while every character outside
     * ASCII becomes a numeric entity and "%" becomes "&#37;". Null gives "".
     */
    public static String escapeHtmlContent(String html) {
        if (html == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(html.length());
        for (int i = 0; i < html.length(); ) {
            int codePoint = html.codePointAt(i);
            // For example, "é" becomes "&#233;". A character beyond U+FFFF becomes one entity for
            // its code point, not two for its surrogates.
            if (codePoint > 127 || codePoint == '%') {
                builder.append("&#").append(codePoint).append(';');
            } else {
                builder.append((char) codePoint);
            }
            // Steps over both chars of a surrogate pair.
            i += Character.charCount(codePoint);
        }
        return builder.toString();
    }

    /**
     * The text of HTML without its markup; null gives "".
     */
    public static String stripHtml(String html) {
        if (html == null) {
            return "";
        }
        // Entities are decoded too, so "a &amp; b" gives "a & b". The trim removes trailing line
        // breaks left by block tags.
        return Html.fromHtml(html).toString().trim();
    }

    // endregion

    // region [Presence and settings]
    // ==============================================================================================

    /**
     * Base address of the presence (proximity) server, ending in "/". The system property
     * fest.presence.url replaces it.
     */
    public static String getPresenceUrl() {
        String url = System.getProperty("fest.presence.url", ContextHelper.getApplicationContext().getString(R.string.presence_url));
        // A single "/" is added only when missing, so "<host>/api" and "<host>/api/" both give
        // "<host>/api/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getPresenceToken() {
        return ContextHelper.getApplicationContext().getString(R.string.presence_token);
    }

    public static long getPresenceExpoId() {
        return PreferencesFactory.getActiveAppPreferences().getPresenceExpositionId();
    }

    /**
     * Whether a package refresh fetches only the active app's settings (PackageService's
     * DOWNLOAD_SETTINGS_ONLY). That endpoint needs the app's account token, and the content must
     * already be loaded; apps on the token-authenticated V2 package always refresh in full.
     */
    public static boolean downloadAppSettings() {
        int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
        return !PreferencesFactory.getActiveAppPreferences().isFirstRun()
                && !PreferencesFactory.getGlobalPreferences().useV2Package()
                && !TextUtils.isEmpty(PreferencesFactory.getGlobalPreferences().getTokenForAppId(appId));
    }

    // endregion

    // region [Models by id]
    // ==============================================================================================

    public static List<Sponsors> loadSponsorsFromIds(List<Long> ids) {
        return loadModels(Model.ModelType.SPONSORS, ids);
    }

    public static List<Partners> loadPartnersFromIds(List<Long> ids) {
        return loadModels(Model.ModelType.PARTNERS, ids);
    }

    public static List<MapPinItems> loadMapPinItemsFromIds(List<Long> ids) {
        return loadModels(Model.ModelType.MAP_PIN_ITEM, ids);
    }

    /**
     * The models in the order of the ids; ids with no stored model are left out.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> loadModels(Model.ModelType type, List<Long> ids) {
        // A new list is returned even for null ids. Because the cast is unchecked, a model that is
        // not a T fails only where the caller reads it.
        List<T> models = new ArrayList<>();
        if (ids == null) {
            return models;
        }
        ModelCore core = ModelCore.getCore();
        for (Long id : ids) {
            try {
                Model model = core.requestModel(type, id);
                // Each failing id is logged and skipped, so one bad id does not lose the rest.
                if (model != null) {
                    models.add((T) model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    // endregion

    // region [Launch intents]
    // ==============================================================================================

    /**
     * Keys of a push message that reached the app through the launcher (the system shows
     * messages that arrive while the app is in the background and starts the launcher with their
     * data).
     */
    public static final String PUSH_KEY_MESSAGE = "message";
    public static final String PUSH_KEY_PUSH_ID = "push_id";
    public static final String PUSH_KEY_DEEP_LINK = "deeplink";
    public static final String PUSH_KEY_URL = "url";
    public static final String PUSH_KEY_TITLE = "title";

    /**
     * Extra naming (fully qualified) a screen to open on top of the landing screen.
     */
    public static final String EXTRA_SPECIAL_LAUNCH = "special_launch";

    /**
     * Opens what a push message in the intent points to: its deep link, its web page, or else the
     * notifications list. The push keys are then removed so the message is handled once.
     */
    public static void handleNotification(Intent intent, Activity activity) {
        // Any one of push id, message or deep link marks the intent as a push; a url or title
        // alone does not.
        if (intent == null || !(intent.hasExtra(PUSH_KEY_PUSH_ID) || intent.hasExtra(PUSH_KEY_MESSAGE) || intent.hasExtra(PUSH_KEY_DEEP_LINK))) {
            return;
        }
        String deepLink = intent.getStringExtra(PUSH_KEY_DEEP_LINK);
        String url = intent.getStringExtra(PUSH_KEY_URL);
        String title = intent.getStringExtra(PUSH_KEY_TITLE);

        // Read first and then removed, so a second call with the same intent returns at the check
        // above.
        intent.removeExtra(PUSH_KEY_PUSH_ID);
        intent.removeExtra(PUSH_KEY_MESSAGE);
        intent.removeExtra(PUSH_KEY_DEEP_LINK);
        intent.removeExtra(PUSH_KEY_URL);
        intent.removeExtra(PUSH_KEY_TITLE);

        Intent target;
        if (!TextUtils.isEmpty(deepLink)) {
            target = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // setPackage keeps the deep link inside this app rather than offering other apps that
            // handle the same link.
            target.setPackage(activity.getPackageName());
        } else if (!TextUtils.isEmpty(url)) {
            target = WebActivity.createIntent(activity, url, title);
        } else {
            target = NewsAndSocialTabActivity.createIntentForTab(activity, AppPreferences.SocialTab.NOTIFICATIONS);
        }
        // A deep link that no screen handles throws ActivityNotFoundException; it is logged and
        // nothing opens.
        try {
            activity.startActivity(target);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the screen named by EXTRA_SPECIAL_LAUNCH, handing on the other extras, and removes
     * the extra so it is handled once. An unknown class name is ignored.
     */
    public static void handleSpecialLaunch(Intent intent, Activity activity) {
        if (intent == null || !intent.hasExtra(EXTRA_SPECIAL_LAUNCH)) {
            return;
        }
        String className = intent.getStringExtra(EXTRA_SPECIAL_LAUNCH);
        // Removed before resolving, so even an unknown name is used up.
        intent.removeExtra(EXTRA_SPECIAL_LAUNCH);
        Class<?> target = ClassFinder.findClass(activity, className);
        // Nothing opens when the current screen already is the target class or a subclass of it,
        // so a screen never opens itself on top of itself.
        if (target == null || target.isAssignableFrom(activity.getClass())) {
            return;
        }
        Intent launch = new Intent(activity, target);
        if (intent.getExtras() != null) {
            // All remaining extras are copied to the new screen.
            launch.putExtras(intent.getExtras());
        }
        activity.startActivity(launch);
    }

    // endregion
}
