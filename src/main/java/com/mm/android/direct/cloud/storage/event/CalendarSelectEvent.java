package com.mm.android.direct.cloud.storage.event;

import java.util.Calendar;

/** A day picked in a calendar view, with the id of the view it was picked in. */
public class CalendarSelectEvent {
    private final int viewId;
    private final Calendar calendar;

    public CalendarSelectEvent(int viewId, Calendar calendar) {
        this.viewId = viewId;
        this.calendar = calendar;
    }

    public int getViewId() {
        return viewId;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
