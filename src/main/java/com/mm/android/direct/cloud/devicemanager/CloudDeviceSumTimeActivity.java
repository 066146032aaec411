/*
 * Lets the user edit a summer-time range given as two "MM-dd HH:mm" strings in the "from_time" and
 * "to_time" extras, then hands the edited pair back to the caller. onCreate first parses the
 * extras into month, day, hour and minute fields. It then builds a SettingsClickListener with this
 * activity as its callback and wires it to the title buttons and the two range rows. Last, it sets
 * up year-less date pickers and 24-hour time pickers whose listeners rewrite the two text views.
 * The text views hold the result: reset, getStartTimeText and getAddress all read them back.
 */
package com.mm.android.direct.cloud.devicemanager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.cloud.devicemanager.presenter.SettingsClickListener;
import com.mm.android.direct.cloud.devicemanager.listener.DeviceOperationCallback;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class CloudDeviceSumTimeActivity extends BaseActivity implements DeviceOperationCallback {

    /**
     * Shows the range start; reset returns its text as "beginSumTime" and getStartTimeText reports
     * it, so every start picker change is written here.
     */
    private TextView fromTimeText;
    private TextView toTimeText;

    private RelativeLayout fromLayout;
    private RelativeLayout toLayout;

    /**
     * Collapsible panels that hold each end's date and time pickers; open toggles their
     * visibility.
     */
    private LinearLayout fromDateTimeLayout;
    private LinearLayout toDateTimeLayout;

    private TimePicker fromTimePicker;
    private TimePicker toTimePicker;

    private DatePicker  fromDatePicker;
    private DatePicker  toDatePicker;

    /**
     * Raw extra values, shown as they are until initPickers overwrites the text views with the
     * reformatted values.
     */
    private String      fromTime;
    private String      toTime;

    /**
     * The month is 1-based as written in the extra; initPickers subtracts one for Date and
     * DatePicker, which count months from 0.
     */
    private int         fromMonth;
    private int         fromDay;
    private int         fromHour;
    private int         fromMinute;

    private int         toMonth;
    private int         toDay;
    private int         toHour;
    private int         toMinute;

    /**
     * True means the next open call for that end expands its panel; expanding one end resets the
     * other's flag to true, so the other row's next click expands it again.
     */
    private boolean     fromExpanded = true;
    private boolean     toExpanded   = true;

    /**
     * Attached as the click listener of the back, save and row views, with this activity passed as
     * its DeviceOperationCallback; it must exist before initViews attaches it.
     */
    private SettingsClickListener presenter;

    /**
     * Hides the year field of the date picker.
     */
    private void hideYearField(DatePicker datePicker){
        Class<?> datePickerObj = datePicker.getClass();

        Field f = null;

        try {
            // From API 21 the year view is found through the platform's "year" id; if the id or
            // the view is missing, f stays null and the method returns at the null check, leaving
            // the year visible.
            if (Build.VERSION.SDK_INT >= 21) {
                int yearId = Resources.getSystem().getIdentifier("year", "id", "android");
                if (yearId != 0) {
                    View yearPicker = datePicker.findViewById(yearId);
                    if (yearPicker != null) {
                        yearPicker.setVisibility(View.GONE);
                        return;
                    }
                }
            }
            else {
                // Older pickers keep the year view in a private field whose name depends on the
                // API level, read through reflection below.
                if (Build.VERSION.SDK_INT >= 14){
                    f = datePickerObj.getDeclaredField("mYearSpinner");
                }else{
                    f = datePickerObj.getDeclaredField("mYearPicker");
                }
            }
            if (f == null) return;
            f.setAccessible(true);
            View dataPicker = (View)f.get(datePicker);
            dataPicker.setVisibility(View.GONE);
        } catch (IllegalAccessException e) {
            // A missing or inaccessible field only logs the stack trace, and the picker keeps its
            // year field.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits each value on the space into date and time, then on "-" and ":"; for "03-10 02:00"
     * this gives month 3, day 10, hour 2, minute 0. A value without a space or with non-numeric
     * parts throws, and a null extra fails on split, so both strings must arrive in this form.
     */
    private void parseRange(String from , String to){
    	String split = " ";
		String[] fEntity = from.split(split);
		String[] fDate = fEntity[0].split("-");
		String[] fTime = fEntity[1].split(":");

		fromMonth = Integer.parseInt(fDate[0]);
		fromDay   = Integer.parseInt(fDate[1]);
		fromHour  = Integer.parseInt(fTime[0]);
		fromMinute = Integer.parseInt(fTime[1]);

		String[] tEntity = to.split(split);
        String[] tDate = tEntity[0].split("-");
        String[] tTime = tEntity[1].split(":");

        toMonth = Integer.parseInt(tDate[0]);
        toDay   = Integer.parseInt(tDate[1]);
        toHour  = Integer.parseInt(tTime[0]);
        toMinute = Integer.parseInt(tTime[1]);
    }

    /**
     * Must run before initViews, which reads the range fields and the presenter set here;
     * initPickers also reads the range fields.
     */
    private void readExtras() {
        fromTime = getIntent().getStringExtra("from_time");
		toTime = getIntent().getStringExtra("to_time");
        parseRange(fromTime, toTime);
        presenter = new SettingsClickListener(this, this);
    }

    private void initViews() {
        fromTimeText = (TextView) this.findViewById(R.id.summer_time_from_date);
        toTimeText = (TextView) this.findViewById(R.id.summer_time_to_date);

        // Shows the raw extras first; initPickers replaces them with the zero-padded
        // SimpleDateFormat output.
        fromTimeText.setText(fromTime);
        toTimeText.setText(toTime);

        TextView title = (TextView) this.findViewById(R.id.title_center);
        title.setText(R.string.cloud_add_device_summer_time);
        ImageView back = (ImageView) this.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_back_btn_s);
        back.setOnClickListener(presenter);
        ImageView right = (ImageView) this.findViewById(R.id.title_right_image);
        right.setBackgroundResource(R.drawable.title_save_btn);
        right.setVisibility(View.VISIBLE);
        right.setOnClickListener(presenter);

        fromLayout = (RelativeLayout) this.findViewById(R.id.summer_time_from_layout);
        fromLayout.setOnClickListener(presenter);

        toLayout = (RelativeLayout) this.findViewById(R.id.summer_time_to_layout);
        toLayout.setOnClickListener(presenter);

        fromDateTimeLayout = (LinearLayout) this.findViewById(R.id.from_date_time_Layout);
        toDateTimeLayout = (LinearLayout) this.findViewById(R.id.to_date_time_Layout);

        fromDatePicker = (DatePicker) findViewById(R.id.from_date_picker);
        fromTimePicker = (TimePicker) findViewById(R.id.from_time_picker);

        toDatePicker = (DatePicker) findViewById(R.id.to_date_picker);
        toTimePicker = (TimePicker) findViewById(R.id.to_time_picker);
    }

    /**
     * Each end follows the same pattern. A Date seeded from the parsed fields is formatted into
     * the text view. The pickers' listeners then edit that same captured Date, so a date change
     * keeps the chosen time and a time change keeps the chosen date. The year comes from the
     * current date and is not shown.
     */
    private void initPickers() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);

        final Date fromDate = new Date();
        // Setting the day to 1 before the month keeps Date from rolling over: on the 31st, moving
        // to a 30-day month would otherwise land in the following month before the real day is
        // applied.
        fromDate.setDate(1);
        fromDate.setMonth(fromMonth - 1);
        fromDate.setDate(fromDay);
        fromDate.setHours(fromHour);
        fromDate.setMinutes(fromMinute);

        // Formats in the default time zone; month 3, day 10, 2:00 becomes "03-10 02:00".
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String time = sdf.format(fromDate);
        fromTimeText.setText(time);

        // DatePicker months are 0-based, hence fromMonth - 1; the year is the current one, and
        // configurePickers has already hidden its field.
        fromDatePicker.init(year, fromMonth - 1, fromDay,
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // Same day-1-first order as the seed, so the previous day of month cannot
                        // push the new month forward.
                        fromDate.setDate(1);
                        fromDate.setMonth(monthOfYear);
                        fromDate.setDate(dayOfMonth);

                        String time = sdf.format(fromDate);
                        fromTimeText.setText(time);
                    }
                });

        // The hour and minute are seeded before the listener is attached, so seeding does not fire
        // onTimeChanged.
        fromTimePicker.setCurrentHour(fromHour);
        fromTimePicker.setCurrentMinute(fromMinute);
        fromTimePicker.setOnTimeChangedListener(
                new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay,
                                              int minute) {
                        fromDate.setHours(hourOfDay);
                        fromDate.setMinutes(minute);

                        String time = sdf.format(fromDate);
                        fromTimeText.setText(time);
                    }
                });

        // The end of the range repeats the same steps with its own Date and formatter.
        final Date toDate = new Date();
        toDate.setDate(1);
        toDate.setMonth(toMonth - 1);
        toDate.setDate(toDay);
        toDate.setHours(toHour);
        toDate.setMinutes(toMinute);

        final SimpleDateFormat toSdf = new SimpleDateFormat("MM-dd HH:mm");
        String toTimeFromDate = toSdf.format(toDate);
        toTimeText.setText(toTimeFromDate);

        toDatePicker.init(year, toMonth - 1, toDay,
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        toDate.setDate(1);
                        toDate.setMonth(monthOfYear);
                        toDate.setDate(dayOfMonth);

                        String time = toSdf.format(toDate);
                        toTimeText.setText(time);
                    }
                });

        toTimePicker.setCurrentHour(toHour);
        toTimePicker.setCurrentMinute(toMinute);
        toTimePicker.setOnTimeChangedListener(
                new TimePicker.OnTimeChangedListener() {

                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay,
                                              int minute) {
                        toDate.setHours(hourOfDay);
                        toDate.setMinutes(minute);

                        String time = toSdf.format(toDate);
                        toTimeText.setText(time);
                    }
                });
    }

    /**
     * Hides the year on both date pickers and switches both time pickers to 24-hour mode, matching
     * the HH hours written to the text views.
     */
    private void configurePickers() {
        hideYearField(fromDatePicker);
        hideYearField(toDatePicker);

        fromTimePicker.setIs24HourView(true);
        toTimePicker.setIs24HourView(true);
    }

    /**
     * Returns the shown start and end text as "beginSumTime" and "endSumTime" with RESULT_OK and
     * closes the screen; these are the values formatted by initPickers and the picker listeners.
     */
    @Override
    public void reset() {
        Intent intent = new Intent();
        intent.putExtra("beginSumTime", fromTimeText.getText().toString());
        intent.putExtra("endSumTime", toTimeText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     *
     * <p>Description: 打开，通过日期 ，如果第一个展开第二个就收起</p>
     */
    @Override
    public void open(Context context, int type) {
        // Type 0 toggles the start panel and type 1 the end panel; any other value does nothing.
        switch (type) {
        case 0: {
            // Expanding the start panel collapses the end panel and resets its flag, so one click
            // reopens it; collapsing touches only the start panel.
            if (fromExpanded) {
                fromDateTimeLayout.setVisibility(View.VISIBLE);
                toDateTimeLayout.setVisibility(View.GONE);
                fromExpanded = false;
                toExpanded = true;
            } else {
                fromDateTimeLayout.setVisibility(View.GONE);
                fromExpanded = true;
            }
            break;
        }

        case 1: {
            if (toExpanded) {
                fromDateTimeLayout.setVisibility(View.GONE);
                toDateTimeLayout.setVisibility(View.VISIBLE);
                toExpanded = false;
                fromExpanded = true;
            } else {
                toDateTimeLayout.setVisibility(View.GONE);
                toExpanded = true;
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public void selectDevice(String value) {
        showToast(value);
    }

    @Override
    public String getStartTimeText() {
        return fromTimeText.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in order: extras, views, picker modes, picker values, because each step
        // uses fields or views prepared by the one before.
        setContentView(R.layout.device_settings_summer_time);
        super.onCreate(savedInstanceState);
        readExtras();
        initViews();
        configurePickers();
        initPickers();
    }

    @Override
    public String getAddress() {
        // Reports the end-of-range text through the callback's getAddress.
        return toTimeText.getText().toString();

    }

}
