package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmaps kept in the app's private files folder under a relative path.
 */
public class FileUtils {

    /**
     * Null when the file is missing or does not decode.
     */
    public static Bitmap readBitmapFromFile(Context context, String filePath) {
        // The path is resolved under getFilesDir(), so "maps/1.png" reads files/maps/1.png.
        File file = new File(context.getFilesDir(), filePath);
        if (!file.isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Writes the bitmap as PNG, creating missing folders; false when writing fails.
     */
    public static boolean writeBitmapToFile(Context context, String filePath, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), filePath);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. A missing folder makes FileOutputStream throw,
        // which returns false.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports its own failure, and its result is returned as is.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            Utils.closeStream(out);
        }
    }

    /**
     * Deletes the file at the absolute path; false when nothing was deleted.
     */
    public static boolean deleteFile(String absolutePath) {
        File file = new File(absolutePath);
        // Only regular files are deleted. A folder or a missing path gives false.
        return file.isFile() && file.delete();
    }
}
