/*
 * Lets the user pick how a device will be added: wired, Wi-Fi, or access point, with the
 * access-point option shown only when the caller passed fromAlarmBox or fromDoor. Each option asks
 * HiPermission for the camera permission and then opens the serial-number scanner,
 * WifiCaptureActivity, with flags that tell the later screens which path to take. The scanner
 * opens whether camera access is granted or denied, and the user can still type the serial there.
 * Result code 40004 coming back from the chain closes this screen too.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class SelectDevTypeActivity extends BaseActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing 40004 on and finishing lets one result from the end of the flow close every
        // setup screen stacked above the caller.
        if(requestCode == 100 && resultCode == 40004){
            setResult(40004);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_type);

        // The keyboard starts hidden and the window resizes when it does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
        TextView title = (TextView) findViewById(R.id.title_center);
        ImageView backBtn = (ImageView) findViewById(R.id.title_left_image);
        ImageView rightBtn = (ImageView) findViewById(R.id.title_right_image);
        // The right title button is hidden because this screen has no action for it.
        rightBtn.setVisibility(View.INVISIBLE);
        title.setText(getResources().getString(R.string.device_connection_type));
        backBtn.setBackgroundResource(R.drawable.title_manage_back_btn);

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectDevTypeActivity.this.finish();
            }
        });

        // When the access-point option is hidden it cannot be tapped, so its listener below only
        // runs for alarm-box or door callers.
        if (getIntent().getBooleanExtra("fromAlarmBox", false) || getIntent().getBooleanExtra("fromDoor", false)) {
            findViewById(R.id.device_init_type_ap_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.device_init_type_ap_layout).setVisibility(View.GONE);
        }

        // Wired setup: isWifi false, with no isAP, makes EditActivity run its LAN device search.
        findViewById(R.id.device_init_type_wired_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDeny(String, int) and onGuarantee(String, int) launch the same intent. Change both together,
                // or the two permission outcomes will lead to different flows.
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission(
                        Manifest.permission.CAMERA,
                        new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Intent j = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                                Bundle kk = new Bundle();
                                kk.putBoolean("isWifi", false);
                                kk.putBoolean("fromAlarmBox", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                                j.putExtras(kk);
                                SelectDevTypeActivity.this.startActivityForResult(j, 100);
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Intent j = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                                Bundle kk = new Bundle();
                                kk.putBoolean("isWifi", false);
                                kk.putBoolean("fromAlarmBox", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                                j.putExtras(kk);
                                SelectDevTypeActivity.this.startActivityForResult(j, 100);
                            }
                        });
            }
        });

        // Wi-Fi setup: isWifi true sends EditActivity to the Wi-Fi configuration screen.
        findViewById(R.id.device_init_type_wifi_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission(
                        Manifest.permission.CAMERA,
                        new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Intent j = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                                Bundle kk = new Bundle();
                                // This flag is read again two screens later, because the scanner
                                // forwards its whole extras bundle to EditActivity.
                                kk.putBoolean("isWifi", true);
                                kk.putBoolean("fromAlarmBox", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                                j.putExtras(kk);
                                SelectDevTypeActivity.this.startActivityForResult(j, 100);
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Intent j = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                                Bundle kk = new Bundle();
                                kk.putBoolean("isWifi", true);
                                kk.putBoolean("fromAlarmBox", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                                j.putExtras(kk);
                                SelectDevTypeActivity.this.startActivityForResult(j, 100);
                            }
                        });

            }
        });

        // Access-point setup: isAP true takes priority in EditActivity over isWifi, which this
        // bundle leaves unset.
        findViewById(R.id.device_init_type_ap_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HiPermission.create(SelectDevTypeActivity.this).checkSinglePermission(
                        Manifest.permission.CAMERA,
                        new PermissionCallback() {
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                                Intent j = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                                Bundle kk = new Bundle();
                                kk.putBoolean("isAP", true);
                                kk.putBoolean("fromAlarmBox", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                                // fromDoor is carried forward only on this path, since only
                                // access-point callers need it.
                                kk.putBoolean("fromDoor", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromDoor", false));
                                j.putExtras(kk);
                                SelectDevTypeActivity.this.startActivityForResult(j, 100);
                            }

                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                                Intent j = new Intent(SelectDevTypeActivity.this, WifiCaptureActivity.class);
                                Bundle kk = new Bundle();
                                // This must stay the same as the bundle in onDeny above, or the
                                // outcome of the permission prompt would change where the flow
                                // goes.
                                kk.putBoolean("isAP", true);
                                kk.putBoolean("fromAlarmBox", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromAlarmBox", false));
                                kk.putBoolean("fromDoor", SelectDevTypeActivity.this.getIntent().getBooleanExtra("fromDoor", false));
                                j.putExtras(kk);
                                SelectDevTypeActivity.this.startActivityForResult(j, 100);
                            }
                        });

            }
        });
    }
}
