/*
 * Shows a weekly arm schedule in a DetectView. The NET_CFG_ARMSCHEDULE_INFO from the "time" extra
 * becomes an ordered map from short weekday name to that day's enabled time ranges. The modify
 * button hands the schedule and device to AlarmBoxConfigPeriodSettingActivity. When that screen
 * returns RESULT_OK with data, the map is rebuilt from the returned "time" extra and the view is
 * redrawn.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_TSECT;
import com.mm.android.direct.cctv.remoteconfig.model.TimeOfDay;
import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;
import com.mm.android.direct.gdmssphone.DetectView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.ChannelGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AlarmBoxConfigPeriodActivity extends BaseActivity {

    private NET_CFG_ARMSCHEDULE_INFO scheduleInfo;
    private LinkedHashMap<String, List<TimeRange>> weekTimes;
    private DetectView detectView;
    private ChannelGroup device;

    /**
     * Sections whose bEnable is not 1 give null, so the caller drops them. For example, an enabled
     * section from 8:00:00 to 12:30:00 becomes a TimeRange from 8:0:0 to 12:30:0.
     */
    private TimeRange toTimeSection(SDK_TSECT tsect) {
        if (tsect.bEnable == 1) {
            TimeOfDay beginTime = new TimeOfDay(tsect.iBeginHour, tsect.iBeginMin, tsect.iBeginSec);
            TimeOfDay endTime = new TimeOfDay(tsect.iEndHour, tsect.iEndMin, tsect.iEndSec);
            return new TimeRange(beginTime, endTime);
        }
        return null;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_center)).setText(R.string.remote_detect_time);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView modify = (ImageView) findViewById(R.id.title_right_image);
        modify.setBackgroundResource(R.drawable.title_btn_modify);
        modify.setVisibility(View.VISIBLE);
        modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings();
            }
        });

        detectView = (DetectView) findViewById(R.id.alarmbox_config_period_view);

    }

    private void loadSchedule(Intent intent) {
        // The device always comes from the launch intent, even when the schedule comes from result
        // data, so it stays the same device.
        device = (ChannelGroup) getIntent().getSerializableExtra("device");
        scheduleInfo = (NET_CFG_ARMSCHEDULE_INFO) intent.getSerializableExtra("time");
        // When the extra is missing, the previous map and the view are left unchanged.
        if (scheduleInfo != null) {
            // The week_short array needs at least 7 entries, one per day index.
            String[] weeks = getResources().getStringArray(R.array.week_short);
            // A LinkedHashMap keeps insertion order, so days reach the view in array order.
            weekTimes = new LinkedHashMap<String, List<TimeRange>>();
            // 7 days with 6 time sections each
            for (int i = 0; i < 7; i++) {
                List<TimeRange> times = new ArrayList<TimeRange>();
                for (int j = 0; j < 6; j++) {
                    TimeRange time = toTimeSection(scheduleInfo.stuTimeSection[i][j]);
                    if (time != null) {
                        times.add(time);
                    }
                }
                weekTimes.put(weeks[i], times);
            }
            // detectView must already be set by initViews, which is why onCreate calls initViews
            // before this.
            detectView.setTimes(weekTimes);
        }
    }

    private void openSettings() {
        Intent intent = new Intent();
        intent.setClass(AlarmBoxConfigPeriodActivity.this, AlarmBoxConfigPeriodSettingActivity.class);
        intent.putExtra("time", scheduleInfo);
        intent.putExtra("device", device);
        // onActivityResult ignores the request code and checks only the result and data.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                loadSchedule(data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_config_period);

        initViews();
        loadSchedule(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
