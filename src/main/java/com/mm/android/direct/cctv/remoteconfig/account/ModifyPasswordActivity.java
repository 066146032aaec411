/*
 * Rewrites its own launch intent into the "device" and "deviceID" extras the parent screen's form
 * uses. It then lets the parent build the form, and shows and wires the title-row back image.
 */
package com.mm.android.direct.cctv.remoteconfig.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.direct.cctv.devicemanager.DeviceForceChangePwd;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;

/**
 * Changes the login password of the device given as "deviceId", with the forced-change screen's
 * form; unlike that screen it can be left with back.
 */
public class ModifyPasswordActivity extends DeviceForceChangePwd {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate so they are present while the parent screen
        // is created. A missing "deviceId" becomes -1.
        int deviceId = getIntent().getIntExtra("deviceId", -1);
        getIntent().putExtra("device", DeviceDao2.getInstance().getDeviceById(deviceId));
        getIntent().putExtra("deviceID", deviceId);
        super.onCreate(savedInstanceState);
        View back = findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly instead of passing the key on to the parent screen's
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
