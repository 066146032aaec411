/*
 * Shows a calendar inside a fixed-size popup and reports the picked day to a listener. The owner
 * calls setSelectedDate to seed the working Date and highlight that day in the calendar. Each day
 * tap then rewrites that Date's year, month and day in place, leaving its time of day as it was.
 * The confirm button hands the Date to the registered OnDateConfirmListener without closing the
 * popup, while cancel only dismisses it.
 */
package com.mm.android.direct.cctv.datetimepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.mm.android.direct.commonmodule.widget.extendedcalendarview.Day;
import com.mm.android.direct.commonmodule.widget.extendedcalendarview.ExtendedCalendarView;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;

import java.util.Date;

public class CalendarPopupWindow extends PopupWindow implements View.OnClickListener,
                                                            ExtendedCalendarView.OnDayClickListener {
    /**
     * Working date that day clicks edit in place. It stays null until setSelectedDate runs, so
     * that call has to come before the first day tap can reach onDayClick.
     */
    private Date selectedDate;
    private OnDateConfirmListener listener;
    private ExtendedCalendarView calendarView;
    private View conformView;
    private View cancleView;

    public CalendarPopupWindow(Context context, int width, int height) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.calendar_pop_layout, null);

        this.setWidth(width);
        this.setHeight(height);
        this.setOutsideTouchable(false);

        initViews(view);

        this.setContentView(view);
    }

    private void initViews(View view) {
        calendarView = (ExtendedCalendarView) view.findViewById(R.id.calendar);
        calendarView.setOnDayClickListener(this);
        conformView = view.findViewById(R.id.conform);
        conformView.setOnClickListener(this);
        cancleView = view.findViewById(R.id.cancel);
        cancleView.setOnClickListener(this);
    }

    @Override
    public void onDayClick(AdapterView<?> parent, View view, int position, long id, Day dayInfo) {
        // Moving to day 1 first keeps java.util.Date's lenient rollover from shifting the month.
        // For example, from January 31, setting the month to February directly would give February
        // 31, which normalizes into early March.
        selectedDate.setDate(1);
        // Date.setYear counts years from 1900, so a Day year of 2024 is stored as 124.
        selectedDate.setYear(dayInfo.getYear() - 1900);
        selectedDate.setMonth(dayInfo.getMonth());
        selectedDate.setDate(dayInfo.getDay());
    }

    public interface OnDateConfirmListener {
        void onDateConfirmed(Date selectedDate);
    }

    public void setOnDateConfirmListener(OnDateConfirmListener l) {
        listener = l;
    }

    public void setSelectedDate(Date date) {
        // Keeps what DateUtils.copy returns rather than the caller's object, then marks that day
        // in the calendar view.
        selectedDate = DateUtils.copy(date);
        calendarView.setSelectedDayByOut(selectedDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            dismiss();
            break;

        case R.id.conform:
            // Confirm leaves the popup open; only cancel dismisses it, so closing after a confirm
            // is up to the listener.
            if (listener != null) {
                listener.onDateConfirmed(selectedDate);
            }
            break;
        }
    }
}
