package com.mm.common.util;

import com.company.NetSDK.NET_TIME;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Conversions between the device's NET_TIME, Date, Calendar and text. NET_TIME holds local time
 * with months counted from 1.
 */
public class DateUtils {
    private DateUtils() {
    }

    public static NET_TIME toNetTime(Date date) {
        Calendar c = toCalendar(date);
        return toNetTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /** month counts from 1, as in NET_TIME. */
    public static NET_TIME toNetTime(int year, int month, int day, int hour, int minute, int second) {
        NET_TIME time = new NET_TIME();
        time.dwYear = year;
        time.dwMonth = month;
        time.dwDay = day;
        time.dwHour = hour;
        time.dwMinute = minute;
        time.dwSecond = second;
        return time;
    }

    public static Date toDate(NET_TIME time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(time.dwYear, time.dwMonth - 1, time.dwDay, time.dwHour, time.dwMinute, time.dwSecond);
        return c.getTime();
    }

    public static long toMillis(NET_TIME time) {
        return toDate(time).getTime();
    }

    public static long toTimestamp(NET_TIME time) {
        return toMillis(time);
    }

    public static long toSeconds(NET_TIME time) {
        return toMillis(time) / 1000;
    }

    public static long toTimeValue(NET_TIME time) {
        return toSeconds(time);
    }

    public static long toTimeValue(Date date) {
        return date.getTime() / 1000;
    }

    /** Midnight at the start of the time's day. */
    public static Date getBaseDate(NET_TIME time) {
        return toDate(toNetTime(time.dwYear, time.dwMonth, time.dwDay, 0, 0, 0));
    }

    /** Negative when a is earlier than b, 0 when equal, positive when later. */
    public static int compare(NET_TIME a, NET_TIME b) {
        return Long.compare(toMillis(a), toMillis(b));
    }

    public static int compareNetTime(NET_TIME a, NET_TIME b) {
        return compare(a, b);
    }

    public static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }

    /**
     * The time as a Calendar; one that falls on another day than day is moved to that day's start
     * (00:00:00), or with end to its end (23:59:59).
     */
    public static Calendar withinDay(Date time, Date day, boolean end) {
        Calendar c = toCalendar(time);
        Calendar d = toCalendar(day);
        if (c.get(Calendar.DAY_OF_YEAR) != d.get(Calendar.DAY_OF_YEAR)) {
            c = d;
            c.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
            c.set(Calendar.MINUTE, end ? 59 : 0);
            c.set(Calendar.SECOND, end ? 59 : 0);
        }
        return c;
    }

    public static Date add(Date date, int field, int amount) {
        Calendar c = toCalendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    public static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /** The same time cut to whole seconds. */
    public static Date normalize(Date date) {
        return date == null ? null : new Date(date.getTime() / 1000 * 1000);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** Text in the given pattern rewritten as yyyyMMddHHmmss; text that doesn't parse comes back unchanged. */
    public static String formatCompact(String time, String pattern) {
        try {
            return format(new SimpleDateFormat(pattern, Locale.US).parse(time), "yyyyMMddHHmmss");
        } catch (ParseException e) {
            return time;
        }
    }

    /** "MM-dd HH:mm" text, as the summer time settings hold it; -1 when it doesn't parse. */
    public static long parseMillis(String text) {
        try {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
