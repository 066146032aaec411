/*
 * Values are kept in the unit of max and mapped linearly onto the width inside the padding.
 * Progress is clamped to 0..max and max is kept positive, so the mapping never divides by zero.
 * Each redraw paints the track, then the marks, then the thumb, all centred vertically. The
 * listener gets the clamped finger x rather than a value, so a callback reads getProgress for the
 * new position.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.direct.commonmodule.widget.timebar.ClipRect;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal seek bar over 0..max (seconds of a file or record range). The marked stretches
 * (recorded segments, or the played part) are drawn over the track and a thumb shows the progress.
 * Dragging moves the progress to the finger and reports start, progress and stop to the listener.
 */
public class DVRSeekBar extends View {
    public interface SeekBarListener {
        void onSeekStart(DVRSeekBar seekBar, float x, float y);

        void onSeekProgress(DVRSeekBar seekBar, float x, float y);

        void onSeekStop(DVRSeekBar seekBar);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ClipRect> clips = new ArrayList<ClipRect>();
    private SeekBarListener listener;
    /**
     * Starts at 1, and setMax turns zero or a negative value into 1.
     */
    private float max = 1;
    private float progress;
    private boolean canTouch = true;

    public DVRSeekBar(Context context) {
        this(context, null);
    }

    public DVRSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.DKGRAY);
        thumbPaint.setColor(Color.WHITE);
        setDVR(true);
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // A progress of 120 with max 90 becomes 90, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setClipRects(List<ClipRect> rects) {
        clips.clear();
        if (rects != null) {
            // Copies the references into the view's own list, so later adds or removals on the
            // caller's list do not change what is drawn; the ClipRect objects themselves are
            // shared.
            clips.addAll(rects);
        }
        invalidate();
    }

    public void clearClips() {
        clips.clear();
        invalidate();
    }

    /**
     * In DVR mode the marks are recorded segments; otherwise they mark the part already played.
     */
    public void setDVR(boolean dvr) {
        // Green for recorded segments, blue for the played part.
        clipPaint.setColor(dvr ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0x21, 0x96, 0xf3));
        invalidate();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void reset() {
        // Clears the marks and the progress but keeps the listener; release drops the listener and
        // the marks but leaves the progress.
        progress = 0;
        clips.clear();
        setPressed(false);
        invalidate();
    }

    public void release() {
        listener = null;
        clips.clear();
    }

    private float left() {
        return getPaddingLeft();
    }

    private float trackWidth() {
        // At least 1, so a view that has no width yet still maps without dividing by zero.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float toX(float value) {
        // With padding 10, a track width of 200 and max 60, the value 30 maps to x = 10 + 200 * 30
        // / 60 = 110.
        return left() + trackWidth() * value / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // The track is a quarter of the view height tall, and at least 4 px.
        float half = Math.max(2, getHeight() / 8f);
        canvas.drawRect(left(), cy - half, left() + trackWidth(), cy + half, trackPaint);
        for (ClipRect clip : clips) {
            // The end is cut at max, which is first truncated to a whole number, so a mark that
            // runs past the range stops at the right end of the track; the start is not cut.
            canvas.drawRect(toX(clip.start), cy - half, toX(Math.min(clip.end, (long) max)), cy + half, clipPaint);
        }
        // The thumb radius is a quarter of the view height, and at least 4 px.
        canvas.drawCircle(toX(progress), cy, Math.max(4, getHeight() / 4f), thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means no press state, no seek and no listener call.
        if (!canTouch || !isEnabled()) {
            return false;
        }
        // The finger x is clamped to the track, so dragging past either end pins the progress at 0
        // or max, and the listener gets the clamped x.
        float x = Math.max(left(), Math.min(event.getX(), left() + trackWidth()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the drag once it has started, so moves
                    // keep seeking.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // With the track starting at 10, a width of 200 and max 60, a finger at 60 gives
                // (60 - 10) * 60 / 200 = 15.
                setProgress((x - left()) * max / trackWidth());
                if (listener != null) {
                    listener.onSeekStart(this, x, event.getY());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Progress is set before the listener is called, so the callback sees the new
                // value.
                setProgress((x - left()) * max / trackWidth());
                if (listener != null) {
                    listener.onSeekProgress(this, x, event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the seek; progress stays where the last down or move put
                // it.
                setPressed(false);
                if (listener != null) {
                    listener.onSeekStop(this);
                }
                return true;
            default:
                // Other actions are still consumed, so the gesture stays with this view.
                return true;
        }
    }
}
