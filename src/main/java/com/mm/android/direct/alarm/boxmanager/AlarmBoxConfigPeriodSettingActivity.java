/*
 * Edits a weekly arm schedule of seven days with six time slots each, received with its device in
 * the launching intent. fillPeriods copies the schedule into the periods grid as text. showDay
 * pushes one day of that grid into the six rows of views, and keepShownDay pulls the rows back
 * before the day changes or a save. Day, copy-target and time pickers report back through
 * onActivityResult under request codes 100, 101 and 102. save copies the shown day onto any chosen
 * copy days, parses all slots back into the schedule and sends it with ArmScheduleSetTask;
 * onResult returns it to the caller on result 0 and shows an error otherwise.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.DateSettingActivity;
import com.mm.android.direct.gdmssphone.WeekdayChooseActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.devicetask.ArmScheduleSetTask;
import com.mm.device.ChannelGroup;

import java.util.ArrayList;

public class AlarmBoxConfigPeriodSettingActivity extends BaseActivity implements ArmScheduleSetTask.ArmScheduleSetListener{

    /**
     * One slot held as UI text: enabled is "1" when on and "0" when off, and timeRange has the
     * form "HH:mm:ss-HH:mm:ss" that save splits apart again.
     */
    private static class TimeSlot {        
        public String enabled = "0";        
        public String timeRange = null;        
    }

    private ChannelGroup device;

    private NET_CFG_ARMSCHEDULE_INFO schedule = null;

    private View dateLayout;
    private TextView dateText;
    private View copyLayout;
    private TextView copyText;
    /**
     * Day 0..6 whose slots the rows currently show; it indexes both periods and weekNames.
     */
    private int       dayIndex;
    private String[]  weekNames;
    /**
     * Days picked in the copy chooser; null until picked, and reset to null when the shown day
     * changes, so a copy choice only applies to the day it was made on.
     */
    private ArrayList<Integer> selectedDays;

    /**
     * These four id arrays are parallel: entry i of each belongs to row i, and initViews walks all
     * six.
     */
    private static final int[] timeLayoutIds  = { R.id.detect_time1_layout, R.id.detect_time2_layout, R.id.detect_time3_layout, R.id.detect_time4_layout, R.id.detect_time5_layout, R.id.detect_time6_layout };
    private static final int[] timeIds        = { R.id.detect_time1, R.id.detect_time2, R.id.detect_time3, R.id.detect_time4, R.id.detect_time5, R.id.detect_time6, }; 
    private static final int[] timeTextIds    = { R.id.detect_time1_text, R.id.detect_time2_text, R.id.detect_time3_text, R.id.detect_time4_text, R.id.detect_time5_text, R.id.detect_time6_text };
    private static final int[] timeCheckIds   = { R.id.detect_time1_check, R.id.detect_time2_check, R.id.detect_time3_check, R.id.detect_time4_check, R.id.detect_time5_check, R.id.detect_time6_check };
    private View[]      timeLayouts = new View[6];
    private TextView[]  timeTexts   = new TextView[6];
    private TextView[]  timeLabels  = new TextView[6];

    private ImageView[] timeChecks  = new ImageView[6];

    /**
     * Indexed as [day][slot]; every entry is created in fillPeriods, so it must run before
     * showDay, keepShownDay or save touch it.
     */
    private TimeSlot[][] periods = new TimeSlot[7][6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before loadData, because showDay writes into them.
        setContentView(R.layout.alarmbox_config_period_setting);

        initViews();
        loadData();
    }

    private void loadData(){
        // Kept only to pass to ArmScheduleSetTask when saving.
        device = (ChannelGroup)getIntent().getSerializableExtra("device");

        schedule = (NET_CFG_ARMSCHEDULE_INFO)getIntent().getSerializableExtra("time");

        // Needs schedule set just above; the grid must be filled before showDay reads it.
        fillPeriods();

        weekNames = getResources().getStringArray(R.array.week_short);
        dayIndex  = 0;

        showDay(dayIndex);
    }

    /**
     * Uses request code 102; the row index goes out and comes back so the chosen time lands in the
     * same row.
     */
    private void startTimePicker(int index, String text){
        Intent intent = new Intent();
        intent.setClass(this, DateSettingActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("time", text);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    /**
     * The tag mirrors the selected state and is what keepShownDay reads: a tag of "off" turns on,
     * any other tag turns off.
     */
    private void toggleCheck(ImageView v){

        if (v.getTag().equals("off")) {
            v.setTag("on");
            v.setSelected(true);
        }

        else {
            v.setTag("off");
            v.setSelected(false);
        }

    }

    /**
     * Only "1" turns the check on; any other value, such as "0", turns it off.
     */
    private void setCheckState(ImageView v, String s){
        if (s.equals("1")) {
            v.setTag("on");
            v.setSelected(true);
        }

        else {
            v.setTag("off");
            v.setSelected(false);
        }

    }

    private void fillPeriods(){

        for(int j=0;j<7;j++){
        	
            for(int i=0;i<6;i++){

                TimeSlot slot = new TimeSlot();
                // bEnable becomes its decimal text, so a value of 1 gives "1" and shows as
                // checked.
                slot.enabled = String.valueOf(schedule.stuTimeSection[j][i].bEnable);
                // "HH:mm:ss-HH:mm:ss"
                slot.timeRange = String.format("%02d", schedule.stuTimeSection[j][i].iBeginHour) 
                        + ":" + String.format("%02d", schedule.stuTimeSection[j][i].iBeginMin) + ":" + String.format("%02d", schedule.stuTimeSection[j][i].iBeginSec)
                        + "-"
                        + String.format("%02d", schedule.stuTimeSection[j][i].iEndHour)
                        + ":" + String.format("%02d", schedule.stuTimeSection[j][i].iEndMin) + ":" + String.format("%02d", schedule.stuTimeSection[j][i].iEndSec);
                // For example, begin 8, 0, 0 and end 17, 30, 0 are stored as "08:00:00-17:30:00".
                periods[j][i] = slot;
            }

        }

    }

    /**
     * Replaces the six views with the stored slots of this day. View edits are copied into periods
     * by save() and before another day is shown.
     */
    private void showDay(int day){

        dateText.setText(weekNames[day]);

        TimeSlot[] slots = periods[day];

        for(int i=0;i<6;i++){
            // Sets both tag and selection, so unsaved toggles from a previous day do not carry
            // over.
            setCheckState(timeChecks[i], slots[i].enabled);

            timeTexts[i].setText(slots[i].timeRange);
        }

    }

    private void initViews(){
        TextView title = (TextView)findViewById(R.id.title_center);
        title.setText(R.string.remote_detect_time);

        ImageView backButton = (ImageView)findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView saveButton = (ImageView)findViewById(R.id.title_right_image);
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                save();
            }
        });

        dateText = (TextView)findViewById(R.id.detect_date);
        dateLayout = findViewById(R.id.detect_date_layout);
        dateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the shown day so the chooser starts from it.
                openWeekdayChooser(dayIndex);
            }
        });

        copyText = (TextView)findViewById(R.id.detect_copy);
        copyLayout = findViewById(R.id.detect_copy_layout);
        copyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCopyChooser(dayIndex);
            }
        });

        for(int i = 0;i<timeLayouts.length;i++){

            timeLayouts[i] = findViewById(timeLayoutIds[i]);

            timeTexts[i] = (TextView)findViewById(timeIds[i]);

            timeLabels[i] = (TextView)findViewById(timeTextIds[i]);

            timeChecks[i] = (ImageView)findViewById(timeCheckIds[i]);
            timeChecks[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Changes only the view; the stored slot is updated later by keepShownDay.
                    toggleCheck((ImageView)v);
                }
            });



            // Appends the 1-based row number to the label's text, so row 0 gets " 1".
            timeLabels[i].setText(timeLabels[i].getText() + " " + (i+1));

            // Final copy of i for the listener below.
            final int index = i;
            timeLayouts[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row's current text, which may hold an unsaved edit, seeds the picker.
                    String timeRange = timeTexts[index].getText().toString();
                    startTimePicker(index, timeRange);
                }
            });

        }
    }

    /**
     * Opens the chooser with type 1 and request code 100, sending the current day as the only
     * entry of usefulDays; the chosen day comes back as "channelNum".
     */
    private void openWeekdayChooser(int index){

        Intent intent = new Intent(); 
        intent.setClass(this, WeekdayChooseActivity.class);
        ArrayList<Integer> usefulDays = new ArrayList<Integer>();
        usefulDays.add(index);
        intent.putIntegerArrayListExtra("usefulDays", usefulDays);
        int type = 1;
        intent.putExtra("type", type);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }


    /** Copies the shown day's six views into its stored slots, and returns those slots. */
    private TimeSlot[] keepShownDay(){

        TimeSlot[] slots = this.periods[dayIndex];

        for(int i = 0; i<6; i++){
        	
        	// Tag "on" stores "1"; any other tag stores "0".
        	if (timeChecks[i].getTag().equals("on"))
			{
				slots[i].enabled = "1";
			}
        	else{
        		
        		slots[i].enabled = "0";
        	}
        	
        	// Stored as shown; save later needs it split into two parts by "-" and each part into
        	// three by ":".
        	slots[i].timeRange = timeTexts[i].getText().toString();
        }
        return slots;
    }

    private void save(){

        // Stores the shown rows first, so edits not yet kept reach both the copy source and the
        // schedule.
        TimeSlot[] slots = keepShownDay();

        if(selectedDays != null){
            for(Integer day : selectedDays){
                int d = day;
                // Skips the shown day and copies the values rather than the slot objects, so days
                // never share one TimeSlot.
                if(d != dayIndex){
                    TimeSlot[] s = periods[d];
                    for(int i = 0; i<6; i++){
                        s[i].enabled   = slots[i].enabled;
                        s[i].timeRange = slots[i].timeRange;
                    }
                }
            }
        }

        // All 42 slots are written back, not only the edited ones.
        for(int j=0;j<7;j++){
            for(int i=0;i<6;i++){

                TimeSlot slot = periods[j][i];
                String dt_start = "", dt_end = "";

                schedule.stuTimeSection[j][i].bEnable = Integer.valueOf(slot.enabled);

                // For example "08:00:00-17:30:00" gives "08:00:00" and "17:30:00", then hours,
                // minutes and seconds 8, 0, 0 and 17, 30, 0; a text without this shape has too few
                // parts and the indexing throws.
                String[] times = slot.timeRange.split("-");
                dt_start = times[0];
                dt_end = times[1];
          
                String[] sts = dt_start.split(":");
                String[] ets = dt_end.split(":");

                schedule.stuTimeSection[j][i].iBeginHour = Integer.valueOf(sts[0]);
                schedule.stuTimeSection[j][i].iBeginMin = Integer.valueOf(sts[1]);
                schedule.stuTimeSection[j][i].iBeginSec = Integer.valueOf(sts[2]);
                schedule.stuTimeSection[j][i].iEndHour = Integer.valueOf(ets[0]);
                schedule.stuTimeSection[j][i].iEndMin = Integer.valueOf(ets[1]);
                schedule.stuTimeSection[j][i].iEndSec = Integer.valueOf(ets[2]);


            }
        }

        // Stays on screen until onResult dismisses it.
        showProgress(getString(R.string.common_msg_wait) , false);
        
        // This activity is the listener, so the task's result code arrives in onResult.
        new ArmScheduleSetTask(device, this, schedule).execute();

    }

    /**
     * Opens the chooser with type 3 and request code 101; the picked days come back as
     * "usefulDays".
     */
    private void openCopyChooser(int index){

        Intent intent = new Intent(); 
        intent.setClass(this, WeekdayChooseActivity.class);
        intent.putExtra("index", index);
        int type = 3;
        intent.putExtra("type", type);
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.activity_right, R.anim.activity_left);
    }

    @Override
    public void onResult(int result) {

        dismissProgress();

        // Zero means success; the updated schedule goes back under "time", the same key it arrived
        // under.
        if (result==0) {
        	
            Intent intent = new Intent();
            intent.putExtra("time", schedule);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else {
        	showToast(ErrorMessageUtils.getErrorMessage(result, this));
		}

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results or results without data leave the screen unchanged.
        if(resultCode != Activity.RESULT_OK || data == null)
            return;

        switch (requestCode) {
        case 100: {
            int index = data.getIntExtra("channelNum", 0);
            // Stores the old day's rows before dayIndex changes, since showDay overwrites them.
            keepShownDay();
            dayIndex = index;
            dateText.setText(weekNames[index]);
            copyText.setText("");
            selectedDays = null;
            showDay(index);
        } break;

        case 101: {
            // The days are indexes into weekNames; for example [1, 3] shows the two short names,
            // each followed by a space.
            selectedDays = data.getIntegerArrayListExtra("usefulDays");

            StringBuffer sb = new StringBuffer();
            for(Integer i : selectedDays){
                sb.append(weekNames[i] + " ");
            }

            copyText.setText(sb.toString());

        } break;
        
        case 102: {
            int index = data.getIntExtra("index", 0);
            String time = data.getStringExtra("time");
            timeTexts[index].setText(time);
            // Picking a time also checks that row.
            setCheckState(timeChecks[index], "1");

        } break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        // The activity finishes, and the key is still passed on to super below.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

}
