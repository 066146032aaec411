/*
 * Reads the flash light config from the launch intent and the device from DeviceDao2, and closes
 * at once if either is missing. Each change of the switch updates bEnable and sends the whole
 * config for channel 0 through ConfigDispatcher. A progress dialog stays up until
 * onSetNewConfigResult arrives.
 */
package com.mm.android.direct.cctv.remoteconfig.flashlight;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigDispatcher;

/**
 * Switches the flash light config ("flashLightInfo") of the device "deviceId" on or off and saves
 * it at once; the back in the title row leaves.
 */
public class FlashlightConfigActivity extends BaseActivity implements ConfigDispatcher.ConfigDispatchListener {
    private CFG_FLASH_LIGHT flashLight;
    private DeviceInfo device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flashLight = (CFG_FLASH_LIGHT) getIntent().getSerializableExtra("flashLightInfo");
        device = DeviceDao2.getInstance().getDeviceById(getIntent().getIntExtra("deviceId", -1));
        // Without both objects there is nothing to show or save, so the screen closes before any
        // layout is set.
        if (flashLight == null || device == null) {
            finish();
            return;
        }
        setContentView(R.layout.flashlight_config);
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox enable = (CheckBox) findViewById(R.id.flashlight_enable_btn);
        enable.setChecked(flashLight.bEnable);
        // The listener is attached after setChecked, so setting the first state does not start a
        // save.
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flashLight.bEnable = isChecked;
                showProgress(R.string.common_msg_save_cfg, false);
                ConfigDispatcher.getInstance().setNewConfig(device, 0, "FlashLight", flashLight);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dispatcher's listener is set again each time the screen comes to the front, so its
        // results reach this screen even if another screen set the listener in the meantime.
        ConfigDispatcher.getInstance().setListener(this);
    }

    @Override
    public void onSetNewConfigResult(int result) {
        dismissProgress();
        // Any nonzero result shows the fixed save-failure message for code 20004. bEnable keeps
        // the value the switch was set to.
        showToast(result == 0 ? getString(R.string.common_msg_save_cfg_success)
                : ErrorMessageUtils.getErrorMessage(20004, this));
    }

    @Override
    public void onGetConfigResult(int result, int channel, Object data) {
    }
}
