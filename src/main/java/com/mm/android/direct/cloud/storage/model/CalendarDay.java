package com.mm.android.direct.cloud.storage.model;

import java.util.Calendar;

/** One day cell of the record calendar and its state (whether it has records). */
public class CalendarDay {
    private Calendar date;
    private int state;

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    /** The day as picked: the same Calendar as getDate. */
    public Calendar getCalendar() {
        return date;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
