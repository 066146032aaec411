/*
 * Edits one time range with two 24-hour pickers and returns it to the activity that started this
 * one. loadTimes reads an incoming "index" and a "start-end" text into the pickers. The OK button
 * reads the pickers again and checks that the end is after the start. If it is, the same index
 * comes back with a newly formatted range. The back image leaves with no result set.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.Locale;

public class DateSettingActivity extends BaseActivity{

    private TimePicker startTimePicker;
    private TimePicker endTimePicker;
    /**
     * These are picker values copied out on load and on OK. startIndex passes unchanged from the
     * incoming intent to the result, so the receiver knows which row was edited.
     */
    private int startIndex, startHour, startMinute, endHour, endMinute;
    private void closeActivity() {
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void setupStatusBar() {
    	CommonUtils3.initAppConfig(this);
    }

    private void initViews(){
        TextView title_cnter = (TextView)findViewById(R.id.title_center);
        title_cnter.setText(R.string.remote_detect_time);

        ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_btn_back);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        startTimePicker = (TimePicker) findViewById(R.id.timePicker);
        startTimePicker.setIs24HourView(true);
        endTimePicker = (TimePicker) findViewById(R.id.timePicker2);
        endTimePicker.setIs24HourView(true);

        Button btn_ok = (Button) findViewById(R.id.date_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus makes a picker commit a value still being typed into its field,
                // so the reads below see what is on screen.
                startTimePicker.clearFocus();
                endTimePicker.clearFocus();
                startTimePicker.invalidate();
                endTimePicker.invalidate();
                startHour = startTimePicker.getCurrentHour();
                startMinute = startTimePicker.getCurrentMinute();
                endHour = endTimePicker.getCurrentHour();
                endMinute = endTimePicker.getCurrentMinute();

                // An invalid range keeps the screen open and passes the pb_time_restrict string to
                // the inherited onSpeedChanged.
                if(isTimeRangeValid()) {
                    Intent intent = new Intent();
                    // Seconds are fixed so the range covers whole minutes: start 8:05 and end
                    // 17:30 give "08:05:00-17:30:59". Locale.US keeps the digits ASCII whatever
                    // the device language.
                    String timeText = String.format(Locale.US,"%02d:%02d:00-%02d:%02d:59",startHour,startMinute,endHour,endMinute);
                    intent.putExtra("index",startIndex);
                    intent.putExtra("time", timeText);
                    setResult(RESULT_OK, intent);
                    closeActivity();
                }
                else {
                    onSpeedChanged(R.string.pb_time_restrict);
                }
            }
        });
    }

    private void loadTimes(){
        try {
            // A missing or malformed "time" extra throws inside this block, is printed, and leaves
            // the pickers at what they showed. Only the hour and minute of each side are read;
            // seconds are ignored.
            startIndex = this.getIntent().getIntExtra("index", 0);
            String time = this.getIntent().getStringExtra("time");
            String [] times = time.split("-");
            String [] sTimes = times[0].split(":");
            String [] eTimes = times[1].split(":");

            startHour = Integer.valueOf(sTimes[0]);
            startMinute = Integer.valueOf(sTimes[1]);
            endHour = Integer.valueOf(eTimes[0]);
            endMinute = Integer.valueOf(eTimes[1]);

            startTimePicker.setCurrentHour(startHour);
            startTimePicker.setCurrentMinute(startMinute);
            endTimePicker.setCurrentHour(endHour);
            endTimePicker.setCurrentMinute(endMinute);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean isTimeRangeValid(){
        boolean ret = false;
        // Hours are compared first, then minutes. 09:50 to 10:10 gives h=1 and passes despite
        // min=-20. 08:30 to 08:30 gives h=0 and min=0 and fails, so the end must be strictly
        // later.
        int h = endHour - startHour;
        int min = endMinute - startMinute;

        if(h >0 || ( h == 0 && min > 0 )){
            ret = true;
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setupStatusBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_setting);
        // initViews must run first, since loadTimes writes into the pickers it looks up.
        initViews();
        loadTimes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
