/*
 * Each row gets an equal share of the view height, in the map's insertion order, so the caller's
 * order sets the day order. A label column of fixed width sits on the left. The width left over
 * stands for 24 hours, and each period is placed by its seconds since midnight.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a week of detection periods: one row per day, its name on the left and a bar for each
 * period across the 24 hours.
 */
public class DetectView extends View {
    private static final int DAY_SECONDS = 24 * 3600;
    /**
     * Starts empty, so drawing before setTimes paints nothing. setTimes keeps the caller's map
     * itself, not a copy.
     */
    private LinkedHashMap<String, List<TimeRange>> times = new LinkedHashMap<String, List<TimeRange>>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Paint barPaint = new Paint();

    public DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        linePaint.setColor(Color.LTGRAY);
        barPaint.setColor(Color.rgb(0x3c, 0x9c, 0xe8));
    }

    public void setTimes(LinkedHashMap<String, List<TimeRange>> times) {
        this.times = times;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (times.isEmpty()) {
            return;
        }
        float rowHeight = getHeight() / (float) times.size();
        // The label column is as wide as four W glyphs in the text paint; day names are not
        // measured.
        float left = textPaint.measureText("WWWW");
        float width = getWidth() - left;
        int row = 0;
        for (Map.Entry<String, List<TimeRange>> day : times.entrySet()) {
            float top = row * rowHeight;
            // The baseline is the row middle plus a third of the text size, which roughly centres
            // the label on the row.
            canvas.drawText(day.getKey(), 0, top + rowHeight / 2 + textPaint.getTextSize() / 3, textPaint);
            canvas.drawLine(left, top + rowHeight / 2, getWidth(), top + rowHeight / 2, linePaint);
            for (TimeRange range : day.getValue()) {
                // With a drawing width of 240, a period from 06:00 to 12:00 gives start = left +
                // 240 * 21600 / 86400 = left + 60, and end = left + 120.
                float start = left + width * range.getStart().toSeconds() / DAY_SECONDS;
                float end = left + width * range.getEnd().toSeconds() / DAY_SECONDS;
                // Each bar covers the middle half of its row, centred on the row's line.
                canvas.drawRect(start, top + rowHeight / 4, end, top + rowHeight * 3 / 4, barPaint);
            }
            row++;
        }
    }
}
