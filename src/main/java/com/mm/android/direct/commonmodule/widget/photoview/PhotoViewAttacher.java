/*
 * Lets an ImageView be zoomed and panned by drawing it through a matrix made of two parts:
 * baseMatrix fits the picture centred in the content area, and suppMatrix holds the user's zoom
 * and pan on top of it. Touches feed a scale detector and a gesture detector, which change
 * suppMatrix. Each change ends in apply, which keeps the picture in bounds and hands the combined
 * matrix to the view. update must run again when the picture or the view size changes, and it
 * resets the zoom.
 */
package com.mm.android.direct.commonmodule.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: the picture is fitted in the view, then pinching scales it
 * between MIN_SCALE and MAX_SCALE around the fingers, dragging moves it while zoomed, and a
 * double-tap listener may step through the scales.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    public static final float MIN_SCALE = 1.0f;
    public static final float MID_SCALE = 1.75f;
    public static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    /**
     * Holds the zoom relative to the fitted size. Only scales and translations are posted to it,
     * so its x scale value is the zoom.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Dragging does nothing at the fitted size. When zoomed, the shift is applied and
                // apply stops it at the picture's edges.
                if (getScale() > MIN_SCALE) {
                    suppMatrix.postTranslate(-dx, -dy);
                    apply();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * factor));
                // The factor is recomputed so the result lands exactly on the limit: at scale 2.8
                // a factor of 1.2 would give 3.36, so 3.0 is used and the factor becomes about
                // 1.07.
                factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        gestureDetector.setOnDoubleTapListener(listener);
    }

    public float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale, float focusX, float focusY) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /**
     * Fits a new picture (or the same one in a resized view) and drops the zoom.
     */
    public void update() {
        Drawable d = imageView.getDrawable();
        baseMatrix.reset();
        suppMatrix.reset();
        int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int vh = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // Before layout, or without a drawable that has a size, baseMatrix stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /**
     * Keeps the zoomed picture covering the view where it can: no empty border on a side the
     * picture is larger than the view.
     */
    private void apply() {
        drawMatrix.set(baseMatrix);
        // The fit is applied first and the zoom second, so the zoom works in view coordinates
        // around the fingers.
        drawMatrix.postConcat(suppMatrix);
        Drawable d = imageView.getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = clampShift(rect.left, rect.right,
                    imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight());
            float dy = clampShift(rect.top, rect.bottom,
                    imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom());
            // The correction is also added to suppMatrix, so it stays in place for the next
            // gesture instead of being redone each time.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private static float clampShift(float start, float end, int size) {
        if (end - start <= size) {
            // A picture no larger than the view is centred: start 0 and end 80 in a 100 px view
            // gives a shift of 10. A larger picture is moved only to close a gap at its start or
            // its end.
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            // Without a picture the touch is not taken, so other listeners get it.
            return false;
        }
        // A second finger also stops the parent from intercepting, so a pinch that starts at the
        // fitted size reaches the scale detector.
        if (v.getParent() != null) {
            // While zoomed the picture takes the drag, so the pager does not turn the page.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
