package com.bridania.master.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that can be pinched to zoom (from the size its scale type gives up to maxZoom times
 * that) and dragged while zoomed. The image is kept covering the view along each axis it is
 * larger than, and centered along the others.
 */
public class TouchImageView extends ImageView {

    public boolean zoomEnabled = true;
    public float maxZoom = 3f;
    /**
     * Zoom relative to the placement the scale type gives; 1 is unzoomed, and it stays within 1 to
     * maxZoom.
     */
    public float currentZoom = 1f;
    public final Matrix zoomMatrix = new Matrix();
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;
    private ScaleType baseScaleType;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: currentZoom 2.5, maxZoom 3 and a pinch factor of 1.5 give target 3, so
                // the matrix is scaled by only 1.2.
                float target = Math.max(1f, Math.min(maxZoom, currentZoom * detector.getScaleFactor()));
                float factor = target / currentZoom;
                currentZoom = target;
                // Must run before postScale, so the first pinch scales the on-screen placement
                // rather than an empty matrix.
                useZoomMatrix();
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoomMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Unzoomed, drags are left unhandled.
                if (currentZoom <= 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyZoomMatrix();
                return true;
            }
        });
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setMaxZoom(float maxZoom) {
        // Values below 1 are raised to 1, which leaves no room to zoom in.
        this.maxZoom = Math.max(1f, maxZoom);
    }

    /**
     * Centers the view on a point of the image given as fractions of its width and height (0,0
     * is the top left corner), as far as the image edges allow.
     */
    public void setScrollPosition(float focusX, float focusY) {
        Drawable drawable = getDrawable();
        // Before layout the view has no size and the center would be wrong; the call is dropped,
        // not deferred.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        useZoomMatrix();
        // The point in image pixels is mapped to view coordinates, then shifted to the view
        // center; applyZoomMatrix pulls it back inside the image edges.
        float[] point = {focusX * drawable.getIntrinsicWidth(), focusY * drawable.getIntrinsicHeight()};
        zoomMatrix.mapPoints(point);
        zoomMatrix.postTranslate(getWidth() / 2f - point[0], getHeight() / 2f - point[1]);
        applyZoomMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        currentZoom = 1f;
        // Restores the saved scale type so the new image is placed by it, not by the old zoom
        // matrix.
        if (baseScaleType != null && getScaleType() == ScaleType.MATRIX) {
            super.setScaleType(baseScaleType);
        }
        baseScaleType = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        currentZoom = 1f;
        // An explicit scale type resets the zoom and drops the saved one.
        baseScaleType = null;
        super.setScaleType(scaleType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Drags are ignored during a pinch, so the two gestures never move the matrix at once.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // All touches are consumed while zooming is possible, so the touch handling of ImageView
        // itself does not run.
        return true;
    }

    /**
     * Takes over the placement the current scale type gives the image, so zooming starts from
     * what is on screen.
     */
    public void useZoomMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copied before switching to MATRIX, while the image matrix still holds the scale
            // type's placement.
            zoomMatrix.set(getImageMatrix());
            baseScaleType = getScaleType();
            super.setScaleType(ScaleType.MATRIX);
        }
    }

    public void applyZoomMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            zoomMatrix.mapRect(bounds);
            zoomMatrix.postTranslate(fixOffset(bounds.left, bounds.right, getWidth()), fixOffset(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(zoomMatrix);
    }

    /**
     * Returns the shift for one axis. View 100, image 60 to 140: size 80 fits, so shift -50
     * centers it at 10 to 90. Image 10 to 210: shift -10. Image -20 to 180 already covers, so 0.
     */
    public static float fixOffset(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
