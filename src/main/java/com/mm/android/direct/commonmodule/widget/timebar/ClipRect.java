package com.mm.android.direct.commonmodule.widget.timebar;

/**
 * A marked stretch of a time bar, from start to end in the bar's progress units (seconds from the
 * bar's start).
 */
public class ClipRect {
    public final long start;
    public final long end;

    public ClipRect(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
