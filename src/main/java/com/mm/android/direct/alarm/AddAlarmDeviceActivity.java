/*
 * Offers two device types and starts the matching add screen for a result. Once that screen
 * reports success, this one closes and passes the same result code and Intent to its caller. The
 * back arrow finishes without a result, so the caller gets RESULT_CANCELED.
 */
package com.mm.android.direct.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.alarm.boxmanager.AddAlarmBoxActivity;
import com.mm.android.direct.alarm.wired.activity.AddWiredAlarmDeviceActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

/**
 * Picks the kind of alarm device to add (alarm box or wired alarm device) and opens its add
 * screen. A finished add (101 with its data, or RESULT_OK) is passed back to the caller.
 */
public class AddAlarmDeviceActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_device_type);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.dev_add_device);
        findViewById(R.id.alarm_box_device).setOnClickListener(this);
        findViewById(R.id.wired_alarm_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarm_box_device:
                // Both add screens use request code 8; onActivityResult never checks the code, so
                // only the result code decides what happens.
                startActivityForResult(new Intent(this, AddAlarmBoxActivity.class), 8);
                break;
            case R.id.wired_alarm_device:
                startActivityForResult(new Intent(this, AddWiredAlarmDeviceActivity.class), 8);
                break;
            case R.id.title_left_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other code, such as RESULT_CANCELED when the user backs out of the add screen, keeps
        // this picker open so another type can be chosen. data may be null for RESULT_OK and is
        // passed on unchanged.
        if (resultCode == 101 || resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }
}
