package com.mm.android.direct.commonmodule.widget.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A time bar for playback. Progress is seconds from the start date (the day's midnight, or the
 * first record's start), up to a day later or the last record's end when the search runs past it;
 * the marks are labelled with the clock time under them, in the default time zone as the records'
 * times are read. The progress sits at the bar's centre line, and the bar shows
 * TIME_BAR_WIDTH / scale seconds across its width (scale is bar units per second). Recorded
 * stretches are filled, a cut range is shaded.
 * Dragging scrolls the time under the centre line; on release the listener gets the chosen time
 * in seconds since 1970 and the window index the bar is showing.
 */
public class DateSeekBar extends View {
    /** Bar units across the view's width. */
    public static final int TIME_BAR_WIDTH = 3600;
    /** Seconds shown across the bar at scale 1. */
    public static final int DEFAULT_DESIRED_TIME_SPAN_SECONDS = TIME_BAR_WIDTH;
    public static final float totalUnits = TIME_BAR_WIDTH;
    private static final int DAY_SECONDS = 24 * 3600;
    /** The spacings tried for the hour marks, finest first; the first whose labels fit (else the last) is drawn. */
    private static final int[] MARK_STEPS = {600, 1800, 3600, 7200, 3 * 3600, 6 * 3600};

    public interface SeekBarListener {
        void onSeekBarStart(DateSeekBar seekBar, float start, float end);

        void onSeekBarPressed(DateSeekBar seekBar, float start, float end);

        void onSeekBarMove(DateSeekBar seekBar, float progress);

        void onSeekBarStop(DateSeekBar seekBar, long progress, int winIndex);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ClipRect> clips = new ArrayList<ClipRect>();
    private SeekBarListener listener;
    private Date startDate = new Date();
    private float scale = 1;
    private float progress;
    private int winIndex;
    private boolean canTouch = true;
    private float cutStart = -1;
    private float cutStop = -1;
    private float lastX;
    private float downX;
    private boolean dragging;
    private final int touchSlop;

    public DateSeekBar(Context context) {
        this(context, null);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trackPaint.setColor(Color.DKGRAY);
        fillPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        cutPaint.setColor(Color.argb(0xa0, 0x19, 0x76, 0xd2)); // blue, seen on each fill and on the track
        linePaint.setColor(context.getResources().getColor(R.color.playback_timebar_line));
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setFillColoe(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setWinIndex(int winIndex) {
        this.winIndex = winIndex;
    }

    public void setStartDate(Date startDate) {
        if (startDate != null) {
            this.startDate = startDate;
        }
        invalidate();
    }

    public void setScale(float scale) {
        if (scale > 0) {
            this.scale = scale;
        }
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, end()));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public Date getDateAt(float progress) {
        return new Date(startDate.getTime() + (long) (progress * 1000));
    }

    public void setClipRects(List<ClipRect> rects) {
        clips.clear();
        if (rects != null) {
            clips.addAll(rects);
        }
        invalidate();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setCutStartProgress(float progress) {
        cutStart = progress;
        cutStop = -1;
        invalidate();
    }

    public void setCutStopProgress(float progress) {
        cutStop = progress;
        invalidate();
    }

    public void clearCut() {
        cutStart = -1;
        cutStop = -1;
        invalidate();
    }

    public void reset() {
        clips.clear();
        clearCut();
        setPressed(false);
        dragging = false;
        invalidate();
    }

    /** The bar's last second: the day's, or the last record's of a search that runs longer. */
    private float end() {
        float end = DAY_SECONDS;
        for (ClipRect clip : clips) {
            end = Math.max(end, clip.end);
        }
        return end;
    }

    /** Seconds shown across the width. */
    private float span() {
        return TIME_BAR_WIDTH / scale;
    }

    private float secondsPerPixel() {
        return span() / Math.max(1, getWidth());
    }

    private float toX(float seconds) {
        return getWidth() / 2f + (seconds - progress) / secondsPerPixel();
    }

    private float visibleStart() {
        return progress - span() / 2;
    }

    private float visibleEnd() {
        return progress + span() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        // the hour labels stand above the track, which starts below them
        float top = Math.min(h / 2f, textPaint.getTextSize() + 4);
        canvas.drawRect(0, top, getWidth(), h, trackPaint);
        for (ClipRect clip : clips) {
            canvas.drawRect(toX(clip.start), top, toX(clip.end), h, fillPaint);
        }
        if (cutStart >= 0) {
            float end = cutStop >= 0 ? cutStop : progress;
            canvas.drawRect(toX(cutStart), top, toX(end), h, cutPaint);
        }
        // An hour mark (or finer when zoomed in) with its time, the marks far enough apart for their labels.
        int step = MARK_STEPS[0];
        for (int i = 1; i < MARK_STEPS.length && step / secondsPerPixel() < textPaint.measureText("00:00") + 8; i++) {
            step = MARK_STEPS[i];
        }
        // the clock's second of the day at the bar's start; marks fall on whole clock steps
        int clock = (int) ((startDate.getTime() + TimeZone.getDefault().getOffset(startDate.getTime())) / 1000 % DAY_SECONDS);
        int t = (int) ((Math.max(0, visibleStart()) + clock) / step) * step;
        for (t = t < clock ? t + step : t; t - clock <= Math.min(end(), visibleEnd()); t += step) {
            float x = toX(t - clock);
            canvas.drawLine(x, top, x, (top + h) / 2f, linePaint);
            canvas.drawText(String.format(Locale.US, "%02d:%02d", t / 3600 % 24, t % 3600 / 60), x + 2, top - 4, textPaint);
        }
        canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onSeekBarStart(this, visibleStart(), visibleEnd());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    setPressed(true);
                    if (listener != null) {
                        listener.onSeekBarPressed(this, visibleStart(), visibleEnd());
                    }
                }
                if (dragging) {
                    // Dragging right brings earlier time under the centre line.
                    setProgress(progress - (event.getX() - lastX) * secondsPerPixel());
                    if (listener != null) {
                        listener.onSeekBarMove(this, progress);
                    }
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onSeekBarStop(this, startDate.getTime() / 1000 + (long) progress, winIndex);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
