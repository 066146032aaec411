/*
 * Entry screen for adding a wired alarm device, with two routes. The P2P type button opens
 * AlarmBoxDetailActivity for result 8 with deviceType 3. The scan icon asks for the camera
 * permission before opening CaptureActivity for result 121. When either child returns RESULT_OK
 * this screen passes RESULT_OK to its own caller and closes. A result code of 101 instead starts
 * AlarmActivity on top.
 */
package com.mm.android.direct.alarm.wired.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.alarm.AlarmActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

/**
 * 有线防盗设备添加
 */

public class AddWiredAlarmDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the P2P type entry is wired here; the title icons are wired in initTitleBar.
     */
    private void initViews() {
        initTitleBar();
        findViewById(R.id.alarmbox_type_p2p).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_box_add_wired_device);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        ImageView imageBack = (ImageView) findViewById(R.id.title_left_image);
        imageBack.setBackgroundResource(R.drawable.title_manage_back_btn);
        // Back and scan icons both go through onClick, which tells them apart by view id.
        imageBack.setOnClickListener(this);
        ImageView scanningImage = (ImageView) findViewById(R.id.title_right_image);
        scanningImage.setVisibility(View.VISIBLE);
        scanningImage.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        scanningImage.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_center);
        title.setText(R.string.dev_add_device);
    }

    /**
     * type is sent as deviceType, while the extras type 0 and action 1 are fixed for every call.
     * Request code 8 is not checked in onActivityResult, so only resultCode decides what happens.
     */
    private void openAlarmBoxDetail(int type) {
        Intent intent = new Intent(this, AlarmBoxDetailActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("action", 1);
        intent.putExtra("deviceType", type);
        startActivityForResult(intent, 8);
    }

    /**
     * Asks for the camera permission first. Only the onGuarantee(String, int) callback opens the scanner;
     * the other three do nothing.
     */
    private void startScanWithPermission() {
         HiPermission.create(AddWiredAlarmDeviceActivity.this)
                .checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Intent intent = new Intent();
                        intent.setClass(AddWiredAlarmDeviceActivity.this, CaptureActivity.class);
                        intent.putExtra("scanModuleType", 2);
                        intent.putExtra("type", "deviceScan");
                        // 121 is the request code onActivityResult matches for a scan.
                        startActivityForResult(intent, 121);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful scan closes this screen with the same result code, which is RESULT_OK here.
        if (requestCode == 121 && resultCode == RESULT_OK) {// 二维码
            setResult(resultCode);
            AddWiredAlarmDeviceActivity.this.finish();
        }
        // Covers request 8 as well, so an OK result from either child ends this screen; after the
        // branch above it only repeats setResult and finish.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            AddWiredAlarmDeviceActivity.this.finish();
        }
        // Result 101 opens AlarmActivity for "box_id" (-1 if absent) and leaves this screen
        // open. data must be non-null here.
        if (resultCode == 101) {
            Intent directIntent = new Intent();
            directIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle directBundle = new Bundle();
            directBundle.putInt("box_id", data.getIntExtra("box_id",-1));
            directIntent.putExtras(directBundle);
            directIntent.setClass(AddWiredAlarmDeviceActivity.this, AlarmActivity.class);
            startActivity(directIntent);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_image:
                startScanWithPermission();
                break;
            case R.id.alarmbox_type_p2p:
                // 3 is the deviceType handed on to AlarmBoxDetailActivity for this entry.
                openAlarmBoxDetail(3);
                break;
            default:
                break;
        }
    }
}
