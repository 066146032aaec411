/*
 * Makes the platform's horizontal SeekBar stand upright by giving it swapped sizes, drawing it
 * rotated, and working out progress from touches itself. The listener is also kept in a field so
 * that touch handling can send the start and stop tracking callbacks.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the bottom is the minimum, the top the maximum, and dragging along
 * it sets the progress.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out a horizontal track, so it is given the height as its width and
        // the width as its height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with swapped specs and then swapping the result makes the bar's length run
        // along the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the drawing's x axis upward, and shifting by the height
        // puts its start at the bottom edge, so minimum progress is drawn at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the size handling after a progress change makes the drawing follow the new
        // value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress too
            case MotionEvent.ACTION_MOVE:
                // Progress falls as y grows. With max 100 and height 200, a touch at y 50 gives
                // 100 - 25 = 75, and a drag down to y 250 gives -25, which is clamped to 0.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                progress = Math.max(0, Math.min(getMax(), progress));
                super.setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
