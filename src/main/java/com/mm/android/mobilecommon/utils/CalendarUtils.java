package com.mm.android.mobilecommon.utils;

import com.mm.android.mobilecommon.eventbus.event.CloudRecordCacheEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

/**
 * Tells the record screens that records of a day were deleted, so they drop what they cached.
 */
public class CalendarUtils {

    public static void notifyRecordsDeleted(Calendar day) {
        EventBus.getDefault().post(new CloudRecordCacheEvent(DateFormatter.format(day.getTimeInMillis(), "yyyy-MM-dd")));
    }
}
