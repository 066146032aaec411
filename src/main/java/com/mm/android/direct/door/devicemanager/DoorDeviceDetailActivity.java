/*
 * onCreate reads the connect mode and, when editing, fills the fields from the stored DeviceInfo;
 * the mode then decides which rows show and how getAddress and getPort read the input. The preview
 * button validates first. It then either hands a new serial device to AddDoorDeviceFlow when a
 * cloud user id exists, or calls connectAndSave directly. The flow answers through the
 * AddDeviceView callbacks: they finish the screen, report an error, or return to connectAndSave
 * through submit. connectAndSave runs on a worker thread: it builds the device, inserts or updates
 * it, logs in, removes a failed new row and sets the result.
 */
package com.mm.android.direct.door.devicemanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.devicemanager.view.AddDeviceView;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.door.devicemanager.adddevice.AddDoorDeviceFlow;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.session.AppSession;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

import java.util.Locale;
import java.util.UUID;

/**
 * Adds ("type" "add") or edits ("type" "edit" with "id") a local door station (group 1). The
 * "deviceType" extra is the connect mode: 0, 4 and 5 take a serial number, any other mode an
 * address and port; smart config (5) passes its serial as "devSN" and is stored as a serial
 * login (0). A new device is kept only if it logs in; it is then returned with result 101 and its
 * id as "gIds", which the door preview plays.
 */
public class DoorDeviceDetailActivity extends BaseActivity implements View.OnClickListener, AddDeviceView {

