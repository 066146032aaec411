/*
 * Asks for the password of an encoded device-card string received in the "resultString" extra and
 * checks it by decoding the string with that password. On success it sets result code 99 for the
 * caller and finishes. On failure it shows a toast and stays open for another try. There is no
 * presenter, so initListener is empty and initPresenter only reads the extra.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.wlan.task.CompressedDeviceCodec;

public class DeviceManagerDeviceCardDePwdActivity extends BaseMvpActivity implements View.OnClickListener {
    private PasswordEditTextEasy4Ip newPasswordEdit;
    private TextView rightButton;
    private String resultString;

    @Override
    protected void initView() {
        setContentView(R.layout.device_manager_devicecard_depwd);
    }

    @Override
    protected void initData() {
        findViewById(R.id.title_left_image).setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.title_right_text);
        rightButton.setOnClickListener(this);

        newPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.password_new_text);
        // The input gets a RegexInputFilter built from a single space plus a 32-character cap.
        // These are the same filters used on the card-creation form.
        newPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(" "), new InputFilter.LengthFilter(32)});
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initPresenter() {
        resultString = getIntent().getStringExtra("resultString");
    }

    /**
     * The trimmed input is the decode key, and the returned map is checked for the marker key. Any
     * result without that key counts as success.
     */
    protected void verifyPassword() {
        // key -66 in the decode result marks a wrong password
        if (CompressedDeviceCodec.getInstance().decodeAndAddDevicesWithKey(resultString, newPasswordEdit.getText().toString().trim()).containsKey(-66)) {
            showToastResId(R.string.login_psw_error);
        } else {
            // Result code 99 is only set on this success path. Closing through the back image
            // finishes without setting it.
            setResult(99);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_text:
                verifyPassword();
                break;
        }
    }
}
