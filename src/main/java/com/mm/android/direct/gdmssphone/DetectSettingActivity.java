/*
 * Edits a weekly detection schedule of seven days with six slots each, held in timeSlots as an
 * on/off state plus a "start-end" range. The 42 strings from the intent are parsed once, and one
 * day at a time is shown in six rows. The shown rows are copied back into timeSlots before another
 * day is shown and on save. Tapping a row edits its range in DateSettingActivity, the date row
 * picks the shown day, and the copy row picks days that receive the shown rows on save. Save
 * returns all 42 strings in the same order; back leaves without a result.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import java.util.ArrayList;

/**
 * 类DetectSettingActivity
 * 概述可侦测时间设置
 */
public class DetectSettingActivity extends BaseActivity {

    /**
     * The four id arrays are parallel: entry i of each belongs to row i, and each has six entries
     * to match the six slots per day.
     */
    private static final int[] layoutIds = {R.id.detect_time1_layout, R.id.detect_time2_layout, R.id.detect_time3_layout,
            R.id.detect_time4_layout,R.id.detect_time5_layout,R.id.detect_time6_layout};

    private static final int[] timeIds = {R.id.detect_time1, R.id.detect_time2, R.id.detect_time3, R.id.detect_time4,
            R.id.detect_time5,R.id.detect_time6};

    private static final int[] textIds = {R.id.detect_time1_text, R.id.detect_time2_text, R.id.detect_time3_text,
            R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text};

    private static final int[] checkIds = {R.id.detect_time1_check, R.id.detect_time2_check, R.id.detect_time3_check,
            R.id.detect_time4_check,R.id.detect_time5_check,R.id.detect_time6_check};

    private View dateLayout;
    private TextView dateText;
    private View copyLayout;
    private TextView copyText;
    /**
     * Indexed [day][slot]. parseTimes fills every cell before any row is shown or saved.
     */
    private TimeSlot[][] timeSlots = new TimeSlot[7][6];
    private View [] timeLayouts = new View[6];
    private TextView[] timeValueViews = new TextView[6];
    private TextView[] timeLabelViews = new TextView[6];
    private ImageView[] checkViews = new ImageView[6];

    /**
     * Holds the days picked in the copy chooser. It is null until that chooser returns, and null
     * again after the shown day changes.
     */
    private ArrayList<Integer> selectedDays;
    private String[] weekNames;
    /**
     * This is the day whose slots are on screen. keepShownDay writes into this day, so it may
     * change only after the rows are stored.
     */
    private int currentDay;

    public DetectSettingActivity() {

    }

