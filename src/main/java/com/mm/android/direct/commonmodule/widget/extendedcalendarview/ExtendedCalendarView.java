/*
 * Builds the month calendar entirely in code: a header row with previous, title and next, then a
 * seven-column grid fed by an inner adapter. The month field holds the first day of the shown
 * month, and showMonth moves it and rebuilds the list of days with leading empty cells. The
 * selected day is kept apart from the month, so a selection survives paging and is highlighted
 * only when its own month is shown.
 */
package com.mm.android.direct.commonmodule.widget.extendedcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month calendar: a header with the month and buttons to the previous and next month, and a
 * grid of its days starting on Sunday. A clicked day becomes the selected one and is passed to
 * the listener.
 */
public class ExtendedCalendarView extends LinearLayout {
    public interface OnDayClickListener {
        void onDayClick(AdapterView<?> parent, View view, int position, long id, Day day);
    }

    /**
     * Kept on day 1 of the shown month by the constructor and by setSelectedDayByOut; showMonth
     * needs this to find the weekday the month starts on.
     */
    private final Calendar month = Calendar.getInstance();
    private final TextView title;
    private final DayAdapter adapter = new DayAdapter();
    private OnDayClickListener listener;
    private Day selected;

    public ExtendedCalendarView(Context context) {
        this(context, null);
    }

    public ExtendedCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        TextView prev = headerText(context, "<");
        title = headerText(context, "");
        TextView next = headerText(context, ">");
        // Weights of 1:3:1 give the title three fifths of the header's width.
        header.addView(prev, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonth(1);
            }
        });
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Day day = adapter.getItem(position);
                // The blank cells before the first day hold null and are ignored. The selection is
                // stored and the grid redrawn before the listener is told.
                if (day == null) {
                    return;
                }
                selected = day;
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onDayClick(parent, view, position, id, day);
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Moving to day 1 before the first showMonth(0) makes the view start on the current month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        showMonth(0);
    }

    private static TextView headerText(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        view.setText(text);
        return view;
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the month of the date, with that day selected.
     */
    public void setSelectedDayByOut(Date date) {
        if (date == null) {
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        selected = new Day(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Only the month is moved to day 1; selected keeps the day of the date, and both use
        // Calendar's zero-based month like Day does.
        month.set(selected.getYear(), selected.getMonth(), 1);
        showMonth(0);
    }

    private void showMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        // The month is shown one-based and zero-padded, so month index 2 reads "03".
        title.setText(String.format(Locale.US, "%04d-%02d", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
        List<Day> days = new ArrayList<Day>();
        // One null is added for each weekday before the first: a month starting on a Wednesday
        // (DAY_OF_WEEK 4) gets three blanks, one starting on a Sunday gets none.
        for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
            days.add(null);
        }
        // getActualMaximum gives this month's own length, for example 29 for a leap-year February.
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= count; d++) {
            days.add(new Day(month.get(Calendar.YEAR), month.get(Calendar.MONTH), d));
        }
        // The adapter's list is replaced rather than edited, and then the grid is told to redraw.
        adapter.days = days;
        adapter.notifyDataSetChanged();
    }

    private boolean isSelected(Day day) {
        // All three fields must match, so day 5 of another month is not highlighted.
        return selected != null && day.getYear() == selected.getYear() && day.getMonth() == selected.getMonth()
                && day.getDay() == selected.getDay();
    }

    private class DayAdapter extends BaseAdapter {
        List<Day> days = new ArrayList<Day>();

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Day getItem(int position) {
            return days.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables the blank cells so they cannot be clicked.
            return days.get(position) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : headerText(parent.getContext(), "");
            Day day = days.get(position);
            view.setText(day == null ? "" : String.valueOf(day.getDay()));
            boolean on = day != null && isSelected(day);
            // Every cell sets its background, so a reused cell that was selected is reset to
            // transparent.
            view.setBackgroundColor(on ? Color.rgb(0x21, 0x96, 0xf3) : Color.TRANSPARENT);
            return view;
        }
    }
}
