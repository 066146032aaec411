/*
 * Config menu for one ChannelGroup taken from the "device" extra, with an arm-schedule row and an
 * alarm-sound row. Each row shows a progress dialog and starts a device task, and the matching
 * onResult callback dismisses it. A fetched schedule is handed to AlarmBoxConfigPeriodActivity. A
 * fetched sound level opens CommonSpinnerActivity with three choices, and the picked index comes
 * back under request 118 and is written with AlarmSoundSetTask. The one-argument onResult only
 * dismisses the dialog and reports errors.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.devicetask.AlarmSoundGetTask;
import com.mm.devicetask.AlarmSoundSetTask;
import com.mm.devicetask.ArmScheduleGetTask;
import com.mm.device.ChannelGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmBoxConfigActivity extends BaseActivity implements View.OnClickListener,
        ArmScheduleGetTask.ArmScheduleGetListener, AlarmSoundGetTask.AlarmSoundGetListener,
        AlarmSoundSetTask.AlarmSoundSetListener {

    private ChannelGroup device;

    /**
     * device is null if the extra is missing. initViews reads its name, so this must run first.
     */
    private void loadDevice() {
        Intent intent = getIntent();
        device = (ChannelGroup) intent.getSerializableExtra("device");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_center)).setText(device.getName());
        ImageView imageView = (ImageView) findViewById(R.id.title_left_image);
        imageView.setBackgroundResource(R.drawable.title_manage_back_btn);
        imageView.setOnClickListener(this);

        findViewById(R.id.alarmbox_config_period_row).setOnClickListener(this);
        findViewById(R.id.alarmbox_config_sound_row).setOnClickListener(this);
    }

    @Override
    public void onResult(int errorCode) {
        dismissProgress();
        if (errorCode != 0) {
            showToast(ErrorMessageUtils.getErrorMessage(errorCode, AlarmBoxConfigActivity.this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.alarmbox_config_period_row:
                // The progress dialog is shown before the task starts, and the schedule onResult
                // callback dismisses it.
                showProgress(getString(R.string.common_msg_wait), false);
                new ArmScheduleGetTask(device, this).execute();
                break;
            case R.id.alarmbox_config_sound_row:
                showProgress(getString(R.string.common_msg_wait), false);
                new AlarmSoundGetTask(device, this).execute();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_config);

        loadDevice();
        initViews();
    }

    @Override
    public void onResult(int errorCode, int ret) {
        dismissProgress();
        if (errorCode == 0) {
            List<String> items = new ArrayList<String>();
            items.addAll(Arrays.asList(getString(R.string.alarmbox_config_sound_close),
                    getString(R.string.alarmbox_config_sound_middle), getString(R.string.alarmbox_config_sound_high)));

            // the device level starts at 1, the list index at 0
            List<Integer> sel = new ArrayList<Integer>();
            // For example, a device level of 2 gives index 1, the middle item. With three items,
            // only levels 1 to 3 map onto the list.
            sel.add(ret - 1);

            Intent intent = new Intent();
            intent.putExtra("title", getString(R.string.alarmbox_config_sound));
            // These casts hold because items and sel are built as ArrayList just above.
            intent.putStringArrayListExtra("item_titles", (ArrayList<String>) items);
            intent.putIntegerArrayListExtra("item_selected_ids", (ArrayList<Integer>) sel);
            // onActivityResult reads this value back from the result data to route the choice to
            // the sound setter.
            intent.putExtra("eventId", 154);
            intent.setClass(AlarmBoxConfigActivity.this, CommonSpinnerActivity.class);
            startActivityForResult(intent, 118);
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(errorCode, AlarmBoxConfigActivity.this));
        }
    }

    @Override
    public void onResult(int errorCode, NET_CFG_ARMSCHEDULE_INFO armSchedule) {
        dismissProgress();
        if (errorCode == 0) {
            Intent intent = new Intent();
            intent.setClass(AlarmBoxConfigActivity.this, AlarmBoxConfigPeriodActivity.class);
            // The period screen reads the schedule from "time" and the device from "device".
            intent.putExtra("time", armSchedule);
            intent.putExtra("device", device);
            startActivity(intent);
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(errorCode, AlarmBoxConfigActivity.this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result is ignored. On RESULT_OK, data is used
        // without a null check.
        if (requestCode == 118) {
            if(resultCode == RESULT_OK){
                int eventId = data.getIntExtra("eventId", 0);
                // The first selected index is passed to AlarmSoundSetTask unchanged, 0 to 2 for
                // the three items.
                int selected = data.getIntegerArrayListExtra("item_selected_ids").get(0);
                switch (eventId) {
                    case 154:
                        showProgress(getString(R.string.common_msg_wait), false);
                        new AlarmSoundSetTask(device, this, selected).execute();
                        break;
                }
            }
        }
    }
}
