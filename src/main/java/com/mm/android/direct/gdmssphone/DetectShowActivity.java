/*
 * Shows the weekly detection schedule read from the intent and lets the user open
 * DetectSettingActivity to change it. loadTimes turns the 42 "state start-end" strings into a map
 * from each short week name to that day's enabled ranges, then hands the map to DetectView. A
 * RESULT_OK from the settings screen runs loadTimes again on the returned list. Both the back
 * image and the back key return the current list with RESULT_OK.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.remoteconfig.model.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 类DetectShowActivity
 * 概述可侦测时间展示
 */
public class DetectShowActivity extends BaseActivity {

    private DetectView detectView;
    /**
     * This is the list as last loaded, seven days of six slots in day order. openSettings sends it
     * and returnResult returns it.
     */
    private ArrayList<String> timeStrings;

    /**
     * LinkedHashMap keeps the days in the order of the week_short array, and the view receives
     * them in that order.
     */
    private LinkedHashMap<String,List<TimeRange>> timesByDay;

    /**
     * A slot whose state is "0" yields null, and the caller drops it. Otherwise "1
     * 08:00:00-17:30:59" becomes a range from 8:00:00 to 17:30:59. Start and end each need hour,
     * minute and second parts.
     */
    private TimeRange parseTimeRange(String time){
        String[] times = time.split(" ");
        TimeRange timeRange = null;
        if (!times[0].equals("0")) {
            times = times[1].split("-");
            String[] startTimes = times[0].split(":");
            String[] endTimes = times[1].split(":");
            TimeOfDay startTime = new TimeOfDay(Integer.parseInt(startTimes[0]), Integer.parseInt(startTimes[1]), Integer.parseInt(startTimes[2]));
            TimeOfDay endTime = new TimeOfDay(Integer.parseInt(endTimes[0]), Integer.parseInt(endTimes[1]), Integer.parseInt(endTimes[2]));

            timeRange = new TimeRange(startTime,endTime);
        }

        return timeRange;
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("time", timeStrings);

        this.setResult(RESULT_OK, intent);
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void loadTimes(Intent intent){
        timeStrings = intent.getStringArrayListExtra("time");
        // A missing list leaves timesByDay and the view as they were.
        if(timeStrings != null){
            String[] weekNames = getResources().getStringArray(R.array.week_short);
            timesByDay = new LinkedHashMap<String, List<TimeRange>>();

            for (int day = 0; day < 7; day++) {

                List<TimeRange> ranges = new ArrayList<TimeRange>();

                for(int slot = 0; slot < 6; slot++) {
                    // Element day*6+slot matches the order DetectSettingActivity writes. A day
                    // with no enabled slot gets an empty list rather than no entry.
                    TimeRange range = parseTimeRange(timeStrings.get(day * 6 + slot));

                    if(range != null) {
                        ranges.add(range);
                    }
                }

                timesByDay.put(weekNames[day], ranges);
            }
            detectView.setTimes(timesByDay);
        }
    }

    private void initViews(){
        TextView title_cnter = (TextView)findViewById(R.id.title_center);
        title_cnter.setText(R.string.remote_detect_time);

        ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_btn_back);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
        title_right_image.setBackgroundResource(R.drawable.title_btn_modify);
        title_right_image.setVisibility(View.VISIBLE);
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        detectView = (DetectView)findViewById(R.id.detect_view);
    }

    private void openSettings(){
        Intent intent = new Intent();
        intent.setClass(this,DetectSettingActivity.class);
        intent.putStringArrayListExtra("time", timeStrings);
        // Request code 0 is not checked on return; any RESULT_OK result with data reloads the
        // schedule.
        this.startActivityForResult(intent,0);

        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(resultCode == RESULT_OK && intent != null){
            loadTimes(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils3.initAppConfig(this);

        setContentView(R.layout.detect_show);
        initViews();
        // initViews must come before loadTimes, which passes the map to the detectView that
        // initViews finds.
        loadTimes(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns the current list with RESULT_OK, the same as the back image.
            returnResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
