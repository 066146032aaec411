/*
 * Offers the ways to add a door device and launches the matching screen for each. Smart config and
 * QR scan go through a camera permission check, while soft AP, P2P and IP adding open their
 * screens directly. Most launches expect a result, and onActivityResult converts each result into
 * this screen's own result code before finishing, so the caller sees a single outcome. A
 * first-time tip dialog is shown on each open until the user picks its "never" button.
 */
package com.mm.android.direct.door;

import android.app.Activity;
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
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog.OnAlertButtonClickListener;
import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class DoorDeviceConnectTypeActivity extends BaseActivity implements View.OnClickListener {

    private void initDefaults() {
    }

    private void initViews() {
        ImageView ivLeft = (ImageView) findViewById(R.id.title_left_image);
        ivLeft.setBackgroundResource(R.drawable.title_manage_back_btn);
        ivLeft.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.title_center);
        tvTitle.setText(getResources().getString(R.string.dev_add_device));

        findViewById(R.id.door_device_connect_type_smart_cinfig).setOnClickListener(this);
        findViewById(R.id.door_type_soft_ap_config).setOnClickListener(this);
        findViewById(R.id.door_device_connect_type_p2p).setOnClickListener(this);
        findViewById(R.id.door_device_connect_type_ip).setOnClickListener(this);
        findViewById(R.id.door_device_connect_type_init_device).setOnClickListener(this);

        showInitTipsDialog();
    }

    /**
     * Shown while the first-time flag is set; only the cancel button clears it, so the confirm
     * button lets it appear again next time.
     */
    private void showInitTipsDialog() {
        if (PreferenceHelper.isFirstAddDeviceInitTip(this)) {
            new CommonAlertDialog.Builder(this)
                    .setMessage(R.string.add_devices_tips)
                    .setConfirmButton(R.string.add_device_init_ever_tip, new OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        }
                    })
                    .setCancelButton(R.string.add_device_init_never_tip, new OnAlertButtonClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        PreferenceHelper.setFirstAddDeviceInitTip(DoorDeviceConnectTypeActivity.this, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void startQrScan() {
        // Only the onGuarantee(String, int) callback opens the scanner; the other callbacks do nothing.
        HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onClose() {}

            @Override
            public void onFinish() {}

            @Override
            public void onDeny(String permission, int position) {}

            @Override
            public void onGuarantee(String permission, int position) {
                Intent intent = new Intent();
                intent.setClass(DoorDeviceConnectTypeActivity.this, CaptureActivity.class);
                intent.putExtra("type", "deviceScan");
                intent.putExtra("scanModuleType", 1);
                startActivityForResult(intent, 121);
            }
        });
    }

    private void startSoftApConfig() {
        Intent intent = new Intent();
        // Soft AP, P2P and IP adding all use request code 146, so onActivityResult cannot tell
        // them apart.
        intent.putExtra("module", "DOOR");
        intent.setClass(this, DeviceSoftAPActivity.class);
        startActivityForResult(intent, 146);
    }

    public void startP2pAdd() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        // P2P and IP adding open the same detail screen and differ only in deviceType, 0 here and
        // 3 below.
        intent.putExtra("deviceType", 0);
        intent.setClass(this ,DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }

    public void startIpAdd() {
        Intent intent = new Intent();
        intent.putExtra("type", "add");
        intent.putExtra("deviceType", 3);
        intent.setClass(this ,DoorDeviceDetailActivity.class);
        startActivityForResult(intent, 146);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The checks are independent, so one result can match several of them; for example,
        // request 121 returning 1000 meets both the 1000 branch and the 121 branch.
        if (resultCode == 101) {
            setResult(1000, data);
            finish();
        }
        if(resultCode == 1000) {
        	// A result flagged isDS closes this screen without setting its own result code.
        	if(data == null || !data.getBooleanExtra("isDS", false)) {
        		setResult(1000, data);
        	}
            finish();
        }


		// RESULT_OK is passed on without the returned data.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
        // Any QR scan result, whatever its code, is forwarded as 121 with its data.
        if(requestCode == 121) {
            setResult(121, data);
            finish();
        }

        // Only the 146 launches have their 200 turned into 1000.
        if(resultCode == 200 && requestCode == 146){
            setResult(1000, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_image:
            finish();
            break;
        case R.id.title_right_image:
            startQrScan();
            break;
        case R.id.door_device_connect_type_smart_cinfig:
            HiPermission.create(this).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
                @Override
                public void onClose() {}

                @Override
                public void onFinish() {}

                // A denied camera permission still opens the smart config screen, just as a
                // granted one does.
                @Override
                public void onDeny(String permission, int position) {
                    Intent intent = new Intent(DoorDeviceConnectTypeActivity.this, SmartCaptureActivity.class);
                    intent.putExtra("from", "door");
                    startActivityForResult(intent, 11);
                }

                @Override
                public void onGuarantee(String permission, int position) {
                    Intent intent = new Intent(DoorDeviceConnectTypeActivity.this, SmartCaptureActivity.class);
                    intent.putExtra("from", "door");
                    startActivityForResult(intent, 11);
                }
            });
            break;
        case R.id.door_type_soft_ap_config:
            startSoftApConfig();
            break;
        case R.id.door_device_connect_type_p2p:
            startP2pAdd();
            break;
        case R.id.door_device_connect_type_ip:
            startIpAdd();
            break;
        case R.id.door_device_connect_type_init_device:
        	// Started without a result, so nothing comes back to onActivityResult from this
        	// screen.
        	startActivity(new Intent(this, SelectDevTypeActivity.class).putExtra("fromDoor", true));
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.door_device_connect_type);

        initDefaults();
        initViews();
    }

}