    private EditText nameEdit;
    private EditText snEdit;
    private EditText addressEdit;
    private EditText portEdit;
    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * The connect mode comes from the "deviceType" extra, or 3 (address mode) when that extra is
     * absent; when editing it is replaced by the stored state.
     */
    private int deviceType;
    /**
     * -1 means adding. buildDevice, connectAndSave and onClick all branch on this value.
     */
    private int deviceId = -1;
    /**
     * The edited device's stored name, or null when adding; validateInput uses it to let an edit
     * keep its own name.
     */
    private String deviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_edit);
        deviceType = getIntent().getIntExtra("deviceType", 3);
        nameEdit = (EditText) findViewById(R.id.device_edit_name);
        snEdit = (EditText) findViewById(R.id.device_edit_sn);
        addressEdit = (EditText) findViewById(R.id.device_edit_address);
        portEdit = (EditText) findViewById(R.id.device_edit_port);
        userNameEdit = (EditText) findViewById(R.id.device_edit_user_name);
        passwordEdit = (EditText) findViewById(R.id.device_edit_password);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_manage_back_btn);
        back.setOnClickListener(this);
        findViewById(R.id.preview_btn).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_center);
        if ("edit".equals(getIntent().getStringExtra("type"))) {
            deviceId = getIntent().getIntExtra("id", -1);
            DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceId);
            deviceName = device.getDeviceName();
            // The stored state replaces the extra, so the rows shown below follow how the device
            // was saved.
            deviceType = device.getState();
            nameEdit.setText(deviceName);
            snEdit.setText(device.getSn());
            // The serial and the address are stored in the same sn field (buildDevice writes
            // getAddress into it), so both inputs start from it and only the one for the current
            // mode is visible.
            addressEdit.setText(device.getSn());
            portEdit.setText(device.getPort());
            userNameEdit.setText(device.getUsername());
            passwordEdit.setText(device.getPassword());
            title.setText(deviceName);
        } else {
            userNameEdit.setText("admin");
            // smart config hands on the serial it configured
            snEdit.setText(getIntent().getStringExtra("devSN"));
            title.setText(R.string.dev_add_device);
        }
        // Computed after the edit branch, so for an edit the stored state decides the rows.
        boolean serialMode = isSerialMode();
        findViewById(R.id.sn_row).setVisibility(serialMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.address_row).setVisibility(serialMode ? View.GONE : View.VISIBLE);
        findViewById(R.id.port_row).setVisibility(serialMode ? View.GONE : View.VISIBLE);
        // the camera's add mode and stream rows, and the title's right button, have no use here
        for (int unused : new int[]{R.id.register_mode_row, R.id.live_preview_row, R.id.playback_row, R.id.title_right_image}) {
            findViewById(unused).setVisibility(View.GONE);
        }
    }

    private boolean isSerialMode() {
        return deviceType == 0 || deviceType == 4 || deviceType == 5;
    }

    private String getAddress() {
        // A serial is trimmed and upper-cased with Locale.US, so the device language cannot change
        // letters ("ab12 " becomes "AB12"). An address is only trimmed.
        return isSerialMode() ? snEdit.getText().toString().trim().toUpperCase(Locale.US)
                : addressEdit.getText().toString().trim();
    }

    private String getPort() {
        String port = portEdit.getText().toString().trim();
        // Serial modes always use 37777. In address mode an empty port also gives 37777, while
        // "8000" stays "8000".
        return isSerialMode() || port.length() == 0 ? "37777" : port;
    }

    /**
     * The first empty or taken field is reported and focused.
     */
    private boolean validateInput() {
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            // Each message goes out through onSpeedChanged as a string resource id, and the check
            // stops at the first field that fails.
            onSpeedChanged(R.string.dev_msg_name_null);
            nameEdit.requestFocus();
            return false;
        }
        // The duplicate check covers group 1 only and is skipped when the name is unchanged, so
        // saving an edit without renaming passes.
        if (!name.equals(deviceName) && DeviceDao2.getInstance().existsByNameAndType(name, 1)) {
            onSpeedChanged(R.string.dev_msg_dev_exsit);
            nameEdit.requestFocus();
            return false;
        }
        // The check reads the serial or the address depending on the mode. The password is not
        // checked and may be empty.
        if (getAddress().length() == 0) {
            onSpeedChanged(isSerialMode() ? R.string.dev_msg_sn_null : R.string.dev_msg_ip_null);
            (isSerialMode() ? snEdit : addressEdit).requestFocus();
            return false;
        }
        if (userNameEdit.getText().toString().trim().length() == 0) {
            onSpeedChanged(R.string.dev_msg_username_null);
            userNameEdit.requestFocus();
            return false;
        }
        return true;
    }

    private DeviceInfo buildDevice() {
        // A new device is a fresh PushDeviceInfo with a new UUID. An edit reloads the stored row
        // and overwrites its fields, keeping its id and UUID.
        DeviceInfo device = deviceId == -1 ? new PushDeviceInfo() : DeviceDao2.getInstance().getDeviceById(deviceId);
        if (deviceId == -1) {
            device.setUuid(UUID.randomUUID().toString().trim());
        }
        // Group 1 is the local door group that existsByNameAndType checks against.
        device.setGroupId(1);
        device.setDeviceName(nameEdit.getText().toString().trim());
        device.setSn(getAddress());
        device.setPort(getPort());
        device.setUsername(userNameEdit.getText().toString().trim());
        device.setPassword(passwordEdit.getText().toString().trim());
        // a door configured by smart config logs in by its serial, as the soft AP's doors do
        device.setState(deviceType == 5 ? 0 : deviceType);
        return device;
    }

    /**
     * Saves first so the login has a stored row; a new row whose login fails is removed again.
     */
    private void connectAndSave() {
        showProgress(R.string.common_msg_wait, false);
        new Thread() {
            @Override
            public void run() {
                DeviceLoginHelper.getInstance().logoutDevice(deviceId);
                DeviceInfo device = buildDevice();
                boolean added = deviceId == -1;
                if (added) {
                    DeviceDao2.getInstance().insertDevice(device);
                    // The new id is read back from the devices sequence right after the insert;
                    // the login, the rollback delete and the returned gIds all use it.
                    device.setId(DeviceDatabase.getInstance().getSequence("devices"));
                } else {
                    DeviceDao2.getInstance().updateDevice(device);
                }
                LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
                dismissProgress();
                // A handle of 0 means the login failed. Only a new row is removed, so an edited
                // device keeps its new settings even when they do not log in.
                if (handle.handle == 0) {
                    if (added) {
                        DeviceDao2.getInstance().deleteDevice(device.getId());
                    }
                    showToast(ErrorMessageUtils.getErrorMessage(handle.errorCode, DoorDeviceDetailActivity.this));
                    return;
                }
                if (added) {
                    Intent data = new Intent();
                    data.putExtra("gIds", device.getId());
                    // An add returns 101 with the new id. An edit returns RESULT_OK without data.
                    setResult(101, data);
                } else {
                    setResult(RESULT_OK);
                }
                finish();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.preview_btn:
                if (!validateInput()) {
                    break;
                }
                // The cloud path is taken only for a new device in a serial mode while a cloud
                // user id is set. It gets the same trimmed values that connectAndSave would store.
                if (deviceId == -1 && isSerialMode() && !TextUtils.isEmpty(AppSession.getUserService().getUserId())) {
                    // Signed in to the cloud: the serial is checked and bound on the account first.
                    showProgress(R.string.common_msg_wait, false);
                    AddDoorDeviceFlow flow = new AddDoorDeviceFlow(this, this);
                    flow.buildDeviceEntity(getAddress(), userNameEdit.getText().toString().trim(),
                            passwordEdit.getText().toString().trim(), nameEdit.getText().toString().trim(), 1, 1);
                    flow.checkDevice(getAddress());
                } else {
                    connectAndSave();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartLogin() {
    }

    @Override
    public void onLoginError(int errorCode, int leftLogTimes) {
        dismissProgress();
        showToast(ErrorMessageUtils.getErrorMessage(errorCode, this));
    }

    @Override
    public void onCloudError(int errorCode, Object message) {
        dismissProgress();
        // A text message is shown as given. Codes 700, 701, 704 and 707 map to their own messages,
        // and any other code shows the generic connect failure.
        if (message instanceof String) {
            showToast((String) message);
        } else if (errorCode == 700) {
            onSpeedChanged(R.string.cloud_add_device_no_register);
        } else if (errorCode == 701) {
            onSpeedChanged(R.string.cloud_add_device_bound_by_self);
        } else if (errorCode == 704) {
            onSpeedChanged(R.string.cloud_add_device_p2p_offline);
        } else if (errorCode == 707) {
            onSpeedChanged(R.string.cloud_add_device_not_support);
        } else {
            showToast(getString(R.string.common_connect_failed));
        }
    }

    @Override
    public void onCloudDeviceAdded(String deviceSn) {
        // Result 101 here carries the cloud preview extras instead of gIds: the same keys
        // DoorDeviceListActivity returns for a cloud pick.
        setResult(101, new Intent().putExtra("previewType", "cloud").putExtra("deviceSN", deviceSn));
        finish();
    }

    /**
     * A door station bound on the account is no local door: the connect-type screen closes
     * without taking this result ("isDS").
     */
    @Override
    public void onAddFinished() {
        setResult(1000, new Intent().putExtra("isDS", true));
        finish();
    }

    /**
     * The cloud leaves the device to the direct add.
     */
    @Override
    public void submit() {
        // The cloud check's progress is dismissed before connectAndSave shows its own.
        dismissProgress();
        connectAndSave();
    }
}
