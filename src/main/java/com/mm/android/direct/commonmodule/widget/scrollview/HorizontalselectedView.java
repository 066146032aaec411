/*
 * Keeps a selected index plus a fractional drag offset. Touch moves add to dragged, and each whole
 * item width dragged steps selectedIndex and removes that width from dragged. onDraw places the
 * entries around selectedIndex at item-width spacing, shifted by dragged, so the text follows the
 * finger between steps. Release drops the remainder, snapping the selection to the middle. setData
 * replaces the list and returns to the first entry.
 */
package com.mm.android.direct.commonmodule.widget.scrollview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal picker of strings: the selected one is drawn large in the middle with its
 * neighbours beside it; dragging sideways moves the selection one entry per item width.
 */
public class HorizontalselectedView extends View {
    /**
     * An odd count gives two neighbours on each side of the middle; each item gets a fifth of the
     * width.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final List<String> data = new ArrayList<String>();
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedIndex;
    private float lastX;
    private float dragged;

    public HorizontalselectedView(Context context) {
        this(context, null);
    }

    public HorizontalselectedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        selectedPaint.setColor(Color.WHITE);
        selectedPaint.setTextSize(16 * density);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextSize(12 * density);
        itemPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> strings) {
        data.clear();
        if (strings != null) {
            data.addAll(strings);
        }
        // Reset because the old index may not exist in the new list.
        selectedIndex = 0;
        invalidate();
    }

    public String getSelectedString() {
        // The index is within range whenever data is non-empty, because setData resets it and the
        // touch loops keep it within 0..size-1.
        return data.isEmpty() ? null : data.get(selectedIndex);
    }

    private float itemWidth() {
        // With a zero width before layout, any drag would pass the step test and run the selection
        // to an end of the list.
        return Math.max(1, getWidth() / (float) VISIBLE_ITEMS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five items of about three text sizes each, and a height of two text sizes;
        // resolveSize lets the parent's spec override this. At density 2 the text is 32 px, giving
        // 480x64.
        int width = resolveSize((int) (selectedPaint.getTextSize() * 3 * VISIBLE_ITEMS), widthMeasureSpec);
        int height = resolveSize((int) (selectedPaint.getTextSize() * 2), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so subtracting half of ascent+descent centres the text vertically on
        // the view.
        float y = getHeight() / 2f - (selectedPaint.descent() + selectedPaint.ascent()) / 2;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = selectedIndex + offset;
            // Near the ends of the list fewer neighbours are drawn; the list does not wrap.
            if (index < 0 || index >= data.size()) {
                continue;
            }
            // With width 500 the item width is 100, so offset -1 with dragged 30 draws at x=180.
            float x = getWidth() / 2f + offset * itemWidth() + dragged;
            canvas.drawText(data.get(index), x, y, offset == 0 ? selectedPaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                dragged = 0;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the sideways drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getX() - lastX;
                lastX = event.getX();
                // Dragging left brings the following entries to the middle.
                while (dragged <= -itemWidth() && selectedIndex < data.size() - 1) {
                    selectedIndex++;
                    dragged += itemWidth();
                }
                // The mirror of the loop above: dragging right steps back toward earlier entries.
                while (dragged >= itemWidth() && selectedIndex > 0) {
                    selectedIndex--;
                    dragged -= itemWidth();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The selection reached during the drag is kept; only the partial shift is
                // dropped.
                dragged = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
