/*
 * Draws the fest map's markers for a maps-utils cluster manager. A cluster marker is built by
 * stacking a shadow, a tinted pin, an outline, a centre circle and the cluster size on one canvas,
 * then doubling its size. A single pin takes its icon from a bitmap map keyed by category id,
 * which the caller supplies. One cluster can be marked with setClusterToNotRender so that it is
 * shown as separate pins until a cluster with the same string form is next drawn as a cluster.
 */
package com.bridania.master.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.bridania.master.R;
import com.bridania.master.map.models.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import app.broadcast.TextHelper;

import java.util.HashMap;

public class FestClusterRenderer extends DefaultClusterRenderer<Pin> {

    /**
     * Cluster whose pins should be drawn separately. Matches are found by comparing toString()
     * values, not by object identity.
     */
    private Cluster<Pin> mCluster;
    private Context mContext;
    /**
     * The constructor replaces this empty map with the caller's own map, so icons the caller adds
     * later are still seen by onBeforeClusterItemRendered.
     */
    private HashMap<Long, Bitmap> mBitmapMap = new HashMap<>();

    public FestClusterRenderer(Context context, GoogleMap map, ClusterManager clusterManager, HashMap<Long, Bitmap> bitmapMap) {
        super(context, map, clusterManager);
        mContext = context;
        mBitmapMap = bitmapMap;
    }

    /**
     * Builds a bold, centred paint tinted with the fest colour. The text size starts at 36 and
     * drops by 1 until the text is at least 8 pixels narrower than maxWidth. For example, with
     * maxWidth 60 the text must measure 52 pixels or less.
     */
    private Paint getTextPaint(String text, int maxWidth) {
        Typeface bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        Paint textPaint = new Paint();
        textPaint.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP));
        textPaint.setTextSize(36);
        textPaint.setTypeface(bold);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        textPaint.setAntiAlias(true);

        // Shrink the text until it fits inside the pin center
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        float textSize = 36;
        // Bounds are measured again after each size change, because the width does not shrink by a
        // fixed amount per step.
        while (textRect.width() > maxWidth - 8) {
            textPaint.setTextSize(--textSize);
            textRect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textRect);
        }
        return textPaint;
    }

    @Override
    public void onBeforeClusterRendered(Cluster<Pin> cluster,  MarkerOptions markerOptions) {
        Bitmap pin = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_base);
        Bitmap outline = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_outline);
        Bitmap shadow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_shadow);
        Bitmap circle = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin_center);
        // The extra 6 pixels of height leave room below the pin for the shadow, which is drawn
        // against the bottom edge.
        Bitmap result = Bitmap.createBitmap(pin.getWidth(), pin.getHeight() + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int offset = TextHelper.computeBitmapOffset(shadow, canvas.getWidth(), 2);
        canvas.drawBitmap(shadow, offset, canvas.getHeight() - shadow.getHeight(), null);

        Paint pin_paint = new Paint();
        pin_paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // SRC_ATOP recolours only the pin's non-transparent pixels with the fest colour. The
        // outline is drawn afterwards without a paint, so it keeps its own colours.
        pin_paint.setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color.main_fest_color), PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(pin, 0, 0, pin_paint);
        canvas.drawBitmap(outline, 0, 0, null);

        offset = TextHelper.computeBitmapOffset(circle, canvas.getWidth(), 2);
        // The vertical offset is computed against the pin's width rather than its height. This
        // places the circle inside the square top part of the pin, where the text is also centred.
        int offsetY = TextHelper.computeBitmapOffset(circle, pin.getWidth(), 2);

        Paint styledPainter = new Paint();
        styledPainter.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawBitmap(circle, offset, offsetY, styledPainter);

        String text = String.valueOf(cluster.getSize()); // Those are the clustered markers
        Paint textPaint = getTextPaint(text, circle.getWidth());
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        int textHeight = textRect.height();
        // The baseline is (width + textHeight) / 2, which centres the text on a square the size of
        // the pin's width. For example, width 60 and textHeight 20 give baseline 40, so the text
        // spans rows 20 to 40 around the centre at 30.
        canvas.drawText(text, canvas.getWidth() / 2, (canvas.getWidth() + textHeight) / 2 , textPaint);
        // Doubles both dimensions without filtering, so the marker is twice the drawn size with
        // hard pixel edges.
        result = Bitmap.createScaledBitmap(result, result.getWidth() * 2, result.getHeight() * 2, false);
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(result);
        markerOptions.icon(icon);
    }

    @Override
    public void onClusterRendered(Cluster<Pin> cluster, Marker marker) {
        // The suppression is cleared only when a cluster with a matching string form is rendered
        // as a cluster again. After that, clustering works normally.
        if(mCluster != null && cluster.toString().equals(mCluster.toString())) {
            mCluster = null;
        }
        super.onClusterRendered(cluster, marker);
    }

    public void setClusterToNotRender(Cluster<Pin> cluster) {
        mCluster = cluster;
    }

    @Override
    public boolean shouldRenderAsCluster(Cluster<Pin> cluster) {
        if(mCluster != null && cluster.toString().equals(mCluster.toString())) {
            return false;
        } else {
            return super.shouldRenderAsCluster(cluster);
        }
    }

    @Override
    public void onBeforeClusterItemRendered(Pin pin, MarkerOptions markerOptions) {
        // The icon is looked up by the pin's category id in the shared bitmap map.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mBitmapMap.get(pin.getMapPinCategoryId())));
    }
}
