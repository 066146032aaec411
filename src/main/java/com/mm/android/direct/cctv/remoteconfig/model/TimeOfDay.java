package com.mm.android.direct.cctv.remoteconfig.model;

/**
 * A time of day in hours, minutes and seconds.
 */
public class TimeOfDay {
    private final int hour;
    private final int minute;
    private final int second;

    public TimeOfDay(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Seconds since midnight.
     */
    public int toSeconds() {
        return hour * 3600 + minute * 60 + second;
    }
}
