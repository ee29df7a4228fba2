// Stand-in for the unserved Android Image Cropper library (com.theartofdev.edmodo.cropper):
// shows the picked image with a crop button; cropping cuts the largest centred rectangle of the
// requested aspect ratio, saves it as a JPEG in the cache folder and returns its Uri as the data.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends AppCompatActivity {

    public static final int MENU_CROP = 1;

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        try {
            source = load((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE));
            imageView.setImageBitmap(source);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, MENU_CROP, Menu.NONE, "Crop");
        int icon = getIntent().getIntExtra(CropImage.EXTRA_MENU_ICON, 0);
        if (icon != 0) {
            Drawable drawable = ContextCompat.getDrawable(this, icon);
            int color = getIntent().getIntExtra(CropImage.EXTRA_MENU_ICON_COLOR, 0);
            if (drawable != null && color != 0) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            item.setIcon(drawable);
        }
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            cropAndFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Crops the loaded image, saves it and returns RESULT_OK with the saved file's Uri.
     */
    public void cropAndFinish() {
        try {
            Intent intent = getIntent();
            Bitmap cropped = crop(source, intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false),
                    intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1), intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream stream = new FileOutputStream(out);
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            } finally {
                stream.close();
            }
            Intent result = new Intent();
            result.setData(Uri.fromFile(out));
            setResult(Activity.RESULT_OK, result);
        } catch (IOException e) {
            e.printStackTrace();
            // Failure gives RESULT_CANCELED here, where the library returns its own error result
            // code.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    /**
     * The largest centred part of the bitmap whose width:height is aspectX:aspectY; a free crop
     * keeps the whole image.
     */
    public static Bitmap crop(Bitmap bitmap, boolean fixAspectRatio, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (!fixAspectRatio || aspectX <= 0 || aspectY <= 0) {
            return bitmap;
        }
        int cropWidth = width;
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    private Bitmap load(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image to crop");
        }
        InputStream stream = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + uri);
            }
            return bitmap;
        } finally {
            stream.close();
        }
    }
}
