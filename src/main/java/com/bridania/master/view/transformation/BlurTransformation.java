package com.bridania.master.view.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

/**
 * Picasso transformation that shrinks the image to a tenth of its size and blurs it with
 * RenderScript; the source bitmap is recycled and the smaller blurred copy returned.
 */
public class BlurTransformation implements Transformation {

    /**
     * Held weakly so a pending image load does not keep the context alive.
     */
    public WeakReference<Context> contextRef;

    public BlurTransformation(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        RenderScript rs = null;
        Bitmap blurredBitmap;

        Context context = contextRef.get();

        // Created once per call and destroyed once the blur is done.
        rs = RenderScript.create(context);
        blurredBitmap = source;

        // Scale the bitmap down
        blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap,
                Math.max(1, Math.round(blurredBitmap.getWidth() * 0.1f)),
                Math.max(1, Math.round(blurredBitmap.getHeight() * 0.1f)),
                false);

        // A tenth of a very small image would round to zero, e.g. 4 px wide gives round(0.4) = 0,
        // so each side is kept at least 1 px.
        if (blurredBitmap == null) {
            //Bitmap could not be loaded, failed to create scaled bitmap
            rs.destroy();
            return null;
        }

        // Do the blur
        final Allocation input = Allocation.createFromBitmap(rs, blurredBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // Radius 25 is the largest value ScriptIntrinsicBlur accepts; scaling down first makes the
        // blur look much wider on the final image.
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);
        // Writes the result back into the scaled bitmap, so no extra output bitmap is allocated.
        output.copyTo(blurredBitmap);

        // Recycle
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        // Picasso requires the source to be recycled when a different bitmap is returned; a tiny
        // source may come back unscaled as the same bitmap.
        if (blurredBitmap != source) {
            source.recycle();
        }

        return blurredBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key for caching, so every blurred result shares one cache key.
        return "Blurred Image";
    }
}
