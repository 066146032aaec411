package com.mm.android.direct.cctv.callback;

import java.util.Date;

/**
 * The pickers of the playback time screen: a calendar, then a time picker, for the start or the end.
 */
public interface PlaybackTimeCallback {
    void showCalendarForStart(Date date);

    void showCalendarForEnd(Date date);

    void showTimePickerForStart(Date date);

    void showTimePickerForEnd(Date date);

    void dismissCalendar();

    void dismissTimePicker();
}
