package com.bridania.master.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * File and permission helpers for taking a photo with the camera app.
 */
public class CameraUtils {

    /**
     * Authority suffix of the FileProvider that shares the photo files with the camera app.
     */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";

    /**
     * Creates an empty, uniquely named JPEG file in the given folder and returns its absolute
     * path.
     */
    public static String createImageFile(File directory) throws IOException {
        // Locale.US keeps the stamp in ASCII digits whatever the device language.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // createTempFile adds random characters after the prefix, so two photos in the same second
        // still get distinct files.
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", directory);
        return image.getAbsolutePath();
    }

    /**
     * A content Uri for the file that the camera app may write into.
     */
    public static Uri getOutputMediaFileUri(Context context, File file) {
        // getUriForFile only resolves files under a path the provider is set up to share; any
        // other file throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, file);
    }

    /**
     * Adds the permission to the list when it is not granted yet; returns whether it is granted.
     */
    public static boolean addPermission(List<String> permissions, String permission, Context context) {
        // Only permissions still missing are collected, so the list can go to a single permission
        // request.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
            return false;
        }
        return true;
    }
}
