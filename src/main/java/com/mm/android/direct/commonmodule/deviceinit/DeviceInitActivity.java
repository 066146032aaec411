/*
 * Sets the initial admin password, plus an optional recovery email or phone, on a network device
 * passed in through the intent. The confirm tap is checked in one of two ways. Normally the input
 * is validated locally. When the screen is opened from the alarm box flow, the device's password
 * rules are fetched first by GetPwdSpecificationTask, and the check finishes in
 * onPwdSpecification. Accepted input is copied into the password and contactValue fields, and
 * InitDeviceThread then calls the SDK: first by MAC, then by IP after a fresh device search. The
 * thread reports to messageHandler, which opens the cloud update screen on success; when that
 * screen returns OK, or the close icon is tapped, the activity finishes with result 40004.
 */
package com.mm.android.direct.commonmodule.deviceinit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.logic.login.access.PwdSpecificationCallback;
import com.mm.logic.login.access.GetPwdSpecificationTask;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.CustomEditText;
import com.mm.android.direct.commonmodule.utility.CommonUtils2;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.ExcludeCharFilter;
import com.mm.common.util.ByteUtils;

import java.io.UnsupportedEncodingException;

public class DeviceInitActivity extends BaseActivity implements View.OnClickListener, PwdSpecificationCallback {

    private CustomEditText passwordEdit;
    private CustomEditText confirmPasswordEdit;
    private CustomEditText contactEdit;
    private TextView sureButton;
    private String contactValue;
    private String password;
    /**
     * Read by initViews, by both validation paths and by InitDeviceThread, so it must be settled
     * in onCreate before initViews runs.
     */
    private int resetMode;// 密码的重置模式：0，手机；1，邮箱

    /**
     * The search callback matches a device only when this value equals that result's serial
     * converted to upper case.
     */
    private String serialNumber;
    /**
     * Written on the main thread in onCreate and from the SDK search callback on another thread.
     * InitDeviceThread reads it to build the request and to get szIP for the by-IP retry.
     */
    private DEVICE_NET_INFO_EX deviceNetInfo;
    private PwdStrengthBar confirmPwdStrengthBar;
    private PwdStrengthBar newPwdStrengthBar;
    /**
     * Nonzero only while the worker's device search is running; it is reset to 0 right after
     * StopSearchDevices.
     */
    private long searchHandle = 0;

