/*
 * An overlay built from one ImageOverlays row, adding an opacity and an image URL to the order
 * number and blend mode id read by Overlay.
 */
package com.bridania.master.camera.filters;

import android.database.Cursor;

public class ImageOverlay extends Overlay {
    public final int opacity;
    public final String imageUrl;

    public ImageOverlay(Cursor cursor) {
        super(cursor);
        // Column A is scaled to 0–255 and truncated, e.g. 0.5 gives 127.
        opacity = (int) (255 * cursor.getDouble(cursor.getColumnIndexOrThrow("A")));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("ImageOverlayUrl"));
        cursor.getInt(cursor.getColumnIndexOrThrow("IsUseSource"));
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder("{").append("Image ").append(opacity);
        builder.append(", ").append(mBlendModeId).append(", ").append(imageUrl).append("}");

        return builder.toString();
    }
}
