/*
 * Offers the ways to add an alarm box: device init, manual P2P entry, QR scan, smart config and
 * soft-AP config. Scanning and smart config first ask for camera permission through HiPermission.
 * Results from the detail screen (request 8), smart config (21) and the scanner (121) are passed
 * back to this activity's caller, and then this screen closes. A tip dialog appears on every open
 * until the user picks the button that clears its preference.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.commonmodule.deviceinit.SelectDevTypeActivity;
import com.mm.android.direct.commonmodule.devicesoftap.DeviceSoftAPActivity;
import com.mm.android.direct.commonmodule.smartconfig.SmartCaptureActivity;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class AddAlarmBoxActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Runs from onCreate after setContentView, since every view is looked up here.
     */
    private void initViews() {
        initTitleBar();
        findViewById(R.id.alarmbox_type_init).setOnClickListener(this);
        findViewById(R.id.alarmbox_type_p2p).setOnClickListener(this);
        findViewById(R.id.alarmbox_type_smart_config).setOnClickListener(this);
        findViewById(R.id.alarmbox_type_soft_ap_config).setOnClickListener(this);

        showInitTips();

    }

    private void initTitleBar() {
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setOnClickListener(this);
        ImageView scan = (ImageView) findViewById(R.id.title_right_image);
        scan.setBackgroundResource(R.drawable.devicemanager_scanning_selector);
        scan.setOnClickListener(this);

        ((TextView) findViewById(R.id.title_center)).setText(R.string.dev_add_device);
    }

    /**
     * Request code 8 is the one onActivityResult matches for this screen's result of 101.
     */
    private void openDetail(int type) {
        Intent intent = new Intent(AddAlarmBoxActivity.this, AlarmBoxDetailActivity.class);

        intent.putExtra("type", type);
        intent.putExtra("action", 1);

        startActivityForResult(intent, 8);
    }

    private void showInitTips() {
        // The negative button only dismisses, so the tip returns next time. The positive button
        // also clears the flag, which stops it for good.
        if (PreferenceHelper.isFirstAddDeviceInitTip(this)) {
            new CommonAlertDialog.Builder(this).setMessage(R.string.add_devices_tips)
                    .setNegativeButton(R.string.add_device_init_ever_tip,
                            new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int position) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.add_device_init_never_tip,
                            new CommonAlertDialog.OnAlertButtonClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int position) {
                                    dialog.dismiss();
                                    PreferenceHelper.setFirstAddDeviceInitTip(AddAlarmBoxActivity.this, false);
                                }
                            }).show();
        }
    }

    /**
     * Only the onGuarantee(String, int) callback opens the scanner. The other three do nothing. Request code
     * 121 is checked in onActivityResult.
     */
    private void openScanner() {
        HiPermission.create(this)
                .checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Intent intent = new Intent();

                        intent.setClass(AddAlarmBoxActivity.this, CaptureActivity.class);
                        intent.putExtra("scanModuleType", 2);
                        intent.putExtra("type", "deviceScan");
                        startActivityForResult(intent, 121);
                    }
                });

    }

    private void openSoftApConfig() {
        Intent intent = new Intent();
        // Started without a request code, so nothing it returns reaches onActivityResult.
        intent.putExtra("module", "ALARM");
        intent.setClass(this, DeviceSoftAPActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 101 from the detail or smart config screen is forwarded together with its
        // data intent.
        if ((requestCode == 8 || requestCode == 21) && resultCode == 101) {
            setResult(101, data);
            finish();
        } else if (requestCode == 121 && resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
        // This check is separate from the branches above. Any RESULT_OK, from any request code,
        // sets RESULT_OK with no data and finishes; for request 121 it repeats the same result.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alarmbox_type_init:
                // Passes fromAlarmBox as true and starts without a request code, so this path
                // never returns a result here.
                Intent intent = new Intent(AddAlarmBoxActivity.this, SelectDevTypeActivity.class);
                intent.putExtra("fromAlarmBox", true);
                startActivity(intent);
                break;
            case R.id.alarmbox_type_p2p:
                openDetail(0);
                break;
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_image:
                openScanner();
                break;
            case R.id.alarmbox_type_smart_config:

                // Both onDeny(String, int) and onGuarantee(String, int) start smart config with request code 21,
                // which onActivityResult matches.
                HiPermission.create(this)
                        .checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Intent intent = new Intent(AddAlarmBoxActivity.this, SmartCaptureActivity.class);
                                intent.putExtra("from", "alarm");
                                startActivityForResult(intent, 21);
                            }

                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Intent intent = new Intent(AddAlarmBoxActivity.this, SmartCaptureActivity.class);
                                intent.putExtra("from", "alarm");
                                startActivityForResult(intent, 21);
                            }
                        });
                break;
            case R.id.alarmbox_type_soft_ap_config:
                openSoftApConfig();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.alarm_box_add_new);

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
}