    private void finishActivity() {
        this.finish();
        this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    private void openTimeSetting(int index, String time) {
        Intent intent = new Intent();
        intent.setClass(this, DateSettingActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("time", time);
        startActivityForResult(intent, 102);

        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * The tag, "on" or "off", is what keepShownDay reads; the selected flag only drives the
     * drawable. showDay sets the tag before any row can be tapped. Any tag other than "off" flips
     * to "off".
     */
    private void toggleCheck(ImageView view){
        boolean isOn;
        if(view.getTag().equals("off")){
            view.setTag("on");
            isOn = true;
        }else{
            view.setTag("off");
            isOn = false;
        }
        view.setSelected(isOn);
    }

    private void setCheckState(ImageView view,String state){
        boolean isOn;
        // Only "1" counts as on; any other state, such as the default "0", turns the row off.
        if(state.equals("1")){
            view.setTag("on");
            isOn = true;
        }else{
            view.setTag("off");
            isOn = false;
        }
        view.setSelected(isOn);
    }

    /**
     * Expects 42 entries ordered by day, then slot, each as "state start-end", for example "1
     * 08:00:00-17:30:59". A null list leaves every slot off with no range.
     */
    private void parseTimes(ArrayList<String> time){
        if(time == null){
            for (int day = 0; day < 7; day ++){
                for (int i = 0; i < 6; i++){
                    timeSlots[day][i] = new TimeSlot();
                }
            }
            return;
        }
        // Slot i of day d is element d*6+i, so day 1 slot 2 comes from element 8. A list shorter
        // than 42 throws here.
        for (int day = 0; day < 7; day ++){
            for (int i =0; i < 6; i++){
                String t = time.get(day * 6 + i);
                TimeSlot timeSlot = new TimeSlot();
                // The text before the first space is the state, and the next token is the range
                // with its seconds.
                String[] times = t.split(" ");
                timeSlot.state = times[0];
                String [] timesFinal = times[1].split("-");
                // An end of 24:00:00 becomes 23:59:59, so "1 08:00:00-24:00:00" is stored as range
                // "08:00:00-23:59:59". Other ranges are kept as given.
                if(timesFinal[1] != null && "24:00:00".equals(timesFinal[1])){
                    timesFinal[1] = "23:59:59";
                    timeSlot.range = timesFinal[0] + "-" +timesFinal[1];
                }else {
                    timeSlot.range = times[1];
                }

                timeSlots[day][i] = timeSlot;
            }
        }
    }

    private void setupStatusBar() {
    	CommonUtils3.initAppConfig(this);
    }

    /**
     * Fills the six rows from the stored slots. Edits made in the rows are written back by
     * saveTimes and before another day is shown.
     */
    private void showDay(int day){
        dateText.setText(weekNames[day]);
        TimeSlot[] times = timeSlots[day];
        for (int i = 0; i < 6; i ++){
            setCheckState(checkViews[i],times[i].state);
            // A slot with a null range, as after a null input list, shows an empty row.
            timeValueViews[i].setText(times[i].range);
        }
    }

    private void initData(){
        // parseTimes must run before showDay, which reads every slot of day 0.
        ArrayList<String> times = getIntent().getStringArrayListExtra("time");
        parseTimes(times);

        Resources res = getResources();
        weekNames = res.getStringArray(R.array.week_short);

        currentDay = 0;

        showDay(0);
    }

    private void openWeekdayChooser(int channel){
        Intent intent = new Intent();
        intent.setClass(this,WeekdayChooseActivity.class);

        // The chooser gets the shown day in a one-element "usefulDays" list with type 1. Its
        // result arrives under request 100.
        ArrayList<Integer> channelUseful = new ArrayList<Integer>();
        channelUseful.add(channel);
        intent.putIntegerArrayListExtra("usefulDays", channelUseful);
        intent.putExtra("type",1);
        startActivityForResult(intent,100);

        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    private void initViews(){
        TextView title_cnter = (TextView)findViewById(R.id.title_center);
        title_cnter.setText(R.string.remote_detect_time);

        ImageView title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_left_image.setBackgroundResource(R.drawable.title_btn_back);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
        title_right_image.setBackgroundResource(R.drawable.title_save_btn);
        title_right_image.setVisibility(View.VISIBLE);
        title_right_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTimes();
            }
        });

        dateText = (TextView)findViewById(R.id.detect_date);
        dateLayout = findViewById(R.id.detect_date_layout);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeekdayChooser(currentDay);
            }
        });

        copyText = (TextView)findViewById(R.id.detect_copy);
        copyLayout = findViewById(R.id.detect_copy_layout);

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCopyChooser(currentDay);
            }
        });

        // The check icon toggles the tag, and the label gets its 1-based row number appended. A
        // tap on the row opens the range editor with that row's current text.
        for (int i = 0; i < 6; i ++){
            timeLayouts[i] = findViewById(layoutIds[i]);
            timeValueViews[i] = (TextView)findViewById(timeIds[i]);
            timeLabelViews[i] = (TextView)findViewById(textIds[i]);
            checkViews[i] = (ImageView) findViewById(checkIds[i]);
            checkViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImageView view2 = (ImageView) view;
                    toggleCheck(view2);
                }
            });
            timeLabelViews[i].setText(timeLabelViews[i].getText()+" "+(i+1));

            // The index is copied to a final local so each listener keeps its own row index.
            final int index = i;
            timeLayouts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String timeStr = timeValueViews[index].getText().toString();
                    openTimeSetting(index, timeStr);
                }
            });
        }
    }

    private void openCopyChooser(int channel){
        Intent intent = new Intent();
        intent.setClass(this,WeekdayChooseActivity.class);
        // Unlike the date chooser, this passes the shown day as "index" with type 3 and expects a
        // "usefulDays" list back under request 101.
        intent.putExtra("index",channel);
        intent.putExtra("type",3);
        startActivityForResult(intent,101);

        this.overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /** Copies the shown day's six rows into its stored slots, and returns those slots. */
    private TimeSlot[] keepShownDay(){
        TimeSlot[] times = timeSlots[currentDay];
        for (int i =0; i< 6; i ++){
            times[i].state = checkViews[i].getTag().equals("on")?"1":"0";
            times[i].range = timeValueViews[i].getText().toString();
        }
        return times;
    }

    /**
     * The shown rows are stored first, then copied to the chosen days. All 42 slots are then
     * flattened day by day into "state range" strings, the inverse of parseTimes.
     */
    private void  saveTimes(){
        TimeSlot[] times = keepShownDay();

        if(selectedDays != null) {
            for (Integer day : selectedDays) {
                // The shown day may be among the chosen days; it is skipped since it already holds
                // these rows.
                if (day != currentDay) {
                    TimeSlot[] copyTimes = timeSlots[day];
                    for (int i = 0; i < 6; i++) {
                        // Fields are copied, not the TimeSlot objects, so each day keeps its own
                        // slots.
                        copyTimes[i].state = times[i].state;
                        copyTimes[i].range = times[i].range;
                    }
                }
            }
        }

        ArrayList<String> timeStrings = new ArrayList<String>();
        for (int day = 0; day < 7; day ++){
            for (int i =0; i < 6; i++){
                TimeSlot timeSlot = timeSlots[day][i];
                timeStrings.add(timeSlot.state + " "+timeSlot.range);
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("time", timeStrings);

        setResult(RESULT_OK, intent);
        finishActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(data != null) {
                switch (requestCode) {
                    case 100:
                        // Request 100: the rows still belong to the old day here, so they are
                        // stored before currentDay changes. A missing "channelNum" selects day 0.
                        keepShownDay();
                        currentDay = data.getIntExtra("channelNum", 0);
                        dateText.setText(weekNames[currentDay]);
                        // Switching days clears the copy label and the copy targets.
                        copyText.setText("");
                        selectedDays = null;

                        showDay(currentDay);
                        break;

                    case 101:
                        // Request 101: the label is built from each chosen day's short name
                        // followed by a space.
                        selectedDays = data.getIntegerArrayListExtra("usefulDays");
                        StringBuffer stringBuffer = new StringBuffer();
                        for (Integer day: selectedDays){
                            stringBuffer.append(weekNames[day]+" ");
                        }
                        copyText.setText(stringBuffer.toString());
                        break;

                    case 102:
                        // Request 102: the edited row takes the returned range and is switched on.
                        // timeSlots changes only when the rows are stored later.
                        int index = data.getIntExtra("index", 0);
                        String time = data.getStringExtra("time");

                        timeValueViews[index].setText(time);
                        setCheckState(checkViews[index],"1");
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.detect_setting);
        // initViews runs before initData because showDay fills the views that initViews finds.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so no result data is sent and the edits are dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds one slot's state, "1" or "0", and its "start-end" range text, which is null until
     * parsed or edited.
     */
    private static class  TimeSlot {
        public String state = "0";
        public String range = null;
    }
}
