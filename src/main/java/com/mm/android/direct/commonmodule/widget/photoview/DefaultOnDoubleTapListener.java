/*
 * Handles double taps for a PhotoViewAttacher by reading its current scale and asking it for the
 * next one around the tapped point; single taps are left unhandled.
 */
package com.mm.android.direct.commonmodule.widget.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A double tap steps the picture's zoom from fitted to middle to largest and back to fitted,
 * around the tapped point.
 */
public class DefaultOnDoubleTapListener implements GestureDetector.OnDoubleTapListener {
    private final PhotoViewAttacher attacher;

    public DefaultOnDoubleTapListener(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A null attacher leaves the tap unhandled.
        if (attacher == null) {
            return false;
        }
        float scale = attacher.getScale();
        float next;
        // A scale of 1.0 goes to 1.75, 2.0 goes to 3.0, and 3.0 goes back to 1.0.
        if (scale < PhotoViewAttacher.MID_SCALE) {
            next = PhotoViewAttacher.MID_SCALE;
        } else if (scale < PhotoViewAttacher.MAX_SCALE) {
            next = PhotoViewAttacher.MAX_SCALE;
        } else {
            next = PhotoViewAttacher.MIN_SCALE;
        }
        attacher.setScale(next, e.getX(), e.getY());
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }
}
