/*
 * Builds a password-protected QR card from a device list. The list comes from the "allDevice"
 * extra. Two password fields each notify updateConfirmState, which enables save only while both
 * trimmed fields are non-empty. On save, checkPasswordRules must pass first. Then the list is
 * encoded with the trimmed new password and QRCodeActivity is started for a result with the
 * encoded string. onActivityResult closes this form when that screen returns RESULT_CANCELED.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.QRCodeActivity;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.device.DeviceInfo;
import com.mm.wlan.task.CompressedDeviceCodec;

import java.util.ArrayList;

public class DeviceManagerDeviceCardPwdActivity extends BaseMvpActivity implements View.OnClickListener {
    private PasswordEditTextEasy4Ip oldPasswordEdit;
    private PasswordEditTextEasy4Ip newPasswordEdit;
    private TextView rightButton;
    private ArrayList<DeviceInfo> devices;

    @Override
    protected void initView() {
        setContentView(R.layout.device_manager_devicecard_pwd);
    }

    @Override
    protected void initData() {
        findViewById(R.id.title_left_image).setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.title_right_text);
        rightButton.setEnabled(false);
        rightButton.setAlpha(0.5f);
        rightButton.setOnClickListener(this);

        oldPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.password_old_text);
        newPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.password_new_text);

        // Both fields get the same filters as the card-password entry screen, a single-space
        // RegexInputFilter and a 32-character cap. This keeps a password set here typeable there.
        oldPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(" "), new InputFilter.LengthFilter(32)});
        newPasswordEdit.setFilters(new InputFilter[]{new RegexInputFilter(" "), new InputFilter.LengthFilter(32)});

        // Each field has its own watcher, but both call updateConfirmState, which checks the two
        // fields together. An edit to either one therefore re-evaluates the button.
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        });

        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initPresenter() {
        // The Serializable extra is cast to a raw ArrayList and passed unchanged to encodeDevices
        // when saving.
        devices = (ArrayList)getIntent().getSerializableExtra("allDevice");
    }

    protected void updateConfirmState() {
        // Both trimmed lengths must be above zero. For example, old "abc" with new "  " trims to 3
        // and 0, so the button stays disabled.
        if (oldPasswordEdit.getText().toString().trim().length() > 0 && newPasswordEdit.getText().toString().trim().length() > 0) {
            rightButton.setEnabled(true);
            rightButton.setAlpha(1.0f);
        } else {
            rightButton.setEnabled(false);
            rightButton.setAlpha(0.5f);
        }
    }

    protected boolean checkPasswordRules() {
        // Only the three listed codes stop the flow, each with its own toast. Any other value
        // returns true. For example, 60003 shows the length rule and returns false, so no QR code
        // is built.
        int result = CommonUtils2.validatePassword(oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString());
        int messageId;
        // 60001: same as old password, 60002: invalid format, 60003: invalid length
        if (result == 60001) {
            messageId = R.string.common_msg_pwd_modify_dif_pwd;
        } else if (result == 60002) {
            messageId = R.string.device_password_rule;
        } else if (result == 60003) {
            messageId = R.string.device_password_rule_length;
        } else {
            return true;
        }
        showToastResId(messageId);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_CANCELED is also what a plain back press on the QR screen returns. In
        // that case this form closes too, and any other result code leaves it open.
        if (resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        // The superclass is still called after the possible finish so its own result handling
        // runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_text:
                if (checkPasswordRules()) {
                    // Encoding uses the trimmed new password. Request code 88 is passed, but
                    // onActivityResult looks only at the result code.
                    String encodeResult = CompressedDeviceCodec.getInstance().encodeDevices(devices, newPasswordEdit.getText().toString().trim());
                    Intent intent = new Intent(this, QRCodeActivity.class);
                    intent.putExtra("encodeResult", encodeResult);
                    startActivityForResult(intent, 88);
                }
                break;
        }
    }
}
