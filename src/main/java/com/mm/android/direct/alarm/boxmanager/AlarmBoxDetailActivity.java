/*
 * Adds or edits an alarm-box device record. initViews reads the intent extras (action, id, type,
 * deviceType, name, sn, flag), fills the form and arranges the buttons. The save, preview, next,
 * push-toggle and delete buttons then validate the fields and write a ChannelGroup row through
 * DeviceDao2. Device logins, alarm-part merges, NTP sync and push registration run on worker
 * threads, and success ends the screen with result code 101 and a box_id extra. currentDeviceId,
 * originalName and originalSn are shared between the UI thread and those workers, and every click
 * path relies on initViews having run first in onCreate.
 */
package com.mm.android.direct.alarm.boxmanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.CFG_NTP_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.CaptureActivity;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.DeviceConnectInfo;
import com.mm.android.mobilecommon.eventbus.event.AlarmBoxEvent;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.AlarmChannelDao;
import com.mm.device.ChannelDao2;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;
import com.mm.device.config2.ConfigDispatcher;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class AlarmBoxDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A value of -1 means no row is stored yet for this screen. buildDevice sets it after an
     * insert, and a failed login on a new add resets it to -1; handleExit, connectAndSaveDevice
     * and finishWithResult all read it.
     */
    int currentDeviceId;//当前设备的Id(数据库中的Id)，根据此id获取设备信息

    /**
     * Read from the "action" extra in initViews, defaulting to 0. applyAction treats 0 as editing
     * an existing row and 1 as adding a new one, and saveDevice and the push toggle branch on the
     * same values.
     */
    int action; //操作类型
    /**
     * Read from the "id" extra, defaulting to -1; in edit mode it must name a stored row because
     * buildDevice and applyAction load it directly.
     */
    int extraDeviceId; //Activity之间传递过来的设备的id
    ImageView titleLeftImage, titleRightImage;
    TextView titleCenterText, previewText;
    EditText nameEdit, serialEdit, userNameEdit, passwordEdit;
    ImageView checkImage, scanImage;
    /**
     * Read from the "type" extra in initTitleBar, defaulting to -1. It picks the mode title and
     * decides whether getSerialForType returns the serial text (0, 4, 5) or null; it differs from
     * the "deviceType" extra read by isAlarmBoxType.
     */
    int deviceType;

    View deleteView;
    ChannelGroup currentDevice;
    /**
     * originalSn and originalName are the baselines that let validateInput skip duplicate checks
     * for unchanged values, and that saveDevice uses to decide a push request can be skipped. They
     * come from extras in edit mode and are refreshed by buildDevice.
     */
    String originalSn;
    String originalName;
    RelativeLayout previewButton, nextButton, serialRow;
    private RelativeLayout usernameRow;

    /**
     * Set in onCreate after initViews, so it is only valid once the screen is created; every
     * PushManager call passes it.
     */
    private String pushPackageTag;
    private ImageView overlayView;
    /**
     * Makes handleExit show its no-preview warning only once; the next back press then leaves.
     */
    private boolean warnedNoPreview = false;
    /**
     * Overwritten on each isAlarmBoxType call; 3 marks the alarm-box variant.
     */
    private int deviceTypeExtra = 0;

    /**
     * In update mode it loads the row for extraDeviceId and overwrites its fields; otherwise it
     * creates a new ChannelGroup with a random UUID. It then stores the result, reusing an
     * existing row's id when one with the same serial, port and connect mode already exists, so a
     * repeat add updates that row rather than inserting a copy.
     */
    private ChannelGroup buildDevice(boolean isUpdate) {
        ChannelGroup deviceInfo = null;
        if (isUpdate) {
            deviceInfo = (ChannelGroup) DeviceDao2.getInstance().getDeviceById(extraDeviceId);
        } else {
            deviceInfo = new ChannelGroup();
            deviceInfo.setUid(UUID.randomUUID().toString().trim());
        }
        deviceInfo.setPort("37777");
        // Alarm boxes get connect mode 3 and other types get 2; validateInput's duplicate checks
        // look at both values.
        int connectMode = isAlarmBoxType() ? 3 : 2;
        deviceInfo.setConnectMode(connectMode);

        deviceInfo.setName(nameEdit.getText().toString().trim());
        // Trimmed and upper-cased with Locale.US so lookups match, e.g. " ab12c " is stored as
        // "AB12C".
        String sn = serialEdit.getText().toString().trim().toUpperCase(Locale.US);
        deviceInfo.setSn(sn);
        deviceInfo.setType(deviceType);

        // For the alarm-box variant the username row is hidden and the username is formed as the
        // text admin followed by the password text; otherwise the username field is used.
        String user = isAlarmBoxType()? "admin"+passwordEdit.getText().toString().trim() : userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        deviceInfo.setUsername(user);
        deviceInfo.setPassword(password);

        if (isUpdate) {
            DeviceDao2.getInstance().updateDevice(deviceInfo);
            return deviceInfo;
        } else {
            // The serial is passed where the DAO expects an address, matching how validateInput
            // and the next button query existing devices.
            if (DeviceDao2.getInstance().existsByIpPortType(deviceInfo.getSn(), deviceInfo.getPort(), deviceInfo.getConnectMode())) {
                DeviceInfo existDevice = DeviceDao2.getInstance().getDeviceByIp(deviceInfo.getSn());
                if (existDevice != null) {
                    deviceInfo.setId(existDevice.getId());
                    DeviceDao2.getInstance().updateDevice(deviceInfo);
                }
            } else {
                DeviceDao2.getInstance().insertDevice(deviceInfo);
                // The new row's id is taken from the sequence value of the devices table right
                // after the insert, and is also stored in currentDeviceId for later deletes and
                // results.
                currentDeviceId = DeviceDatabase.getInstance().getSequence("devices");
                deviceInfo.setId(currentDeviceId);
            }
        }
        // Refreshing the baselines means a second validation of the same values no longer reports
        // them as duplicates of this row.
        originalName = deviceInfo.getName();
        originalSn = deviceInfo.getSn();
        return deviceInfo;
    }

    /**
     * Reads the device's NTP configuration (channel -1) into a CFG_NTP_INFO, enables it, sets
     * emTimeZoneType from getTimeZoneIndex and writes it back with the same command. The outcome
     * is only logged: "ntp ok", or error1 when the read failed and error2 when the write failed,
     * each with INetSDK.GetLastError. It blocks, so it runs only on connectAndSaveDevice's worker
     * thread.
     */
    private void syncNtpTime(LoginHandle h) {
        String msg;
        CFG_NTP_INFO getNtpResult = new CFG_NTP_INFO();

        CallInfoParams getNTParam = new CallInfoParams();
        String command = "NTP";
        getNTParam.channel = -1;
        getNTParam.command = command;

        CallRequest request = new CallRequest();
        request.data = getNtpResult;
        // The write happens only after a successful read, so fields this method does not touch
        // keep the device's own values.
        if (ConfigDispatcher.getInstance().getNewDevConfig(h.handle, getNTParam, request)) {
            getNtpResult.bEnable = true;
            // An offset not listed in getTimeZoneIndex yields -1, which is written as it stands.
            getNtpResult.emTimeZoneType = getTimeZoneIndex();

            PacketParam setParam = new PacketParam();
            setParam.channel = -1;
            setParam.command = command;
            setParam.config = getNtpResult;
            SetConfigResult setResult = new SetConfigResult();
            if (ConfigDispatcher.getInstance().setNewDevConfig(h.handle, setParam, setResult)) {
                msg = "ntp ok";
            } else {
                msg = "error2:" + INetSDK.GetLastError();
            }
        } else {
            msg = "error1:" + INetSDK.GetLastError();
        }
        LogHelper.i("info", msg, null);
    }

    /**
     * Used by the next button after a new row has been inserted. On a worker thread it logs in;
     * failure deletes that row and shows a dialog or toast on the UI thread, while success merges
     * the box's alarm parts and ends with result 101 and the row's id.
     */
    private void loginDevice(final ChannelGroup device) {
        if (device == null) {
            return;
        }
        showProgress(getString(R.string.common_msg_wait), false);
        (new Thread() {
            @Override
            public void run() {
                final LoginHandle h = DeviceLoginHelper.getInstance().loginDevice(device);
                // A handle of 0 marks a failed login; errorCode and leftLogTimes then describe the
                // failure.
                if (h.handle == 0) {
                    // Removing the row keeps a failed add from leaving an unreachable device in
                    // the list.
                    DeviceDao2.getInstance().deleteDevice(device.getId());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Three error codes share one dialog. When leftLogTimes is between 1
                            // and 5 it is formatted twice into device_add_login_error_count, e.g.
                            // 3 fills both placeholders with 3; any other count falls back to the
                            // ErrorMessageUtils text.
                            switch (h.errorCode) {
                                case -2147483547:
                                case -2147483548:
                                case -2147483531: {
                                    if (h.leftLogTimes > 0 && h.leftLogTimes <= 5) {
                                        String msg = String.format(getResources().getString(R.string.device_add_login_error_count), h.leftLogTimes, h.leftLogTimes);
                                        new CommonAlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(msg).setConfirmButton(R.string.device_add_kown_tag, new CommonAlertDialog.OnAlertButtonClickListener() {
                                            public void onClick(CommonAlertDialog dialog, int confirmType) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                        return;
                                    }
                                    new CommonAlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(ErrorMessageUtils.getErrorMessage(h.errorCode,AlarmBoxDetailActivity.this)).setConfirmButton(R.string.device_add_kown_tag, new CommonAlertDialog.OnAlertButtonClickListener() {
                                        public void onClick(CommonAlertDialog dialog, int confirmType) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    return;
                                }
                                // This code gets the lock message with a cancel-labelled dismiss
                                // button instead of the retry-count text.
                                case -2147483544: {
                                    new CommonAlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(R.string.device_add_lock_tag).setConfirmButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                                        public void onClick(CommonAlertDialog dialog, int confirmType) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    return;
                                }
                                // Any other code is shown as a toast with the ErrorMessageUtils
                                // text.
                                default: {
                                    showToast(ErrorMessageUtils.getErrorMessage(h.errorCode,AlarmBoxDetailActivity.this));
                                    return;
                                }
                            }
                        }
                    });
                    dismissProgress();
                    return;
                }

                // Parts are merged only when the helper returns a non-empty list; null or empty
                // leaves stored parts unchanged.
                ArrayList<AlarmPart> parts = AlarmBoxHelper.loadAlarmParts(AlarmBoxDetailActivity.this, h, device);
                if (parts != null && parts.size() > 0) {
                    AlarmPartDao.getInstance().mergeParts(parts);
                }
                Intent data = new Intent();
                data.putExtra("box_id", device.getId());
                // Callers read result code 101 with box_id; finishWithResult sends the same shape
                // but takes the id from currentDeviceId.
                setResult(101, data);
                finish();
            }
        }).start();

    }

    /**
     * Empties three preference files whose names end with the serial, e.g. serial AB12C clears
     * WIRED_ALARM_DEVICE_AREA_AB12C, WIRED_ALARM_DEVICE_ZONE_AB12C and
     * WIRED_ALARM_DEVICE_PGM_AB12C. apply writes asynchronously, so the clear may land after the
     * activity finishes.
     */
    private void clearWiredAlarmPrefs(String sn) {
        SharedPreferences sharedPreferences = getSharedPreferences("WIRED_ALARM_DEVICE_AREA_" + sn, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        sharedPreferences = getSharedPreferences("WIRED_ALARM_DEVICE_ZONE_" + sn, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        sharedPreferences = getSharedPreferences("WIRED_ALARM_DEVICE_PGM_" + sn, MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }


    /**
     * Reads the "deviceType" extra (default -1) on every call, so the answer always follows the
     * intent rather than the form.
     */
    private boolean isAlarmBoxType() {
        deviceTypeExtra = getIntent().getIntExtra("deviceType", -1);
        return deviceTypeExtra == 3;
    }

    /**
     * Besides returning the title it sets button visibility, so it must run after initViews has
     * found the views. Type 0 shows the preview button, and type 5 shows the next button, hides
     * the serial row and prefills the serial from devSN. Other types return an empty title and
     * leave the views as they are.
     */
    private String getModeTitle(int type) {
        String title = "";
        switch (type) {

            case 0:    //新添加设备

                title = getString(R.string.dev_add_device);

                previewButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                break;

            case 5: //一键WIFI配置

                title = getString(R.string.dev_type_smart_cinfig);

                previewButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                titleRightImage.setVisibility(View.INVISIBLE);
                serialRow.setVisibility(View.GONE);

                String devSN = getIntent().getStringExtra("devSN");
                serialEdit.setText(devSN);
                break;
            default:
                break;

        }
        return title;
    }

    /**
     * With no stored row and name, serial and username all non-empty, the first back press only
     * warns through onSpeedChanged. A later press, or any other state, cancels. The lengths are
     * not trimmed, so a field holding only spaces counts as filled.
     */
    private void handleExit() {
        if (currentDeviceId == -1
                && !warnedNoPreview
                && (nameEdit.getText().toString().length() > 0)
                && (serialEdit.getText().toString().length() > 0)
                && (userNameEdit.getText().toString().length() > 0)) {
            warnedNoPreview = true;
            onSpeedChanged(R.string.dev_msg_no_preview);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Runs on the save button's worker thread and returns true when the caller should finish.
     * Without push it just stores the form with pushed false. With push it either takes a shortcut
     * for an unchanged pushed row or gets a register id, builds the row, logs in and sends the
     * push configuration, storing the pushed flag that results.
     */
    private boolean saveDevice(boolean isStartPush) {

        ChannelGroup deviceInfo = null;
        if (isStartPush) {
            //如果相同设备信息未发生修改，则不向服务器发送请求
            if (action == 0 &&
                    DeviceDao2.getInstance().getDeviceById(currentDeviceId).isPushed()
                    && originalSn.equals(getSerialForType(deviceType))
                    && nameEdit.getText().toString().trim().equals(originalName)) {
                deviceInfo = buildDevice(action == 0);
                deviceInfo.setPushed(true);
                DeviceDao2.getInstance().updateDevice(deviceInfo);
                return true;
            }
            String registerId = PushManager.getInstance().getRegisterId(AlarmBoxDetailActivity.this);
            // Stopping before buildDevice means nothing is written when no register id is
            // available.
            if (registerId == null) {
                LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
                onSpeedChanged(R.string.push_subscribe_failed);
                return false;
            }

            // Edit mode updates the row for extraDeviceId; add mode inserts or reuses a row with
            // the same serial.
            boolean isUpdate = action == 0 ? true : false;
            deviceInfo = buildDevice(isUpdate);

            LogHelper.i("push", "start login", null);
            //登录设备以获取服务器上设备详细信息
            LoginHandle h = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
            // For an add, the row buildDevice just wrote is deleted and currentDeviceId reset so
            // the next attempt starts clean; an edit keeps its stored row.
            if (h.handle == 0) {
                if (!isUpdate) {
                    DeviceDao2.getInstance().deleteDevice(currentDeviceId);
                    currentDeviceId = -1;
                }
                showToast(ErrorMessageUtils.getErrorMessage(h.errorCode,AlarmBoxDetailActivity.this));
                return false;
            }

            LogHelper.i("push", "start push", null);
            //向服务器发起推送请求
            HashMap<String, ArrayList<Integer>> pushEventMap = AlarmBoxHelper.getAlarmEventIds();

            // The event map from AlarmBoxHelper, the register id and pushPackageTag are sent with
            // the device's uid and name. The pushed flag is stored either way, so the row reflects
            // the last attempt.
            if (PushManager.getInstance().setPushConfig(h.handle, registerId, pushPackageTag, 500654080L, pushEventMap, deviceInfo.getUid(), deviceInfo.getName(), 2)) {
                deviceInfo.setPushed(true);
                DeviceDao2.getInstance().updateDevice(deviceInfo);

                // The login session, keyed by the id as a string, is released only on the success
                // path.
                LoginManager.instance().release(String.valueOf(currentDeviceId));
                return true;
            } else {
                deviceInfo.setPushed(false);
                DeviceDao2.getInstance().updateDevice(deviceInfo);

                onSpeedChanged(R.string.push_push_failed);
                return false;
            }
        } else {

            // Without push the row is still written, with pushed cleared.
            deviceInfo = buildDevice(action == 0);
            deviceInfo.setPushed(false);
            DeviceDao2.getInstance().updateDevice(deviceInfo);

            return true;
        }
    }

    /**
     * Order matters: views are found first, then the title bar reads "type", then the action and
     * id extras drive applyAction. Focus listeners come last so the caret starts after the text
     * applyAction placed.
     */
    private void initViews() {
        previewText = (TextView) findViewById(R.id.alarmbox_start_preview_text);

        scanImage = (ImageView) findViewById(R.id.pic_scan);
        serialRow = (RelativeLayout) findViewById(R.id.alarmbox_serial_row);

        checkImage = (ImageView) findViewById(R.id.alarmbox_check);
        nameEdit = (EditText) findViewById(R.id.alarmbox_edit_name);
        serialEdit = (EditText) findViewById(R.id.alarmbox_edit_serial);
        usernameRow = (RelativeLayout) findViewById(R.id.username_row);
        userNameEdit = (EditText) findViewById(R.id.alarmbox_edit_user_name);
        passwordEdit = (EditText) findViewById(R.id.alarmbox_edit_password);
        previewButton = (RelativeLayout) findViewById(R.id.preview_btn);
        nextButton = (RelativeLayout) findViewById(R.id.next_btn);
        deleteView = findViewById(R.id.device_delete);


        // Alarm boxes hide the username row and show the delete button only when the "flag" extra
        // is true.
        if (isAlarmBoxType()) {
            usernameRow.setVisibility(View.GONE);

            boolean flag = getIntent().getBooleanExtra("flag", false);
            if (flag) {
                deleteView.setVisibility(View.VISIBLE);
            }
        }


        nextButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        initTitleBar();

        // A missing "action" extra means edit mode, so extraDeviceId must then name a stored row.
        action = this.getIntent().getIntExtra("action", 0);
        extraDeviceId = this.getIntent().getIntExtra("id", -1);
        currentDeviceId = extraDeviceId;
        applyAction(action);
        setupFocusListeners();
    }


    /**
     * Edit mode copies the stored row into the fields, but the name and serial baselines come from
     * the "name" and "sn" extras rather than the row, and the push check mirrors isPushed. Add
     * mode clears every field for alarm boxes; other types prefill admin and preselect push.
     */
    private void applyAction(int action) {
        switch (action) {
            case 0: {   //编辑设备信息
                currentDevice = getDevice(extraDeviceId);
                nameEdit.setText(currentDevice.getName());
                serialEdit.setText(currentDevice.getSn());
                userNameEdit.setText(currentDevice.getUsername());
                passwordEdit.setText(currentDevice.getPassword());
                originalName = getIntent().getStringExtra("name");
                originalSn = getIntent().getStringExtra("sn");
                checkImage.setSelected(currentDevice.isPushed());
                previewText.setText(R.string.device_function_edit_save_and_login);
                break;
            }
            case 1: {    //添加新设备
                if (isAlarmBoxType()) {
                    userNameEdit.setText("");
                    nameEdit.setText("");
                    serialEdit.setText("");
                    passwordEdit.setText("");
                } else {
                    userNameEdit.setText("admin");
                    checkImage.setSelected(true);
                }
                previewText.setText(R.string.common_confirm);
                break;
            }
            default:
                break;
        }
    }

    private ChannelGroup getDevice(int id) {
        return (ChannelGroup) DeviceDao2.getInstance().getDeviceById(id);
    }

    /**
     * The save icon starts invisible. The centre title uses the "name" extra when present,
     * otherwise getModeTitle(deviceType), which also sets up the buttons.
     */
    private void initTitleBar() {
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeftImage.setOnClickListener(this);

        titleRightImage = (ImageView) findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
        titleRightImage.setVisibility(View.INVISIBLE);
        titleRightImage.setOnClickListener(this);

        titleCenterText = (TextView) findViewById(R.id.title_center);
        String name = getIntent().getStringExtra("name");
        deviceType = getIntent().getIntExtra("type", -1);
        if (name == null) {
            titleCenterText.setText(getModeTitle(deviceType));
        } else {
            titleCenterText.setText(name);
        }
    }

    /**
     * Types 0, 4 and 5 return the trimmed, US-upper-cased serial, e.g. "ab 1 " becomes "AB 1". Any
     * other type returns null, which callers compare or measure directly.
     */
    private String getSerialForType(int type) {
        String serial = null;
        switch (type) {
            case 0:
            case 4:
            case 5:    //一键WIFI配置
                serial = serialEdit.getText().toString().trim().toUpperCase(Locale.US);
                break;
            default:
                break;

        }
        return serial;
    }


    /**
     * Each field moves its caret to the end of its trimmed text on focus; with trailing spaces the
     * caret lands before them, e.g. "abc  " puts it at 3.
     */
    private void setupFocusListeners() {
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                }
            }
        });


        serialEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    serialEdit.setSelection(serialEdit.getText().toString().trim().toUpperCase(Locale.US).length());
                }
            }
        });


        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userNameEdit.setSelection(userNameEdit.getText().toString().trim().length());
                }
            }
        });

        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEdit.setSelection(passwordEdit.getText().toString().trim().length());
                }
            }
        });
    }

    /**
     * Checks run in order and the first failure reports through onSpeedChanged (or a toast),
     * focuses the field and returns false. The name must be non-empty, legal, at most 80
     * characters and unused; the serial must be non-empty and unused; the username must be
     * non-empty and legal; the password must fit in 32 UTF-8 bytes.
     */
    private boolean validateInput() {
        if (nameEdit.getText().toString().trim().length() == 0) {// 判断名称是否为空
            onSpeedChanged(R.string.dev_msg_name_null);
            nameEdit.requestFocus();
            return false;
        }

        if (!CommonUtils3.isLegalFileName(nameEdit.getText().toString().trim())) {// 判断名称是否合法
            onSpeedChanged(R.string.common_name_invalid);
            nameEdit.requestFocus();
            return false;
        }

        if (nameEdit.getText().toString().trim().length() > 80) {
            onSpeedChanged(R.string.remote_chn_chn_name_too_long);
            nameEdit.requestFocus();
            return false;
        }

        // An unchanged name is not checked, so editing a device does not collide with its own row.
        if (!nameEdit.getText().toString().trim().equals(originalName)) {
            // A name held by a device stored under either 2 or 3 counts as taken.
            if (DeviceDao2.getInstance().existsByNameAndType(nameEdit.getText().toString().trim(), 2) ||
                    DeviceDao2.getInstance().existsByNameAndType(nameEdit.getText().toString().trim(), 3)) {
                onSpeedChanged(R.string.dev_msg_dev_exsit);
                nameEdit.requestFocus();
                return false;
            }
        }

        if (getSerialForType(deviceType).length() == 0) {
            onSpeedChanged(R.string.dev_msg_sn_null); // 序列为空
            serialEdit.requestFocus();
            return false;
        }

        if (!getSerialForType(deviceType).equals(originalSn)) {
            // A serial counts as taken when stored with port "0" or "37777" under value 2 or 3,
            // covering all four combinations.
            if (DeviceDao2.getInstance().existsByIpPortType(getSerialForType(deviceType), "0", 2) ||
                    DeviceDao2.getInstance().existsByIpPortType(getSerialForType(deviceType), "37777", 2) ||//网络报警主机
                    DeviceDao2.getInstance().existsByIpPortType(getSerialForType(deviceType), "0", 3) ||
                    DeviceDao2.getInstance().existsByIpPortType(getSerialForType(deviceType), "37777", 3)) {//网络报警主机
                // Type 5 hides the serial row, so it gets a toast instead of focusing a hidden
                // field.
                if (deviceType == 5) {
                    showToast(getString(R.string.dev_msg_dev_exsit));
                } else {
                    onSpeedChanged(R.string.dev_msg_dev_exsit);
                    serialEdit.requestFocus();
                }
                return false;
            }
        }

        // For alarm boxes the row is hidden, but the preview button first fills this field with
        // admin plus the password, so it holds at least admin.
        if (userNameEdit.getText().toString().trim().length() == 0) {// 判断用户名是否为空
            onSpeedChanged(R.string.dev_msg_username_null);
            userNameEdit.requestFocus();
            return false;
        }

        if (!CommonUtils3.isLegalFileName(userNameEdit.getText().toString().trim())) {// 判断用户名是否合法
            onSpeedChanged(R.string.dev_msg_username_invalid);
            userNameEdit.requestFocus();
            return false;
        }

        if (!isPasswordValid()) { // 密码不合法
            onSpeedChanged(R.string.dev_msg_password_invalid);
            passwordEdit.requestFocus();
            return false;
        }

        return true;

    }


    /**
     * Only the Wi-Fi network's connected state counts; any other state reports
     * smartconfig_msg_no_wifi and returns false.
     */
    private boolean checkWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            onSpeedChanged(R.string.smartconfig_msg_no_wifi);
            return false;
        }
    }

    /**
     * Measures the trimmed password in UTF-8 bytes, not characters: 32 ASCII characters pass,
     * while 11 CJK characters at 3 bytes each give 33 and fail. An empty password passes.
     */
    private boolean isPasswordValid() {

        int len;
        try {
            len = passwordEdit.getText().toString().trim().getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return len <= 32;
    }

    /**
     * 新添加智能wifi设备
     */
    private ChannelGroup buildNewDevice() {
        // Builds an unsaved row for the next button with connect mode fixed at 2 and type fixed at
        // 0, unlike buildDevice, and with no id; the caller inserts it and reloads it by serial.
        ChannelGroup deviceInfo = new ChannelGroup();
        deviceInfo.setUid(UUID.randomUUID().toString().trim());
        deviceInfo.setConnectMode(2);

        deviceInfo.setName(nameEdit.getText().toString().trim());
        deviceInfo.setSn(getSerialForType(deviceType));

        deviceInfo.setType(0);

        String user = isAlarmBoxType()? "admin"+passwordEdit.getText().toString().trim() : userNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        deviceInfo.setUsername(user);
        deviceInfo.setPassword(password);
        deviceInfo.setPort("37777");
        return deviceInfo;
    }

    /**
     * Runs for the preview button. On a worker thread it ends any prior login, stores or loads the
     * row, and logs in. Edit mode then saves the row, after an account sync when one is required,
     * and finishes. Add mode merges alarm parts, syncs NTP, posts an AlarmBoxEvent and finishes
     * with 101.
     */
    private void connectAndSaveDevice() {
        showProgress(getString(R.string.common_msg_wait), false);
        (new Thread() {
            @Override
            public void run() {
                final ChannelGroup device;
                boolean newAdd = false;

                // Clears any session left for this id before the fresh login, so the new
                // credentials are the ones tried.
                DeviceLoginHelper.getInstance().logoutDevice(currentDeviceId);

                // A screen with no stored row inserts one through buildDevice before logging in,
                // so a failed login must delete it again.
                if (currentDeviceId == -1) {
                    newAdd = true;
                    device = buildDevice(false);
                } else {
                    // Edits stay in memory here and are written to the row only after login
                    // succeeds.
                    device = (ChannelGroup) DeviceDao2.getInstance().getDeviceById(currentDeviceId);
                    String n = nameEdit.getText().toString().trim();
                    device.setName(n);
                    device.setSn(getSerialForType(deviceType));
                    String user = isAlarmBoxType()? "admin"+passwordEdit.getText().toString().trim() : userNameEdit.getText().toString().trim();
                    device.setUsername(user);
                    device.setPassword(passwordEdit.getText().toString().trim());
                    device.setType(deviceType);
                }
                final LoginHandle h = DeviceLoginHelper.getInstance().loginDevice(device);

                if (h.handle == 0) {
                    // Only the row this attempt inserted is removed; an edit keeps its stored row.
                    if (newAdd) {
                        DeviceDao2.getInstance().deleteDevice(currentDeviceId);
                        currentDeviceId = -1;
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            switch (h.errorCode) {
                                case -2147483547:
                                case -2147483548:
                                case -2147483531: {
                                    if (h.leftLogTimes > 0 && h.leftLogTimes <= 5) {
                                        String msg = String.format(getResources().getString(R.string.device_add_login_error_count), h.leftLogTimes, h.leftLogTimes);
                                        new CommonAlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(msg).setConfirmButton(R.string.device_add_kown_tag, new CommonAlertDialog.OnAlertButtonClickListener() {
                                            public void onClick(CommonAlertDialog dialog, int confirmType) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                                        return;
                                    }
                                    new CommonAlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(ErrorMessageUtils.getErrorMessage(h.errorCode,AlarmBoxDetailActivity.this)).setConfirmButton(R.string.device_add_kown_tag, new CommonAlertDialog.OnAlertButtonClickListener() {
                                        public void onClick(CommonAlertDialog dialog, int confirmType) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    return;
                                }
                                case -2147483544: {
                                    new CommonAlertDialog.Builder(AlarmBoxDetailActivity.this).setMessage(R.string.device_add_lock_tag).setConfirmButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                                        public void onClick(CommonAlertDialog dialog, int confirmType) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                    return;
                                }
                                default: {
                                    showToast(ErrorMessageUtils.getErrorMessage(h.errorCode,AlarmBoxDetailActivity.this));
                                    return;
                                }
                            }
                        }
                    });
                    dismissProgress();
                    return;
                }

                //save modified device info
                if (action == 0) {
                    // When OEMMoudle requires synchronisation and an account token exists, the
                    // edit is sent to the account device service first (timeout argument 15000). A
                    // false result or ErrorInfo stops before the local row is updated.
                    String accountToken = AppSession.getInstance().getToken();
                    if (OEMMoudle.instance().isNeedSynchronize() && !TextUtils.isEmpty(accountToken)) {

                        DeviceConnectInfo info = new DeviceConnectInfo(AppSession.getInstance().getUserId(), device.getConnectMode(), device.getGroupId(), device.getSn(), device.getPort(), device.getUsername(), device.getPassword(), device.getName(), device.getChannelCount(), device.getType(), 0, 0, "", "");
                        boolean result;
                        try {
                            result = AppSession.getDeviceService().modifyDevice(info, 15000);
                            LogHelper.d("blue", " modify result = " + result, null);
                            if (!result) {
                                onSpeedChanged(R.string.emap_save_failed);
                                dismissProgress();
                                return;
                            }
                        } catch (ErrorInfo error) {
                            error.printStackTrace();
                            onSpeedChanged(R.string.emap_save_failed);
                            dismissProgress();
                            return;
                        }
                    }
                    // The login stores only the connection fields; the edited box is stored here.
                    DeviceDao2.getInstance().updateDevice(device);
                    finishWithResult();
                    return;
                }
                // Reached only in add mode, after a successful login.
                ArrayList<AlarmPart> parts = AlarmBoxHelper.loadAlarmParts(AlarmBoxDetailActivity.this, h, device);
                if (parts != null && parts.size() > 0) {
                    AlarmPartDao.getInstance().mergeParts(parts);
                }

                // NTP sync runs before the event is posted and the screen closes, all on this
                // worker thread.
                syncNtpTime(h);
                // Subscribers on the default EventBus are told a box was added.
                EventBus.getDefault().post(new AlarmBoxEvent(""));
                dismissProgress();
                finishWithResult();
            }
        }).start();

    }


    /**
     * Maps the default zone's raw offset in seconds to an emTimeZoneType index. getRawOffset
     * ignores daylight saving, so summer time does not change the result. For example UTC+8 gives
     * 28800, which maps to 13, and UTC+5:30 gives 19800, which maps to 8. An offset not listed,
     * such as +13:45 (49500), gives -1.
     */
    private int getTimeZoneIndex() {
        int timeZoneSeconds = TimeZone.getDefault().getRawOffset() / 1000;
        switch (timeZoneSeconds) {
            case 0:
                return 0;
            case -3600:
                return 20;
            case -7200:
                return 21;
            case -10800:
                return 22;
            case -14400:
                return 24;
            case -18000:
                return 25;
            case -21600:
                return 26;
            case -25200:
                return 27;
            case -28800:
                return 28;
            case -32400:
                return 29;
            case -36000:
                return 30;
            case -39600:
                return 31;
            case -43200:
                return 32;

            case 3600:
                return 1;
            case 7200:
                return 2;
            case 10800:
                return 3;
            case 14400:
                return 5;
            case 18000:
                return 7;
            case 19800:
                return 8;
            case 21600:
                return 10;
            case 25200:
                return 12;
            case 28800:
                return 13;
            case 32400:
                return 14;
            case 36000:
                return 16;
            case 39600:
                return 17;
            case 43200:
                return 18;
            case 46800:
                return 19;

            case 12600:
                return 4;
            case -12600:
                return 23;
            case 16200:
                return 6;
            case 20700:
                return 9;
            case 23400:
                return 11;
            case 34200:
                return 15;
            default:
                return -1;
        }
    }

    /**
     * In edit mode currentDeviceId equals extraDeviceId; in add mode it is the id buildDevice
     * assigned.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("box_id", currentDeviceId);
        setResult(101, data);
        finish();
    }

    /**
     * Used by the push toggle in edit mode with an already logged-in handle. It mirrors
     * saveDevice's push request and stores the pushed flag for either outcome, but leaves the
     * login session open.
     */
    public boolean startPush(ChannelGroup device, long handle) {

        String registerId = PushManager.getInstance().getRegisterId(AlarmBoxDetailActivity.this);
        if (registerId == null) {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            onSpeedChanged(R.string.push_subscribe_failed);
            return false;
        } else {
            LogHelper.i("push", "start push", null);
            //向服务器发起推送请求
            HashMap<String, ArrayList<Integer>> pushEventMap = AlarmBoxHelper.getAlarmEventIds();

            if (PushManager.getInstance().setPushConfig(handle, registerId, pushPackageTag, 500654080L, pushEventMap, device.getUid(), device.getName(), 2)) {
                device.setPushed(true);
                DeviceDao2.getInstance().updateDevice(device);
                return true;
            } else {
                device.setPushed(false);
                DeviceDao2.getInstance().updateDevice(device);
                onSpeedChanged(R.string.push_push_failed);
                return false;
            }
        }
    }

    /**
     * Sends the push configuration with 1000L and an empty event map, then releases the login
     * session keyed by the device id whether or not the request succeeded. On failure the pushed
     * flag stays as it was and the caller keeps the check state.
     */
    public boolean cancelPush(ChannelGroup device, long handle) {

        boolean result = false;
        String registerId = PushManager.getInstance().getRegisterId(AlarmBoxDetailActivity.this);
        if (registerId == null) {
            LogHelper.d("push", "\ufffd\ufffd\u0221RegisterID\u02a7\ufffd\ufffd", null);
            onSpeedChanged(R.string.push_subscribe_failed);
        } else {
            //向服务器停止推送请求
            result = PushManager.getInstance().setPushConfig(handle, registerId, pushPackageTag, 1000L, new HashMap<String, ArrayList<Integer>>(),
                    device.getUid(), device.getName(), 2);
            LoginManager.instance().release(String.valueOf(device.getId()));

            if (result) {
                device.setPushed(false);
                DeviceDao2.getInstance().updateDevice(device);
            } else {
                onSpeedChanged(R.string.push_cancel_push_failed);
            }
        }
        return result;
    }

    /**
     * Request 126 with result 101 adopts the returned deviceId and finishes with that id, while a
     * RESULT_OK carrying deviceId only updates currentDeviceId. Request 124 is the scanner from
     * onTDCodeClick: AlarmBoxHelper.stripAfterColon trims its text before it fills the serial, and
     * a non-empty result also clears the field's error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 126 && resultCode == 101) {
            currentDeviceId = data.getIntExtra("deviceId", -1);
            finishWithResult();
            finish();
        } else if (requestCode == 126 && resultCode == RESULT_OK && data.getExtras().containsKey("deviceId")) {
            currentDeviceId = data.getIntExtra("deviceId", -1);
        }
        if (resultCode == RESULT_OK && requestCode == 124) {
            String result = data.getExtras().getString("result");
            result = AlarmBoxHelper.stripAfterColon(result);
            if (!TextUtils.isEmpty(result)) {
                serialEdit.setError(null);
            }
            serialEdit.setText(result);
        }
    }

    /**
     * The save and push-toggle cases only create oneThread; it is started once after the switch.
     * The other cases start their own threads or work directly on the UI thread.
     */
    @Override
    public void onClick(View v) {
        Thread oneThread = null;
        switch (v.getId()) {
            case R.id.title_left_image: // 返回按钮
                handleExit();
                break;
            case R.id.title_right_image: // 确定按钮
                if (validateInput()) {
                    showProgress(getString(R.string.common_msg_wait), false);
                    oneThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The push check's selected state decides whether saveDevice registers
                            // for push.
                            if (saveDevice(checkImage.isSelected())) {
                                DeviceLoginHelper.getInstance().logoutDevice(currentDeviceId);
                                dismissProgress();
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                dismissProgress();
                            }
                        }
                    });
                }
                break;
            case R.id.alarmbox_check:
                // In edit mode the toggle logs in and changes push on the server, flipping the
                // check only after success. In add mode it just flips locally, and the state is
                // read later by saveDevice.
                if (action == 0) {
                    showProgress(R.string.common_msg_connecting, false);
                    oneThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            ChannelGroup device = (ChannelGroup) DeviceDao2.getInstance().getDeviceById(extraDeviceId);
                            LoginHandle h = DeviceLoginHelper.getInstance().loginDevice(device);
                            if (h.handle == 0) {
                                showToast(ErrorMessageUtils.getErrorMessage(h.errorCode,AlarmBoxDetailActivity.this));
                                dismissProgress();
                                return;
                            }
                            boolean b;
                            if (checkImage.isSelected()) {
                                b = cancelPush(device, h.handle);
                            } else {
                                b = startPush(device, h.handle);
                            }
                            if (b) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        checkImage.setSelected(!checkImage.isSelected());
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    checkImage.setSelected(!checkImage.isSelected());
                    return;
                }
                break;
            case R.id.preview_btn:

                // Alarm boxes have no visible username row, so the field is filled with admin plus
                // the password before validation and login read it.
                if (isAlarmBoxType()) {
                    userNameEdit.setText("admin"+passwordEdit.getText().toString().trim());
                }

                isAlarmBoxType();
                serialEdit.getText().toString().trim().toUpperCase(Locale.US);

                if (validateInput()) {
                    connectAndSaveDevice();
                }
                break;
            case R.id.next_btn: // 下一步按钮

                // Nothing proceeds unless the fields validate and Wi-Fi is connected.
                if (!validateInput() || !checkWifiConnected()) {
                    return;
                }
                ChannelGroup device = buildNewDevice();

                // An existing row with this serial, port "0" and value 2 ends the click silently,
                // without a message.
                if (DeviceDao2.getInstance().existsByIpPortType(getSerialForType(deviceType), String.valueOf(0), 2))//是否已存在
                    return;

                // The insert is followed by default channel names for one video channel and 20
                // alarm-output channels, added only when the sequence returned an id.
                DeviceDao2.getInstance().insertDevice(device);
                EventBus.getDefault().post(new AlarmBoxEvent(""));
                int id = DeviceDatabase.getInstance().getSequence("devices");
                if (id != -1) {
                    ChannelDao2.getInstance().insertChannelNames(id, 1, getString(R.string.remote_chn_num));
                    AlarmChannelDao.getInstance().insertChannels(id, 20, getString(R.string.fun_alarm_out));
                }
                // Reloading by serial gives the stored row with its id, which loginDevice needs to
                // delete it on failure or report it on success.
                device = (ChannelGroup) DeviceDao2.getInstance().getDeviceByIp(device.getSn());
                loginDevice(device);
                break;
            // After confirmation a worker cancels push when the row is pushed, then deletes the
            // row, its alarm parts and its messages by serial. The UI thread then clears the
            // wired-alarm preferences and finishes without setting a result.
            case R.id.device_delete:
                new CommonAlertDialog.Builder(this)
                        .setMessage(R.string.device_delete_push_cancel)
                        .setCancelable3(false)
                        .setConfirmButton(R.string.common_title_del, new CommonAlertDialog.OnAlertButtonClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int confirmType) {
                                showProgress(R.string.common_msg_connecting, false);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ChannelGroup device = (ChannelGroup) DeviceDao2.getInstance().getDeviceById(currentDeviceId);

                                        if ((device.isPushed())) {
                                            // A login is made only when push has to be cancelled;
                                            // unpushed rows are deleted without contacting the
                                            // device.
                                            LoginHandle h = DeviceLoginHelper.getInstance().loginDevice(device);
                                            cancelPush(device, h.handle);
                                        }

                                        DeviceDao2.getInstance().deleteDevice(device.getId());
                                        AlarmPartDao.getInstance().deletePartsByBox(device.getSn());
                                        MessageDao.getInstance().deleteBySn(device.getSn());

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                clearWiredAlarmPrefs(device.getSn());
                                                dismissProgress();
                                                finish();
                                            }
                                        });
                                    }
                                }).start();


                            }
                        }).setCancelButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int confirmType) {
                        dialog.dismiss();
                    }
                }).show();

                break;
            default:
                break;
        }

        // Starting after the switch lets the save and toggle cases share one thread start.
        if (oneThread != null) {
            oneThread.start();
        }
    }

    /**
     * pushPackageTag is built after initViews, e.g. a package named a.b.c gives a_b_c_alarmbox.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarmbox_edit);
        initViews();
        pushPackageTag = this.getPackageName().replace(".", "_") + "_alarmbox";
    }

    /**
     * Back first hides the overlay when it is visible and records setFirstAlarm false; otherwise
     * it goes through handleExit. Both branches return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                overlayView.setVisibility(View.GONE);
                PreferenceHelper.setFirstAlarm(this, false);
                return false;
            } else {
                handleExit();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Requests CAMERA. The onGuarantee(String, int) callback opens CaptureActivity under request 124, and
     * the result is handled in onActivityResult.
     */
    public void onTDCodeClick(View view) {
        // onClose, onFinish and onDeny do nothing, so a denied permission leaves the screen
        // unchanged.
        me.weyye.hipermission.HiPermission.create(this)
                .checkSinglePermission("android.permission.CAMERA",
                        new me.weyye.hipermission.PermissionCallback() {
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
                                Intent intent = new Intent(AlarmBoxDetailActivity.this, CaptureActivity.class);
                                startActivityForResult(intent, 124);
                            }
                        });
    }
}
