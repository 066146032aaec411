/*
 * Shows a 24-hour TimePicker in a fixed-size popup and reports the chosen time to a listener.
 * setSelectedTime seeds the working Date and moves the picker to that Date's hour and minute. Each
 * picker change then writes hour and minute into that Date, keeping its day and seconds. Confirm
 * passes the Date to the OnTimeConfirmListener and leaves the popup open, while cancel dismisses
 * it.
 */
package com.mm.android.direct.cctv.datetimepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.DateUtils;

import java.util.Date;

public class TimePopupWindow extends PopupWindow implements View.OnClickListener, TimePicker.OnTimeChangedListener {
    private TimePicker timePicker;
    private View conformView;
    private View cancleView;

    /**
     * Null until setSelectedTime runs; picker changes made before then are dropped by the null
     * guard in onTimeChanged.
     */
    private Date selectedTime;
    private OnTimeConfirmListener listener;

    public TimePopupWindow(Context context, int width, int height) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.timepicker_pop_layout, null);

        this.setWidth(width);
        this.setHeight(height);
        this.setOutsideTouchable(false);

        initViews(view);

        this.setContentView(view);
    }

    private void initViews(View view) {
        timePicker = (TimePicker) view.findViewById(R.id.timepicker);
        timePicker.setOnTimeChangedListener(this);
        // In 24-hour mode hourOfDay runs 0 to 23, the same range Date.setHours takes, so
        // onTimeChanged passes it through unchanged.
        timePicker.setIs24HourView(true);

        conformView = view.findViewById(R.id.conform);
        conformView.setOnClickListener(this);
        cancleView = view.findViewById(R.id.cancel);
        cancleView.setOnClickListener(this);
    }

    public interface OnTimeConfirmListener {
        void onTimeConfirmed(Date selectedTime);
    }

    public void setOnTimeConfirmListener(OnTimeConfirmListener l) {
        listener = l;
    }

    public void setSelectedTime(Date date) {
        // The field is assigned before the picker is moved, so any change callback the picker
        // fires writes into the new Date. The hour and minute are read from the argument date.
        selectedTime = DateUtils.copy(date);
        timePicker.setCurrentHour(date.getHours());
        timePicker.setCurrentMinute(date.getMinutes());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            dismiss();
            break;

        case R.id.conform:
            if (listener != null) {
                listener.onTimeConfirmed(selectedTime);
            }
            break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (selectedTime != null) {
            selectedTime.setHours(hourOfDay);
            selectedTime.setMinutes(minute);
        }
    }
}
