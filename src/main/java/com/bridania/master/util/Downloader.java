package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches files over HTTP. The static download hands back the response body as a stream; an
 * instance also keeps downloaded images in a cache folder so they can be used offline.
 */
public class Downloader {

    /**
     * Utils.getHttpConnectionParams shares these values, so both HTTP paths time out alike.
     */
    public static final int CONNECT_TIMEOUT_MS = 15000;
    public static final int READ_TIMEOUT_MS = 30000;

    public final File cacheDir;
    public final Map<String, String> headers;

    /**
     * A null cache folder means "downloads" in the app's cache folder; null headers send none
     * beyond the defaults.
     */
    public Downloader(Context context, File cacheDir, Map<String, String> headers) {
        this.cacheDir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "downloads");
        this.headers = headers;
    }

    /**
     * The body of a successful (2xx) response, or null for any other status or a failed request.
     * The caller closes the stream.
     */
    public static InputStream download(String url) {
        return download(url, null);
    }

    public static InputStream download(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            // The User-Agent is set before the caller's headers, so a caller's header of the same
            // name replaces it.
            connection.setRequestProperty(DeviceInfo.getUserAgentKeyString(), DeviceInfo.getUserAgentValueString());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This call sends the request. On success the connection stays open, because the
            // returned stream reads from it.
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                return connection.getInputStream();
            }
            // Any non-2xx status releases the connection and returns null, the same as a thrown
            // failure.
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    public File getCacheFile(String url) {
        // The name comes from the URL's hash and length; a 40-character URL gives "<hex hash>_40".
        // Two URLs share a file only if both hash and length match.
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public boolean isCached(String url) {
        return getCacheFile(url).isFile();
    }

    /**
     * Downloads the image once into the cache, then writes a copy scaled to exactly width x height
     * as PNG and returns that file.
     */
    public File downloadBlockScaleImage(String url, int width, int height) throws IOException {
        File original = getCacheFile(url);
        if (!original.isFile()) {
            // Uses the headers given to this instance, unlike the static download.
            InputStream in = download(url, headers);
            if (in == null) {
                throw new IOException("Download failed: " + url);
            }
            cacheDir.mkdirs();
            // The data is written under a ".part" name and renamed only once complete. An
            // interrupted download therefore never leaves a file that isCached reports as present.
            File partial = new File(cacheDir, original.getName() + ".part");
            FileOutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                Utils.closeStream(in);
                Utils.closeStream(out);
            }
            // If the rename fails, this throws instead of decoding an incomplete file.
            if (!partial.renameTo(original)) {
                throw new IOException("Cannot store " + original);
            }
        }

        // Decoded at full size. The scaled copy is written again on every call, even when it
        // already exists.
        Bitmap bitmap = BitmapFactory.decodeFile(original.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + url);
        }
        // Width and height must be positive, or createScaledBitmap throws. The aspect ratio is not
        // kept.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        // Each size gets its own file, e.g. "<name>_200x100.png".
        File result = new File(cacheDir, original.getName() + "_" + width + "x" + height + ".png");
        FileOutputStream out = new FileOutputStream(result);
        try {
            // PNG is lossless, so the quality argument has no effect.
            scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            Utils.closeStream(out);
        }
        return result;
    }
}
