package com.bridania.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTestCase {

    /**
     * Encodes a width by height image filled with color, with every pixel at least border pixels
     * from each edge made transparent. Example: image(64, 64, RED, PNG, 8) gives an 8-pixel red
     * ring round a clear 48x48 centre. A border of 0 clears every pixel.
     */
    private static byte[] image(int width, int height, int color, Bitmap.CompressFormat format, int border) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int x = border; x < width - border; x++) {
            for (int y = border; y < height - border; y++) {
                bitmap.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality value and keeps the alpha channel that the frame's clear centre
        // needs.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    /** Take a photo, crop it, put the festival frame on it, save and share it. */
    @Test
    public void cameraFromTheDrawerTakesAPhotoCropsItSquareFramesItAndSharesTheSavedImage() throws Exception {
        // The festival's image host serves the frame: opaque red border, clear centre.
        byte[] frame = image(64, 64, Color.RED, Bitmap.CompressFormat.PNG, 8);
        // Port 0 lets the system choose a free port, which is read back from getAddress when the
        // overlay URL is built.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        images.createContext("/filters/frame.png", exchange -> {
            // The length given is the body size, so the client reads exactly the frame's bytes.
            exchange.sendResponseHeaders(200, frame.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(frame);
            }
        });
        images.start();
        try {
            // Granted before the landing screen starts, so the camera flow finds both permissions
            // already held.
            shadowOf((android.app.Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            startAtLanding();
            ContentValues overlay = new ContentValues();
            overlay.put("ImageOverlayUrl", "http://127.0.0.1:" + images.getAddress().getPort() + "/filters/frame.png");
            // Rewrites the overlay URL of row 11 after startup has filled the database, so its
            // frame is fetched from the local server.
            DatabaseFactory.getAppDatabase().update("ImageOverlays", overlay, "FilterOverlayId=?", new String[]{"11"});
            act("drawer");
            CameraActivity camera = (CameraActivity) act("tap:menu_camera");

            act("tapText:" + context().getString(R.string.camera_take_photo));
            ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
            assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.getAction());
            // The camera writes a blue 400x300 photo to the file it was given.
            Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.BLUE);
            // The activity reads the photo back from imagePath, so the file must be written before
            // RESULT_OK is delivered.
            try (FileOutputStream out = new FileOutputStream(camera.imagePath)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
            app.settle("capture");

            Activity cropper = app.top();
            // The crop request is taken from the camera activity's queue, so the cropper's result
            // can be handed back to it below.
            ShadowActivity.IntentForResult crop = shadowOf(camera).getNextStartedActivityForResult();
            act("menu:Crop");
            Uri cropped = shadowOf(cropper).getResultIntent().getData();
            Bitmap square = BitmapFactory.decodeFile(cropped.getPath());
            // A 400x300 photo cropped square keeps its shorter side: 300x300.
            assertEquals(300, square.getWidth());
            assertEquals(300, square.getHeight());
            shadowOf(camera).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            app.settle("crop");

            Activity filters = app.top();
            assertEquals(FilterActivity.class, filters.getClass());
            act("tapText:Festival frame");
            Bitmap framed = ((BitmapDrawable) ((ImageView) filters.findViewById(R.id.image)).getDrawable()).getBitmap();
            // Pixel (2, 2) lies in the frame's red ring; reading (512, 512) needs the framed
            // bitmap to be at least 513 pixels on each side.
            assertEquals(Color.RED, framed.getPixel(2, 2));
            int centre = framed.getPixel(512, 512);
            // Ranges rather than exact values, because JPEG compression shifts the blue slightly.
            assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
            // "No Filter" takes the frame off again: the photo as it is, with no failure dialog.
            act("tapText:" + context().getString(R.string.camera_no_filter));
            Bitmap plain = ((BitmapDrawable) ((ImageView) filters.findViewById(R.id.image)).getDrawable()).getBitmap();
            // The corner that was red now shows the blue photo.
            assertTrue(Color.blue(plain.getPixel(2, 2)) > 200 && Color.red(plain.getPixel(2, 2)) < 50);
            // The frame goes back on so the saved and shared image is the framed one.
            act("tapText:Festival frame");

            act("tapText:" + context().getString(R.string.camera_save));
            assertTrue(filters.findViewById(R.id.filter_share).isShown());
            act("tap:filter_share");
            Intent chooser = shadowOf(filters).getNextStartedActivityForResult().intent;
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertNotNull(shared);
            // The shared stream must be exactly the URI the filter screen saved to.
            assertEquals(((FilterActivity) filters).mImageUri, shared);
        } finally {
            // stop(0) closes at once; it sits in finally so a failed assertion still frees the
            // port.
            images.stop(0);
        }
    }
}
