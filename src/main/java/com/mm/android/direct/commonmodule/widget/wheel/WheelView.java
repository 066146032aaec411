/*
 * Holds an adapter and the current index. Touch moves add vertical distance to dragged, and each
 * whole row height of it is handed to turn, which wraps or clamps the index and notifies the
 * listener. onDraw paints the rows around currentItem, wrapping when cyclic. setCurrentItem and
 * setAdapter change the position without notifying; only turn calls the listener.
 */
package com.mm.android.direct.commonmodule.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of values: the current one is drawn in the middle with its neighbours above
 * and below; dragging turns it one row at a time (round the end when cyclic), and the listener
 * hears each new position.
 */
public class WheelView extends View {
    /**
     * The middle row plus two on each side; each row is a fifth of the view height.
     */
    private static final int VISIBLE_ROWS = 5;

    public interface WheelChangeListener {
        /**
         * turn passes the new current index as this argument.
         */
        void onChanged(int wheelId);
    }

    private WheelAdapter<?> adapter;
    private WheelChangeListener listener;
    private boolean cyclic;
    private int currentItem;
    private float lastY;
    private float dragged;
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextSize(float size) {
        valuePaint.setTextSize(size);
        itemPaint.setTextSize(size);
        invalidate();
    }

    /** The alpha (0-255) of the middle value. */
    public void setValuePaintColor(int alpha) {
        // Only the middle value's paint changes; the side rows keep their grey.
        valuePaint.setAlpha(alpha);
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setChangeListener(WheelChangeListener listener) {
        this.listener = listener;
    }

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        // Returns to the first entry, without a listener call, because the old index may not exist
        // in the new adapter.
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        // Clamps even when cyclic, so with 255 items setCurrentItem(300) gives 254 rather than
        // wrapping.
        currentItem = Math.max(0, Math.min(index, count - 1));
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float rowHeight() {
        // Before layout the height is 0, so twice the text size is used instead to keep the row
        // divisions in onTouchEvent from dividing by zero.
        return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : valuePaint.getTextSize() * 2;
    }

    /** Moves by rows; returns whether the position changed. */
    boolean turn(int rows) {
        int count = count();
        if (count == 0 || rows == 0) {
            return false;
        }
        int next = currentItem + rows;
        if (cyclic) {
            // Doing the modulo twice keeps negative sums non-negative. With count 255, current 0
            // and rows -1, next is -1, which becomes 254.
            next = ((next % count) + count) % count;
        } else {
            // At an end, further turns give the same index and return false without notifying.
            next = Math.max(0, Math.min(next, count - 1));
        }
        // In cyclic mode a turn by exactly count rows also lands here and reports no change.
        if (next == currentItem) {
            return false;
        }
        currentItem = next;
        invalidate();
        if (listener != null) {
            listener.onChanged(currentItem);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastY minus the new y makes an upward drag positive, which moves toward later
                // items.
                dragged += lastY - event.getY();
                lastY = event.getY();
                // The cast truncates toward zero. With a 40 px row, dragged 95 gives 2 rows with
                // 15 left over; -95 gives -2 with -15 left over.
                int rows = (int) (dragged / rowHeight());
                if (rows != 0) {
                    turn(rows);
                    // Only whole rows are removed, so slow drags add up across move events.
                    dragged -= rows * rowHeight();
                }
                return true;
            default:
                // Up and cancel fall through to the View default; dragged is only reset on the
                // next down.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        if (count == 0) {
            return;
        }
        float row = rowHeight();
        float x = getWidth() / 2f;
        // Half of ascent+descent is subtracted so the middle value is centred vertically.
        float middle = getHeight() / 2f - (valuePaint.descent() + valuePaint.ascent()) / 2;
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                // When cyclic, the rows above the first entry show the last entries, matching
                // turn's wrapping.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            canvas.drawText(adapter.getItem(index), x, middle + offset * row, offset == 0 ? valuePaint : itemPaint);
        }
    }
}