    /**
     * Created with the default constructor during activity construction, so messages from
     * InitDeviceThread are handled on the main thread. what 1 means success and what 2 means
     * failure.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            // Results that arrive after finish() are dropped, so no progress change, toast or new
            // activity touches a closing screen.
            if (DeviceInitActivity.this.isFinishing()) {
                return;
            }
            // Dismisses the progress dialog shown before the worker started, for either outcome.
            DeviceInitActivity.this.dismissProgress();
            switch (message.what) {
                case 1:
                    if (null != passwordEdit.getEditableText()) {
                        try {
                            // Passes the MAC, decoded as UTF-8 with its padding trimmed, and the
                            // entered password. Request code 188 is the one onActivityResult
                            // checks.
                            DeviceInitActivity.this.startActivityForResult(
                                    new Intent(DeviceInitActivity.this, DeviceCloudUpdateActivity.class)
                                            .putExtra("mac",
                                                    new String(deviceNetInfo.szMac, "UTF-8").trim())
                                            .putExtra("pwd", passwordEdit.getEditableText().toString()),
                                    188);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    DeviceInitActivity.this.showToast(getResources().getString(R.string.device_init_failed));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_init_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The extra key must be spelled exactly "devicNetInfo". If it is missing, deviceNetInfo
        // and serialNumber stay null, resetMode stays 0, and the init thread later reports -404.
        deviceNetInfo = (DEVICE_NET_INFO_EX) getIntent().getSerializableExtra("devicNetInfo");
        if (deviceNetInfo != null) {
            byte[] bResetWay = CommonUtils2.byteToBits(deviceNetInfo.byPwdResetWay);
            if (bResetWay.length > 2 && bResetWay[bResetWay.length - 2] == 1)
                resetMode = 1;// 邮箱找回密码
            else
                resetMode = 0;// 手机找回密码
            resetMode = 1;
            // Serial bytes are converted with ByteUtils for matching against search results in
            // InitDeviceThread.invoke.
            serialNumber = ByteUtils.bytesToString(deviceNetInfo.szSerialNo);
        }

        // Must follow the resetMode assignment, because initViews picks the contact hint, input
        // type and filter from it.
        initViews();
        initTitleBar();

    }

    private void initViews() {
        contactEdit = (CustomEditText) findViewById(R.id.device_init_contact);
        sureButton = (TextView) findViewById(R.id.device_init_sure);
        passwordEdit = (CustomEditText) findViewById(R.id.device_init_password);
        confirmPasswordEdit = (CustomEditText) findViewById(R.id.password_confirm);

        confirmPwdStrengthBar = (PwdStrengthBar) findViewById(R.id.device_confirm_pwd_strength);
        newPwdStrengthBar = (PwdStrengthBar) findViewById(R.id.device_new_pwd_strength);

        sureButton.setOnClickListener(this);
        // Both password fields get the same filter, so the two entries are typed under identical
        // rules.
        passwordEdit.setFilters(new InputFilter[]{new ExcludeCharFilter(" ")});
        confirmPasswordEdit.setFilters(new InputFilter[]{new ExcludeCharFilter(" ")});
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strength is recalculated after every edit. The bar is only visible while this
                // field has focus, as set by the focus listener below.
                int status = CommonUtils2.getPasswordStrength(s.toString());
                newPwdStrengthBar.setStrength(status);
            }
        });

        confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int status = CommonUtils2.getPasswordStrength(s.toString());
                confirmPwdStrengthBar.setStrength(status);
            }
        });

        // Both bars start GONE, as set below, and appear only for the field that holds focus.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPwdStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    newPwdStrengthBar.setVisibility(View.GONE);
                }
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmPwdStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    confirmPwdStrengthBar.setVisibility(View.GONE);
                }
            }
        });
        confirmPwdStrengthBar.setVisibility(View.GONE);
        newPwdStrengthBar.setVisibility(View.GONE);

        // Email mode keeps the default input type. Phone mode switches to a phone keypad and caps
        // entry at 11 characters, which lines up with the 11-length checks in onClick and
        // onPwdSpecification.
        if (resetMode == 1) {
            contactEdit.setHint(getResources().getString(R.string.device_init_email));
        } else {
            contactEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            contactEdit.setHint(getResources().getString(R.string.device_init_phone));
            contactEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)});
        }
        findViewById(R.id.display_password).setOnClickListener(this);
        findViewById(R.id.confirm_display_password).setOnClickListener(this);

    }

    private void initTitleBar() {
        TextView titleCenter = (TextView) findViewById(R.id.title_center);
        ImageView titleLeft = (ImageView) findViewById(R.id.title_left_image);
        ImageView titleRight = (ImageView) findViewById(R.id.title_right_image);
        titleCenter.setText(getResources().getString(R.string.add_devices_init));
        // The back arrow is hidden; the close icon on the right goes through onClick, which
        // finishes with result 40004.
        titleLeft.setVisibility(View.INVISIBLE);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setBackgroundResource(R.drawable.common_title_close);
        titleRight.setOnClickListener(this);
    }

    /**
     * 向设备获取密码规则
     */
    private void requestPwdSpec() {
        // Starts GetPwdSpecificationTask against the device MAC, decoded as UTF-8 and trimmed; the
        // result comes back in onPwdSpecification. Without device info, no request is made.
        if (this.deviceNetInfo != null) {
            try {
                new GetPwdSpecificationTask(new String(deviceNetInfo.szMac, "UTF-8").trim(), this).execute(new String[]{""});
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPwdSpecification(int errorcode, NET_OUT_PWD_SPECI outPwdSpci) {
        // Callback for the spec task started by requestPwdSpec. It dismisses the wait dialog shown
        // in onClick. Only errorcode 20000 leads to rule checking; any other code shows the
        // init-failed toast.
        LogHelper.i("info", "resultCode=" + errorcode, null);
        LogHelper.i("nxw", "get pwd spec over resultCode=" + errorcode, null);
        this.dismissProgress();
        String sPwd1 = passwordEdit.getText().toString();
        String sPwd2 = confirmPasswordEdit.getText().toString();
        if (errorcode == 20000) {
            LogHelper.i("info", "get rule ok", null);
            final NET_OUT_PWD_SPECI info = outPwdSpci;
            LogHelper.i("info", "max=" + info.nMaxPwdLen, null);
            LogHelper.i("info", "min=" + info.nMinPwdLen, null);
            try {
                LogHelper.i("info", "charlist=" + new String(outPwdSpci.szCharList, "UTF-8").trim(), null);
                LogHelper.i("info", "type=" + new String(outPwdSpci.szType, "UTF-8").trim(), null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Checks run in order: the two entries match, no Chinese characters, minimum length,
            // maximum length. The first failure shows a toast and returns without starting
            // anything. Example: with nMinPwdLen 8, a 6-character password shows the minimum
            // message formatted with 8.
            if (!sPwd1.equals(sPwd2)) {
                showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd));
                return;
            } else if (CommonUtils2.containsChineseChars(sPwd1)) {
                showToast(getResources().getString(R.string.device_password_rule));
                return;
            } else if (sPwd1.length() < info.nMinPwdLen) {
                showToast(String.format(getResources().getString(R.string.device_pwd_rule_min),
                        info.nMinPwdLen));
                return;
            } else if (sPwd1.length() > info.nMaxPwdLen) {
                showToast(String.format(getResources().getString(R.string.device_pwd_rule_max),
                        info.nMaxPwdLen));
                return;
            } else {
                char[] cPwd = sPwd1.toCharArray();
                // Stays empty if the character list cannot be decoded. In that case any character
                // outside the allowed letter and digit classes fails the rule check at the
                // length-0 test below.
                char[] cWhitList = new char[]{};
                String sPwdType = null;

                try {
                    cWhitList = new String(info.szCharList, "UTF-8").trim().toCharArray();
                    sPwdType = new String(info.szType, "UTF-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                boolean special = false;// 特殊字符
                boolean lower = false;// 小写字母
                boolean upper = false;// 大写字母
                boolean number = false;// 数字

                // Each character is classed once. A lowercase letter counts only if szType
                // contains "Lower", and likewise for "Upper" and "Number"; any other character
                // must appear in the device's list, which also sets special. Example: with type
                // "Upper,Number" and list "!@", the password "aB1" fails at 'a'.
                for (int i = 0; i < cPwd.length; i++) {
                    if (sPwdType.contains("Lower") && cPwd[i] >= 'a' && cPwd[i] <= 'z') {
                        lower = true;
                    } else if (sPwdType.contains("Upper") && cPwd[i] >= 'A' && cPwd[i] <= 'Z') {
                        upper = true;
                    } else if (sPwdType.contains("Number") && cPwd[i] >= '0' && cPwd[i] <= '9') {
                        number = true;
                    } else {
                        if (cWhitList.length == 0) {
                            showToast(getResources().getString(R.string.device_password_rule));
                            return;
                        }
                        // Linear scan of the character list. Reaching the last entry without a
                        // match means the character is not permitted, so a toast is shown and the
                        // method returns.
                        for (int j = 0; j < cWhitList.length; j++) {
                            if (cPwd[i] != cWhitList[j]) {
                                if (j == cWhitList.length - 1) {
                                    showToast(getResources().getString(R.string.device_password_rule));
                                    return;
                                }
                            } else {
                                special = true;
                                break;
                            }
                        }
                    }
                }
                // nCombine 1 needs at least one character from the list. nCombine 2 needs at least
                // two of the four classes; for example, "abc123" counts lower and number, so 2
                // passes, while "abcdef" counts only 1 and is rejected. Any other value adds no
                // combination rule.
                if (info.nCombine == 1) {
                    if (!special) {
                        // Combination failures are reported through onSpeedChanged with a string
                        // id rather than through showToast.
                        onSpeedChanged(R.string.device_password_rule_combine_1);
                        return;
                    }
                } else if (info.nCombine == 2) {
                    boolean[] bTypes = new boolean[]{lower, number, special, upper};
                    int count = 0;
                    for (boolean isSatisfied : bTypes) {
                        if (isSatisfied) {
                            count++;
                        }
                    }

                    if (count < 2) {
                        onSpeedChanged(R.string.device_password_rule_combine_2);
                        return;
                    }
                }
                // 验证手机号码
                if (resetMode != 1
                        && contactEdit.getText().toString().length() < 11
                        && contactEdit.getText().toString().length() > 0) {
                    // Reached for a non-empty phone number shorter than 11 characters; an empty
                    // contact passes because the contact is optional.
                    showToast(getResources().getString(R.string.device_init_china_tips));
                    return;
                }

                // The inputs are captured on the main thread before the worker starts, because
                // InitDeviceThread reads the password and contactValue fields, not the views.
                showProgress(getResources().getString(R.string.device_init_initializing), false);
                contactValue = contactEdit.getText().toString();
                password = passwordEdit.getText().toString();

                (new InitDeviceThread()).start();
            }
        } else {
            LogHelper.i("info", "get rule error", null);
            showToast(getResources().getString(R.string.device_init_failed));
        }
    }

    /**
     * Runs the account initialization off the main thread. It also serves as the search callback,
     * so results from its own StartSearchDevices call can refresh deviceNetInfo.
     */
    class InitDeviceThread extends Thread implements CB_fSearchDevicesCB {

        @Override
        public void invoke(DEVICE_NET_INFO_EX arg0) {
            // Called by the SDK for each device found during the search. Only a device whose
            // upper-cased serial equals serialNumber replaces deviceNetInfo; other devices on the
            // network are ignored.
            String sn = ByteUtils.bytesToString(arg0.szSerialNo);
            LogHelper.i("nxw", "StartSearchDevices sn:" + sn, null);
            if (serialNumber.equals(sn.toUpperCase())) {
                deviceNetInfo = arg0;
            }
        }

        public void run() {
            Message message;
            boolean flag = false;
            int iError = 0;
            // With no device info, nothing is sent and flag stays false, which yields error -404
            // below.
            if (deviceNetInfo != null) {
                NET_IN_INIT_DEVICE_ACCOUNT inAccount = new NET_IN_INIT_DEVICE_ACCOUNT();
                // The init status and reset-way bytes are taken unchanged from the discovered
                // device.
                inAccount.byInitStatus = deviceNetInfo.byInitStatus;
                inAccount.byPwdResetWay = deviceNetInfo.byPwdResetWay;

                // Copies into the SDK's preallocated fixed-size fields. Each source must fit
                // within its target field, or arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(deviceNetInfo.szMac, 0, inAccount.szMac, 0, deviceNetInfo.szMac.length);

                try {
                    System.arraycopy(password.getBytes("UTF-8"), 0, inAccount.szPwd, 0,
                            password.getBytes("UTF-8").length);
                    // The account user name is fixed as "admin".
                    System.arraycopy("admin".getBytes("UTF-8"), 0, inAccount.szUserName, 0,
                            "admin".getBytes("UTF-8").length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An empty contact leaves both the mail and phone fields untouched; otherwise
                // resetMode decides whether szMail or szCellPhone is filled.
                if (contactValue.length() != 0) {
                    try {
                        if (resetMode == 1) {
                            System.arraycopy(contactValue.getBytes("UTF-8"), 0, inAccount.szMail, 0,
                                    contactValue.getBytes("UTF-8").length);
                        } else {
                            System.arraycopy(contactValue.getBytes("UTF-8"), 0, inAccount.szCellPhone, 0,
                                    contactValue.getBytes("UTF-8").length);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                NET_OUT_INIT_DEVICE_ACCOUNT pOutParam = new NET_OUT_INIT_DEVICE_ACCOUNT();
                // Up to 3 attempts by MAC, each with a 5000 ms timeout, so this stage can block
                // about 15 s before the fallback.
                for (int initCount = 0; initCount < 3; initCount++) {
                    flag = INetSDK.InitDevAccount(inAccount, pOutParam, 5000, null);
                    LogHelper.i("nxw", "InitDevAccount:" + flag + "initCount:" + initCount + "over", null);
                    if (flag)
                        break;
                }

                if (!flag) {// 初始化失败，重新搜索设备后再通过设备IP初始化
                    LogHelper.i("nxw", "StartSearchDevices again", null);
                    // The search runs during a fixed 5 s sleep, in which invoke may swap in fresh
                    // device info. inAccount was already built, so only the szIP of the refreshed
                    // info feeds the by-IP call.
                    searchHandle = INetSDK.StartSearchDevices(this);
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (searchHandle != 0) {
                        LogHelper.i("nxw", "StartSearchDevices over", null);
                        INetSDK.StopSearchDevices(searchHandle);
                        searchHandle = 0;
                    }
                    // Up to 2 attempts by IP, 5000 ms each. In the worst case the progress dialog
                    // stays up for about 15 + 5 + 10 = 30 s.
                    for (int initCount = 0; initCount < 2; initCount++) {
                        flag = INetSDK.InitDevAccountByIP(inAccount, pOutParam, 5000, null,
                                CommonUtils2.bytesToTrimmedString(deviceNetInfo.szIP));
                        LogHelper.i("nxw", "InitDevAccountByIP:" + flag + " ip:"
                                + CommonUtils2.bytesToTrimmedString(deviceNetInfo.szIP) + "initCount:" + initCount + "over", null);
                        if (flag)
                            break;
                    }
                }
            }
            // Success posts what 1. Failure posts what 2 with the SDK's last error, or with -404
            // when there was no device info.
            if (flag) {
                message = messageHandler.obtainMessage(1);
                message.sendToTarget();
            } else {
                if (deviceNetInfo != null) {
                    iError = INetSDK.GetLastError();
                } else {
                    iError = -404;
                }

                message = messageHandler.obtainMessage(2, Integer.valueOf(iError));
                messageHandler.sendMessage(message);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result from the cloud update screen passes 40004 back to the caller and
        // closes this screen; other results leave the user here to try again.
        if (requestCode == 188
                && resultCode == RESULT_OK) {
            setResult(40004);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils3.isFastClick flags are ignored before any branch runs, for every
        // button on the screen.
        if(CommonUtils3.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_right_image:
                setResult(40004);
                this.finish();
                break;
            case R.id.device_init_sure:
                int iPwdSign = 0;
                String errMsg = null;
                hideKeyboard();
                // 来自报警盒时先向设备获取密码规则
                boolean fromAlarm = getIntent().getBooleanExtra("fromAlarmBox", false);
                // Alarm box path: only the contact is checked here, because the password rules
                // come from the device. An empty contact, a valid email in mode 1, or exactly 11
                // characters in phone mode sends the spec request, and the progress dialog stays
                // up until onPwdSpecification; any other input dismisses it and shows a toast.
                if (fromAlarm) {
                    showProgress(R.string.common_msg_wait, false);

                    contactValue = contactEdit.getText().toString();
                    if (contactValue == null || contactValue.length() == 0) {
                        requestPwdSpec();
                        return;
                    }
                    if (resetMode == 1) {
                        if (CommonUtils2.isValidEmail(contactValue)) {
                            requestPwdSpec();
                            return;
                        }
                        dismissProgress();
                        errMsg = getResources().getString(
                                R.string.ddns_invalid_email);
                        showToast(errMsg);

                        return;

                    } else {
                        if (contactValue.length() == 11) {
                            requestPwdSpec();
                            return;
                        }
                    }
                    dismissProgress();
                    errMsg = getResources().getString(
                            R.string.device_init_china_tips);
                    showToast(errMsg);
                    return;
                } else {
                    // Local path: validatePassword returns a code. The code 60001 maps to the
                    // mismatch message, 60002 to the rule message and 60003 to the length message;
                    // any other value passes.
                    iPwdSign = CommonUtils2.validatePassword(passwordEdit.getText().toString(),
                            confirmPasswordEdit.getText().toString());
                }

                if (iPwdSign == 60001) {
                    errMsg = getResources().getString(
                            R.string.common_msg_pwd_modify_dif_pwd);
                } else if (iPwdSign == 60002) {
                    errMsg = getResources().getString(R.string.device_password_rule);
                } else if (iPwdSign == 60003) {
                    errMsg = getResources().getString(R.string.device_password_rule_length);
                } else {
                    // Contact rules: an empty contact passes, email mode needs a valid address,
                    // and phone mode needs exactly 11 characters, enforced by this shorter-than
                    // check plus the not-equal-to-11 check below.
                    if (contactEdit.getText().toString().length() > 0
                            && resetMode == 1
                            && !CommonUtils2.isValidEmail(contactEdit.getText().toString())) {// 邮箱验证
                        errMsg = getResources().getString(R.string.ddns_invalid_email);
                    } else {
                        // 验证手机号码
                        if (resetMode != 1
                                && contactEdit.getText().toString().length() < 11
                                && contactEdit.getText().toString().length() > 0) {
                            errMsg = getResources()
                                    .getString(R.string.device_init_china_tips);
                        } else {
                            contactValue = contactEdit.getText().toString();
                            password = passwordEdit.getText().toString();

                            // An empty contact skips both checks and starts the initialization
                            // with no recovery contact.
                            if (contactValue == null || contactValue.length() == 0) {
                            } else if (resetMode == 1) {
                                if (!CommonUtils2.isValidEmail(contactValue)) {
                                    errMsg = getResources().getString(
                                            R.string.ddns_invalid_email);
                                    showToast(errMsg);
                                    return;
                                }
                            } else {
                                if (contactValue.length() != 11) {
                                    errMsg = getResources()
                                            .getString(R.string.device_init_china_tips);
                                    showToast(errMsg);
                                    return;
                                }
                            }
                            showProgress(getResources().getString(R.string.device_init_initializing),
                                    false);
                            (new InitDeviceThread()).start();

                            return;
                        }
                    }
                }
                // Reached only when one of the branches above has set errMsg.
                showToast(errMsg);
                break;

            case R.id.display_password:
                // The cursor position is saved and restored around the switch, so typing continues
                // where it was. A selected icon means the password is shown as plain text.
                int selection = passwordEdit.getSelectionStart();
                if (v.isSelected()) {
                    v.setSelected(false);
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    v.setSelected(true);
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                Selection.setSelection(passwordEdit.getText(), selection);
                break;
            case R.id.confirm_display_password:
                // Same toggle as above, applied to the confirmation field and its own icon.
                int nSelection = confirmPasswordEdit.getSelectionStart();
                if (v.isSelected()) {
                    v.setSelected(false);
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    v.setSelected(true);
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                Selection.setSelection(confirmPasswordEdit.getText(), nSelection);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the screen can only be left through the close icon or a
        // successful cloud update.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
