/*
 * Picasso transformation that draws the source bitmap into a new ARGB_8888 bitmap of the same size
 * as a rounded rectangle, inset by a margin. The corner size comes from the source height, so the
 * same instance gives proportionally rounded corners at any image size.
 */
package com.bridania.master.view.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {

    public final int radius;

    public final int margin;

    public RoundedTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }
    @Override
    public String key() {
        // Picasso uses this key to cache transformed images, so including both settings keeps
        // differently configured instances from sharing cached results.
        return new StringBuilder("Rounded radius: ").append(radius).append(" margin: ").append(margin).toString();
    }

    @Override
    public Bitmap transform(Bitmap source) {

        // corner radius is the source height divided by radius
        int radius1 = 0;
        // The radius field is a divisor, not pixels: a 200 px tall source with radius 4 gets 50 px
        // corners, and a radius of 0 skips the division and leaves square corners.
        if(radius != 0){
            radius1 = source.getHeight()/radius;
        }

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Pixels inside the margin are never drawn, so they stay transparent in the new bitmap.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius1, radius1, paint);

        // Picasso expects the source to be recycled once a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }

        return output;
    }
}
