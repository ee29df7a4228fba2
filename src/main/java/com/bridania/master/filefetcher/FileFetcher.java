package com.bridania.master.filefetcher;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an app's JSON files (tab screens, playlists) from the file host into the app's files
 * folder, and reads them back, falling back to the copy bundled in the assets.
 */
public class FileFetcher {

    /**
     * The file host; the system property fest.files.url replaces it (e.g. with a local server).
     */
    public static final String DEFAULT_FILES_URL = "https://assets.festival-files.example/festapp/";

    private static OkHttpClient client;

    public static String getFilesUrl() {
        String url = System.getProperty("fest.files.url", DEFAULT_FILES_URL);
        // The slash is added only when missing, so the base works with or without one before
        // refreshJsonFile appends its path.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Refreshes the file from the host, then reads it (see getCachedJsonFile).
     */
    public static String getJsonFile(Context context, AssetFile file) {
        // Without a host folder there is nothing to download, and only the cached or bundled copy
        // is read.
        if (file.getS3FolderName() != null) {
            refreshJsonFile(context, file);
        }
        return getCachedJsonFile(context, file);
    }

    /**
     * The copy last fetched from the host, else the bundled asset, else null.
     */
    public static String getCachedJsonFile(Context context, AssetFile file) {
        File cached = getCacheFile(context, file);
        try {
            // An unreadable cached copy is logged and falls through to the bundled asset instead
            // of ending the lookup.
            if (cached.exists()) {
                return readFully(new FileInputStream(cached));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file.getAssetsFolder() != null) {
            try {
                return readFully(context.getAssets().open(file.getRelativePath(file.getAssetsFolder())));
            } catch (IOException e) {
                // not bundled
            }
        }
        return null;
    }

    /**
     * Downloads the file into the files folder; a failed download keeps the earlier copy. Must not
     * run on the main thread.
     */
    public static boolean refreshJsonFile(Context context, AssetFile file) {
        if (file.getS3FolderName() == null) {
            return false;
        }
        // The host path puts the appId first, for example base + 12/forms/en/signup_form.json. The
        // local copy is kept under forms/12/en/signup_form.json.
        String url = getFilesUrl() + file.getAppId() + "/" + file.getS3FolderName() + "/"
                + file.getLanguageCode() + "/" + file.getFileName();
        Request request = new Request.Builder().url(url).build();
        try (Response response = getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            // The whole body is read into memory before anything is written, so a connection
            // dropped mid-download leaves the earlier copy as it was.
            byte[] bytes = body.bytes();
            File cached = getCacheFile(context, file);
            File parent = cached.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return false;
            }
            // The file is written to a .part file and then renamed, so a reader sees either the
            // old copy or the whole new one. A failed rename is reported as false.
            File partial = new File(cached.getPath() + ".part");
            try (OutputStream out = new FileOutputStream(partial)) {
                out.write(bytes);
            }
            return partial.renameTo(cached);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static File getCacheFile(Context context, AssetFile file) {
        return new File(context.getFilesDir(), file.getRelativePath(file.getFolder()));
    }

    /**
     * This is synchronized so that first calls arriving together from io threads still share a
     * single client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Bytes are decoded only after the whole stream is read, so a UTF-8 character split
            // across two buffer reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
