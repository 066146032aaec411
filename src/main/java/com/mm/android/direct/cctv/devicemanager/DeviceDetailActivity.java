/*
 * Screen for adding or editing one device's connection settings. It fills the form from intent
 * extras or from a stored DeviceInfo, checks the input, writes a row through DeviceDao2 and logs
 * in on a worker thread. On success it sets result 101 with channel part types or with a cloud
 * serial. deviceType picks the rows shown and which field holds the serial or address. Signed-in
 * users whose serial DeviceInfo.isValidSn rejects go through AddDevicePresenter's cloud check
 * instead. The connecting and clickLocked flags block repeat starts, and deviceId names the row
 * that the save, login and cleanup steps share.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.Component.Login.LoginHandle;
import com.mm.a.b.channelname.ChannelNameManager;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.presenter.AddDevicePresenter;
import com.mm.android.direct.cctv.devicemanager.view.AddDeviceView;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog.OnAlertButtonClickListener;
import com.mm.android.mobilecommon.entity.DeviceConnectInfo;
import com.mm.device.AlarmChannelDao;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.PartStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import org.apache.commons.lang3.StringUtils;

/**
 * deviceType decides the form: 0 and 4 use the serial row with a port that unlocks only for a
 * valid serial, 5 is the smart-config flow with most rows hidden, 1 and 2 use the address row with
 * a host suffix hint, and 3 uses the address and port rows.
 */
public class DeviceDetailActivity extends BaseActivity implements View.OnClickListener, AddDeviceView {

    /**
     * The handler is created without a looper argument, so it runs on the thread that constructs
     * the activity. Message 1 is posted by the sendCheck runnable in initViews one second after
     * the serial text stops changing.
     */
    public DeviceDetailActivity() {
        defaultType = 1;
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    // Only serial types 0 and 4 react to the check. A serial that
                    // DeviceInfo.isValidSn accepts unlocks the port with 35000, and any other text
                    // locks the port and empties it.
                    if (deviceType == 4 || deviceType == 0) {
                        if (DeviceInfo.isValidSn(snEdit.getText().toString().trim())) {
                            setPortEnabled(true);
                        } else {
                            setPortEnabled(false);
                        }
                    }
                    break;

                default:
                    break;
                }

                super.handleMessage(msg);
            }

        };
    }

    /**
     * video stream array
     */
    private String[] streamNames;

    /**
     * action type, add or edit
     */
    private String actionType;

    private View nextButton;

    private Spinner previewSpinner;

    private Spinner playbackSpinner;

    private View playbackRow;

    /**
     * preview data
     */
    private int previewStream = 1;

    /**
     * playback data
     */
    private int playbackStream = 1;

    /**
     * id of the device being edited or saved
     */
    private int deviceId = -1;

    /**
     * whether the unsaved data hint was shown on back
     */
    private boolean hintShown = false;

    /**
     * connecting flag
     */
    private boolean connecting = false;

    /**
     * Keep from firing twice on click
     */
    private boolean clickLocked = false;

    private ImageView titleRightImage;
    private View previewButton;
    /**
     * device type
     */
    private int deviceType = 0;

    private final int defaultType;

    private TextView playBackText;

    private TextView livePreviewText;

    private TextView registerModeText;

    /**
     * Non-null only between connectAndSave showing it and dismissConnectProgress clearing it,
     * which also resets connecting.
     */
    private ProgressDialog connectProgressDialog;

    private EditText addressEdit;

    private EditText portEdit;

    private EditText userNameEdit;

    private EditText passwordEdit;

    /**
     * Holds the serial for types 0, 4 and 5, while addressEdit holds it for types 1, 2 and 3.
     * fillSnByMode and getSnByMode pick between them by type.
     */
    private EditText snEdit;

    private EditText nameEdit;

    private TextView portTitle;

    private View portRow;

    private View snRow;

    /***********************
     * values of the loaded or saved device
     **************/
    private String deviceName;

    private String userName;

    private String password;

    /**
     * Compared with the port text in validateEdit so that an unchanged address and port skip the
     * duplicate lookup. It is null in add mode.
     */
    private String devicePort;

    /**
     * Serial or address of the saved device, or null in add mode after onCreate. A null value
     * makes validateEdit run the duplicate check on every save.
     */
    private String deviceSn;

    /**
     * Receives the delayed serial check posted from the snEdit text watcher.
     */
    private Handler handler;

    /**
     * Built in initData with this activity as both context and view. onClick calls it to create
     * the cloud entity and start the cloud check.
     */
    private AddDevicePresenter presenter;

    private View registerModeRow;

    private View addressRow;

    /**
     * A missing deviceType extra means type 3. This must run before initViews, because
     * initTitleBar and setupAddressHint read deviceType.
     */
    private void initData() {
        presenter = new AddDevicePresenter(this, this);
        actionType = getIntent().getStringExtra("type");

        deviceType = getIntent().getIntExtra("deviceType", 3);
    }

    /**
     * Maps stored columns back to form state the same way connectAndSave writes them: channel
     * count is the preview index, type minus one is the playback index, and state is the device
     * type. For example, a stored type of 2 gives playbackStream 1. The id must name an existing
     * row.
     */
    private void loadDevice(int deviceId) {
        DeviceDao2 deviceDao = DeviceDao2.getInstance();
        DeviceInfo deviceInfo = deviceDao.getDeviceById(deviceId);

        deviceSn = deviceInfo.getSn();
        devicePort = deviceInfo.getPort();
        userName = deviceInfo.getUsername();
        password = deviceInfo.getPassword();
        deviceName = deviceInfo.getDeviceName();
        previewStream = deviceInfo.getChannelCount();
        // The stored type is kept one above the spinner index, so indexes 0 and 1 are stored as 1
        // and 2.
        playbackStream = deviceInfo.getType() - 1;
        deviceType = deviceInfo.getState();
        fillFields();
    }

    /**
     * The serial column also stores the address for types 1 to 3. The one stored value goes to
     * whichever field setMode will show for this type.
     */
    private void fillSnByMode(int deviceType) {
        switch (deviceType) {
        case 0:
        case 4:
        case 5:
            snEdit.setText(deviceSn);
            break;
        case 1:
        case 2:
        case 3:
            addressEdit.setText(deviceSn);
            break;
        default:
            break;
        }
    }

    /**
     * Reads the trimmed serial or address from the field the type uses. Every type except 3 is
     * upper-cased with Locale.US, so "ab12" and "AB12" are stored alike. A type outside 0 to 5
     * gives null.
     */
    private String getSnByMode(int deviceType) {
        String sn = null;

        switch (deviceType) {
        case 0:
        case 4:
        case 5:
            sn = snEdit.getText().toString().trim().toUpperCase(Locale.US);
            break;
        case 1:
        case 2:
            sn = addressEdit.getText().toString().trim().toUpperCase(Locale.US);
            break;
        // IP or domain text keeps its case. This case falls through to default, which does nothing
        // more.
        case 3:
            sn = addressEdit.getText().toString().trim();
        default:
            break;
        }

        return sn;

    }

    /**
     * DDNS types 1 and 2 get a host suffix as the hint, and other types get a null hint.
     */
    private void setupAddressHint() {
        String cursorHintAtEnd = null;

        switch (deviceType) {
        case 1:
            cursorHintAtEnd = ".beta-host.example"; //$NON-NLS-1$
            break;
        case 2:
            cursorHintAtEnd = ".alpha-host.example"; //$NON-NLS-1$
            break;
        }
        addressEdit.setHint(cursorHintAtEnd);

        final String hintText = cursorHintAtEnd;
        String text = addressEdit.getText().toString().trim();
        // A field that holds only a bare suffix is emptied so it counts as empty again.
        if (".alpha-host.example".equals(text) || ".beta-host.example".equals(text)) { //$NON-NLS-1$, $NON-NLS-2
            addressEdit.setText("");
        }

        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only an empty field is prefilled, so typed text is never overwritten.
                if (addressEdit.getText().toString().length() != 0) {
                    return;
                }
                if (hasFocus) {
                    // With the suffix inserted and the cursor at 0, the user types just the host
                    // name in front of it.
                    addressEdit.setText(hintText);
                    addressEdit.setSelection(0);
                }
            }
        });
    }

    /**
     * Sets each field's error to the text it already holds. The serial field is not included.
     * onConfigurationChanged calls this before super.
     */
    private void clearErrors() {
        nameEdit.setError(nameEdit.getError());
        addressEdit.setError(addressEdit.getError());
        portEdit.setError(portEdit.getError());
        userNameEdit.setError(userNameEdit.getError());
        passwordEdit.setError(passwordEdit.getError());
    }

    /**
     * Binds the form views and wires the chooser rows, the scan button and the serial debounce.
     * deviceType must already be set, because initTitleBar reads it for the default title.
     */
    private void initViews() {
        initTitleBar();

        portTitle = this.findViewById(R.id.device_edit_port_title);
        registerModeRow = this.findViewById(R.id.register_mode_row);
        portRow = this.findViewById(R.id.port_row);
        snRow = this.findViewById(R.id.sn_row);
        addressRow = this.findViewById(R.id.address_row);
        nameEdit = (EditText) this.findViewById(R.id.device_edit_name);
        addressEdit = (EditText) this.findViewById(R.id.device_edit_address);
        snEdit = (EditText) this.findViewById(R.id.device_edit_sn);
        // The scan icon is always shown. Tapping it asks for the camera and opens the scanner with
        // request 124.
        View scan = this.findViewById(R.id.device_edit_sn_scan);
        scan.setVisibility(View.VISIBLE);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTDCodeClick(v);
            }
        });
        portEdit = (EditText) this.findViewById(R.id.device_edit_port);
        userNameEdit = (EditText) this.findViewById(R.id.device_edit_user_name);
        passwordEdit = (EditText) this.findViewById(R.id.device_edit_password);
        previewSpinner = (Spinner) this.findViewById(R.id.spinner_preview);

        playbackSpinner = (Spinner) findViewById(R.id.spinner_play_back);

        playbackRow = this.findViewById(R.id.playback_row);
        this.findViewById(R.id.playback_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickLocked is cleared only by a chooser's pick or cancel listener, so a quick
                // double tap opens one dialog instead of two.
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                showPlaybackChooser();
            }
        });
        registerModeText = (TextView) this.findViewById(R.id.register_mode_text);
        this.findViewById(R.id.live_preview_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickLocked) {
                    return;
                }
                clickLocked = true;
                showPreviewChooser();
            }
        });

        // Posts message 1, which the handler built in the constructor handles.
        final Runnable sendCheck = new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        snEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removing and then reposting debounces the check. Typing "AB12" quickly runs the
                // check once, 1000 ms after the last key.
                handler.removeCallbacks(sendCheck);
                handler.postDelayed(sendCheck, 1000);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * When a field gains focus, its cursor moves to the end of its trimmed text. The first two
     * calls do the same for the text already present when the form opens.
     */
    private void setupFocusListeners() {
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        addressEdit.setSelection(addressEdit.getText().toString().trim().length());
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                }
            }
        });
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addressEdit.setSelection(addressEdit.getText().toString().trim().length());
                }
            }
        });
        snEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    snEdit.setSelection(snEdit.getText().toString().trim().length());
                }
            }
        });
        portEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    portEdit.setSelection(portEdit.getText().toString().trim().length());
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
     * A "name" extra overrides the type-based title. The right save image stays invisible, so
     * saving goes through preview_btn or next_btn.
     */
    private void initTitleBar() {
        ImageView titleLeftImage = (ImageView) this.findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        titleLeftImage.setOnClickListener(this);

        TextView titleCenter = (TextView) this.findViewById(R.id.title_center);

        String name = getIntent().getStringExtra("name");
        if (name == null) {
            name = getDefaultTitle();

        }

        titleCenter.setText(name);
        // Kept as a field because setMode hides it again for type 5.
        titleRightImage = (ImageView) this.findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_save_btn);
        titleRightImage.setVisibility(View.INVISIBLE);


        previewButton = this.findViewById(R.id.preview_btn);
        previewButton.setOnClickListener(this);
        nextButton = this.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

    }

    /**
     * Returns the title string for deviceType. A true "flag" extra switches types 0 and 4 to the
     * add-device title, and an unknown type gives null.
     */
    private String getDefaultTitle() {
        String name = null;
        switch (deviceType) {
        case 0:
        case 4:
            name = getString(R.string.p_to_p);
            if (getIntent().getBooleanExtra("flag", false)) { //$NON-NLS-1$
                name = getString(R.string.dev_add_device);
            }
            break;
        case 5:
            name = getString(R.string.dev_type_smart_cinfig);
            break;
        case 2:
            name = getString(R.string.dahua_ddns);
            break;
        case 1:
            name = getString(R.string.quick_ddns);
            break;
        case 3:
            name = getString(R.string.ip_domian);
            break;
        }

        return name;
    }

    /**
     * connecting is reset only when the dialog is actually showing, so connectAndSave stays
     * blocked until its own dialog is dismissed. The worker thread calls this, and so does
     * onDestroy.
     */
    private void dismissConnectProgress() {
        if (connectProgressDialog != null && connectProgressDialog.isShowing()) {
            connectProgressDialog.dismiss();
            connectProgressDialog = null;
            connecting = false;
        }
    }

    /**
     * Clears stale errors, then loads the saved values into the form. Stream choices are applied
     * later in onCreate, after the spinners get their adapter.
     */
    private void fillFields() {
        nameEdit.setError(null);
        addressEdit.setError(null);
        portEdit.setError(null);
        userNameEdit.setError(null);
        passwordEdit.setError(null);

        fillSnByMode(deviceType);
        nameEdit.setText(deviceName);
        portEdit.setText(devicePort);
        userNameEdit.setText(userName);
        passwordEdit.setText(password);


    }

    /**
     * Serial types 0, 4 and 5 may leave the port empty. The saving code stores 37777 in that case.
     */
    private boolean isPortOptional() {
        return (deviceType == 4 || deviceType == 0 || deviceType == 5);
    }

    /**
     * Saves or updates the device and logs in on a worker thread. A new device (deviceId -1) is
     * inserted first by saveDevice so the login and channel sync have a row id. An edited device
     * is only changed in memory until the login succeeds.
     */
    private void connectAndSave() {
        // Blocks a second run while one is in flight. connecting is cleared only by
        // dismissConnectProgress.
        if (connecting) {
            return;
        }
        connectProgressDialog = ProgressDialog.show(this, getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));

        // The dialog cannot be cancelled, so the user waits until the worker dismisses it.
        connectProgressDialog.setCancelable(false);
        connecting = true;

        new Thread() {

            @Override
            public void run() {
                // Ends any session left from an earlier login with this id before logging in with
                // the new values.
                DeviceLoginHelper.getInstance().logoutDevice(deviceId);

                DeviceDao2 deviceDao = DeviceDao2.getInstance();

                boolean flag = false;
                DeviceInfo deviceInfo = null;
                if (deviceId == -1) {
                    flag = true;

                    // Sets deviceId to the new row and copies the saved values into the
                    // deviceName, deviceSn, devicePort, userName and password fields.
                    saveDevice(1);


                    deviceInfo = deviceDao.getDeviceById(deviceId);
                } else {
                    deviceInfo = deviceDao.getDeviceById(deviceId);
                    deviceInfo.setDeviceName(nameEdit.getText().toString().trim());
                    deviceInfo.setSn(getSnByMode(deviceType).toUpperCase(Locale.US));
                    // An empty optional port becomes 37777, the same rule that saveDevice and
                    // validateEdit use.
                    deviceInfo.setPort(portEdit.getText().toString().trim().isEmpty() && isPortOptional() ? "37777"//$NON-NLS-1$
                            : portEdit.getText().toString().trim());
                    deviceInfo.setUsername(userNameEdit.getText().toString().trim());
                    deviceInfo.setPassword(passwordEdit.getText().toString().trim());
                    // Written back the way loadDevice reads them: the channel count holds the
                    // preview index, and type holds the playback index plus one.
                    deviceInfo.setChannelCount(previewStream);
                    deviceInfo.setType(playbackStream + 1);
                    deviceInfo.setState(deviceType);
                }

                final LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
                // A handle of 0 means the login failed. Any other value is a session that the
                // channel lookup uses.
                if (loginHandle.handle == 0) {
                    // Deletes the row inserted for this attempt and resets deviceId. The next try
                    // then inserts again, and handleBack treats the form as new.
                    if (flag) {
                        deviceDao.deleteDevice(deviceId);
                        deviceId = -1;
                    }

                    dismissConnectProgress();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonAlertDialog.Builder builder;
                            // Three codes show the remaining tries when leftLogTimes is 1 to 5;
                            // for example, 3 fills the count string with 3 twice. With any other
                            // count they show the mapped error text. The lock code shows a dialog
                            // that cannot be cancelled, and any other code shows only a toast.
                            switch (loginHandle.errorCode) {
                            case -2147483548:
                            case -2147483547:
                            case -2147483531:
                                if (loginHandle.leftLogTimes > 0 && loginHandle.leftLogTimes <= 5) {
                                    String errorCount = String.format(getResources().getString(R.string.device_add_login_error_count),
                                        loginHandle.leftLogTimes, loginHandle.leftLogTimes);
                                    builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(errorCount).setCancelButton(
                                        R.string.device_add_kown_tag, new OnAlertButtonClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                } else {
                                    builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(
                                        ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, DeviceDetailActivity.this)).setCancelButton(
                                        R.string.device_add_kown_tag, new OnAlertButtonClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                }
                                break;
                            case -2147483544:
                                builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(R.string.device_add_lock_tag)
                                        .setCancelButton(R.string.common_cancel, new OnAlertButtonClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable3(false);
                                break;
                            default:
                                showToast(ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, DeviceDetailActivity.this));
                                return;
                            }
                            builder.show();
                        }
                    });

                } else {
                    final List<String> channelNameList = new ArrayList<String>();
                    // Names are written to the channel table only when getChannelNames returns 0.
                    // Otherwise the rows created at insert stay as they were.
                    if (ChannelNameManager.getInstance().getChannelNames(loginHandle, -1, channelNameList) == 0) {
                        ChannelDao2.getInstance().syncChannelNames(deviceId, channelNameList.toArray(new String[channelNameList.size()]));
                    }


                    if (actionType.equals("edit")) {
                        // The login stores only the connection fields; the edited name is stored here.
                        DeviceInfo saved = deviceDao.getDeviceById(deviceId);
                        saved.setDeviceName(deviceInfo.getDeviceName());
                        deviceDao.updateDevice(saved);
                        String userId = AppSession.getUserService().getUserId();
                        // The change is pushed to the account's device service only when the OEM
                        // module needs syncing and a user is signed in. 15000 is passed as the
                        // call's timeout.
                        if(OEMMoudle.instance().isNeedSynchronize() && !TextUtils.isEmpty(userId))
                        {
                            DeviceConnectInfo connectInfo = new DeviceConnectInfo(AppSession.getUserService().getUserAccount(),deviceInfo.getState(),deviceInfo.getGroupId(),deviceInfo.getSn(),deviceInfo.getPort(),deviceInfo.getUsername(),
                                    deviceInfo.getPassword(),deviceInfo.getDeviceName(),deviceInfo.getPlayNum(),deviceInfo.getChannelCount(),deviceInfo.getType(),0,"","");
                            try
                            {
                                boolean result = AppSession.getDeviceService().modifyDevice(connectInfo, 15000);
                                LogHelper.d("blue", " modify result = "+result, null);
                                if(!result)
                                {
                                    onSpeedChanged(R.string.emap_save_failed);
                                    // A false result or a thrown ErrorInfo keeps the screen open.
                                    dismissConnectProgress();
                                    return;
                                }
                            }
                            catch (ErrorInfo e)
                            {
                                e.printStackTrace();
                                onSpeedChanged(R.string.emap_save_failed);
                                dismissConnectProgress();
                                return;
                            }

                        }

                        // finish runs here without dismissing the dialog. onDestroy dismisses it
                        // afterwards.
                        finish();
                    } else {
                        actionType = "edit";
                        // gIds carries the part type of each normal channel of the new device back
                        // to the caller, under "gIds" with result 101.
                        ArrayList<Integer> gIds = new ArrayList<Integer>();
                        ChannelDao2 channelDao = ChannelDao2.getInstance();
                        List<PartStatus> channelList = channelDao.getNormalChannels(deviceId);
                        for (PartStatus channelInfo : channelList) {
                            gIds.add(Integer.valueOf(channelInfo.getPartType()));
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList("gIds", gIds);
                        intent.putExtras(bundle);
                        setResult(101, intent);
                        finish();
                        dismissConnectProgress();
                    }
                }
            }
        }.start();
    }

    /**
     * Logs in to the row that addNewDevice inserted, on a worker thread, and does nothing for a
     * null row. A failed login deletes the row and shows messages by error code. A successful one
     * closes the session and finishes with the channels. dismissProgress runs after either branch.
     */
    @SuppressLint("StringFormatMatches")
    private void connectDevice(final DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        showProgress(R.string.common_msg_connecting, false);
        new Thread() {

            @Override
            public void run() {
                final LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
                // Unlike connectAndSave, each error dialog here cannot be cancelled, because
                // setCancelable3(false) is applied after the switch.
                if (loginHandle.handle == 0) {
                    // login failed, drop the device saved for this attempt
                    DeviceDao2.getInstance().deleteDevice(deviceInfo.getId());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonAlertDialog.Builder builder;
                            int buttonText;
                            OnAlertButtonClickListener listener;
                            switch (loginHandle.errorCode) {
                            case -2147483548:
                            case -2147483547:
                            case -2147483531:
                                buttonText = R.string.device_add_kown_tag;
                                if (loginHandle.leftLogTimes > 0 && loginHandle.leftLogTimes <= 5) {
                                    String errorCount = String.format(getResources().getString(R.string.device_add_login_error_count),
                                        loginHandle.leftLogTimes, loginHandle.leftLogTimes);
                                    builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(errorCount);
                                    listener = new OnAlertButtonClickListener() {
                                        @Override
                                        public void onClick(CommonAlertDialog dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    };
                                } else {
                                    builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(
                                        ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, DeviceDetailActivity.this));
                                    listener = new OnAlertButtonClickListener() {
                                        @Override
                                        public void onClick(CommonAlertDialog dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    };
                                }
                                break;
                            case -2147483544:
                                builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(R.string.device_add_lock_tag);
                                buttonText = R.string.common_cancel;
                                listener = new OnAlertButtonClickListener() {
                                    @Override
                                    public void onClick(CommonAlertDialog dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                break;
                            default:
                                showToast(ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, DeviceDetailActivity.this));
                                return;
                            }
                            builder.setCancelButton(buttonText, listener).setCancelable3(false).show();
                        }
                    });
                } else {
                    // The login only proves that the settings work, so the session is closed
                    // before returning.
                    DeviceLoginHelper.getInstance().logoutDevice(deviceInfo.getId());
                    ArrayList<Integer> gIds = new ArrayList<Integer>();
                    for (PartStatus channelInfo : ChannelDao2.getInstance().getNormalChannels(deviceInfo.getId())) {
                        gIds.add(Integer.valueOf(channelInfo.getPartType()));
                    }
                    finishWithChannels(gIds);
                }
                dismissProgress();
            }
        }.start();
    }

    /**
     * Adds a smart-config device. It returns silently if a row with this serial, port 37777 and
     * type 0 already exists. Otherwise it inserts the row, one channel name and 20 alarm outputs,
     * reloads the row by serial and connects.
     */
    private void addNewDevice() {

        DeviceInfo info = buildDeviceInfo();
        // getSnByMode(5) reads snEdit whatever deviceType is. Type 5 hides that row, but setMode
        // filled it from "devSN".
        if (DeviceDao2.getInstance().existsByIpPortType(getSnByMode(5), String.valueOf(37777), 0)) {
            return;
        }
        DeviceDao2.getInstance().insertDevice(info);
        // Read right after the insert to get the new row's id. A value of -1 skips the child rows.
        int deviceId = DeviceDatabase.getInstance().getSequence("devices");
        if (deviceId != -1) {
            ChannelDao2.getInstance().insertChannelNames(deviceId, 1, getString(R.string.remote_chn_num));
            AlarmChannelDao.getInstance().insertChannels(deviceId, 20, getString(R.string.fun_alarm_out));
        }

        // The lookup goes by the stored serial, so the row read back carries the database id that
        // connectDevice needs.
        info = DeviceDao2.getInstance().getDeviceByIp(info.getSn());
        connectDevice(info);

    }

    /**
     * Checks for the cloud path: name, serial, user name and password only. Port and duplicates
     * are not checked here because no local row is written. It stops at the first failure, shows a
     * message and focuses the field.
     */
    private boolean validateAdd() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            onSpeedChanged(R.string.dev_msg_name_null);
            nameEdit.requestFocus();
            return false;
        }
        if (!CommonUtils3.isLegalFileName(nameEdit.getText().toString().trim())) {
            onSpeedChanged(R.string.common_name_invalid);
            nameEdit.requestFocus();
            return false;
        }

        // Length counts characters of the trimmed name, so 80 passes and 81 fails.
        if (nameEdit.getText().toString().trim().length() > 80) {
            onSpeedChanged(R.string.remote_chn_chn_name_too_long);
            nameEdit.requestFocus();
            return false;
        }

        // Types 0, 4 and 5 report a missing serial, and every other type reports a missing
        // address.
        if (getSnByMode(deviceType).length() == 0) {
            switch (deviceType) {
            case 0:
            case 4:
            case 5:
                onSpeedChanged(R.string.dev_msg_sn_null);
                snEdit.requestFocus();
                break;
            default:
                onSpeedChanged(R.string.dev_msg_ip_null);
                addressEdit.requestFocus();
                break;
            }
            return false;
        }

        if (userNameEdit.getText().toString().trim().length() == 0) {
            onSpeedChanged(R.string.dev_msg_username_null);
            userNameEdit.requestFocus();
            return false;
        }

        if (!CommonUtils3.isLegalFileName(userNameEdit.getText().toString().trim())) {
            onSpeedChanged(R.string.dev_msg_username_invalid);
            userNameEdit.requestFocus();
            return false;
        }

        if (!checkPasswordLength()) {
            onSpeedChanged(R.string.dev_msg_password_invalid);
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Full check before a local save. Beyond validateAdd, it requires a unique name, a port from 1
     * to 65535 and no other row with the same address and port.
     */
    private boolean validateEdit() {
        if (nameEdit.getText().toString().trim().length() == 0) {
            onSpeedChanged(R.string.dev_msg_name_null);
            nameEdit.requestFocus();
            return false;
        }

        if (!CommonUtils3.isLegalFileName(nameEdit.getText().toString().trim())) {
            onSpeedChanged(R.string.common_name_invalid);
            nameEdit.requestFocus();
            return false;
        }

        if (nameEdit.getText().toString().trim().length() > 80) {
            onSpeedChanged(R.string.remote_chn_chn_name_too_long);
            nameEdit.requestFocus();
            return false;
        }

        // Only a changed name is checked, so saving other edits keeps the device's own name legal.
        // In add mode deviceName is null, so every name is checked.
        if (!nameEdit.getText().toString().trim().equals(deviceName) && DeviceDao2.getInstance().existsByNameAndType(nameEdit.getText().toString().trim(), 0)) {
            onSpeedChanged(R.string.dev_msg_dev_exsit);
            nameEdit.requestFocus();
            return false;
        }

        // A port is required only for types 1, 2 and 3.
        if (portEdit.getText().toString().length() == 0 && !isPortOptional()) {
            onSpeedChanged(R.string.dev_msg_port_null);
            portEdit.requestFocus();
            return false;
        }


        try {
            // An empty optional port is checked as 37777. For example, "70000" is above 65535 and
            // fails, "0" fails, and "abc" throws NumberFormatException, which is caught and fails.
            int port = Integer.parseInt(portEdit.getText().toString().length() == 0 && isPortOptional() ? "37777" : portEdit.getText().toString()); //$NON-NLS-1$
            if (port > 65535 || port <= 0) {
                onSpeedChanged(R.string.dev_msg_port_invalid);
                portEdit.requestFocus();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            onSpeedChanged(R.string.dev_msg_port_invalid);
            portEdit.requestFocus();
            return false;
        }

        if (getSnByMode(deviceType).length() == 0) {
            switch (deviceType) {
            case 0:
            case 4:
            case 5:
                onSpeedChanged(R.string.dev_msg_sn_null);
                snEdit.requestFocus();
                break;
            default:
                onSpeedChanged(R.string.dev_msg_ip_null);
                addressEdit.requestFocus();
                break;
            }
            return false;
        }

        // The duplicate lookup is skipped when the address matches the loaded value and the port
        // is either unchanged or locked by setPortEnabled(false), which leaves alpha at 0.5.
        if (getSnByMode(deviceType).equals(deviceSn)
                && (portEdit.getText().toString().trim().equals(devicePort) || portEdit.getAlpha() != 1.0f)) {
            // unchanged address and port need no duplicate check
        } else {
            DeviceDao2 deviceDao = DeviceDao2.getInstance();

            // An empty port is looked up as 37777 for every type here.
            if (deviceDao.existsByIpPortType(getSnByMode(deviceType).toUpperCase(Locale.US),
                    "".equals(portEdit.getText().toString().trim()) ? "37777" : //$NON-NLS-1$, $NON-NLS-2
                portEdit.getText().toString().trim(), 0)) {
                switch (deviceType) {
                    case 0:
                    case 4:
                    case 5:
                        onSpeedChanged(R.string.dev_msg_dev_exsit);
                        snEdit.requestFocus();
                        break;
                    default:
                        onSpeedChanged(R.string.dev_msg_dev_exsit);
                        addressEdit.requestFocus();
                        break;
                }
                return false;
            }
        }

        if (userNameEdit.getText().toString().trim().length() == 0) {
            onSpeedChanged(R.string.dev_msg_username_null);
            userNameEdit.requestFocus();
            return false;
        }

        if (!CommonUtils3.isLegalFileName(userNameEdit.getText().toString().trim())) {
            onSpeedChanged(R.string.dev_msg_username_invalid);
            userNameEdit.requestFocus();
            return false;
        }

        if (!checkPasswordLength()) {
            onSpeedChanged(R.string.dev_msg_password_invalid);
            passwordEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the Wi-Fi network reports CONNECTED; otherwise it shows a message.
     * next_btn calls this before anything else.
     */
    private boolean checkWifi() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        } else {
            onSpeedChanged(R.string.smartconfig_msg_no_wifi);
            return false;
        }
    }

    // password may take at most 32 bytes in UTF-8
    private boolean checkPasswordLength() {
        // Counts UTF-8 bytes, not characters. 32 ASCII letters pass, but 11 characters of three
        // bytes each make 33 bytes and fail.
        int length = 0;
        try {
            length = passwordEdit.getText().toString().trim().getBytes("utf-8").length; //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        return length <= 32;
    }

    /**
     * For an unsaved device with a name, address, port and user name filled in, the first back
     * press only shows a hint and the second one leaves. A saved or edited device leaves at once
     * with RESULT_CANCELED.
     */
    private void handleBack() {
        if (deviceId == -1) {
            boolean haDeviceName = nameEdit.getText().toString().length() > 0;
            boolean hasAddress = getSnByMode(deviceType).length() > 0;
            // The port counts as given when it was typed or when DeviceInfo.isValidSn rejects the
            // serial text.
            boolean hasPort = portEdit.getText().toString().length() > 0 || !DeviceInfo.isValidSn(snEdit.getText().toString().trim());
            boolean hasUserName = userNameEdit.getText().toString().length() > 0;

            // hintShown is never reset, so after the first hint every later back press leaves.
            if (haDeviceName && hasAddress && hasPort && hasUserName) {
                if (!hintShown) {
                    hintShown = true;
                    onSpeedChanged(R.string.dev_msg_no_preview);
                    return;
                }
            }
        }


        this.setResult(Activity.RESULT_CANCELED);
        this.finish();
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }

    /**
     * Single-choice dialog over streamNames with previewStream checked. A pick stores the index
     * and label, and both a pick and a cancel release clickLocked.
     */
    private void showPreviewChooser() {
        new AlertDialog.Builder(DeviceDetailActivity.this).setTitle(R.string.fun_preview)
                .setSingleChoiceItems(streamNames, previewStream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        previewStream = which;
                        livePreviewText.setText(streamNames[which]);
                        dialog.dismiss();
                        clickLocked = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clickLocked = false;
                    }
                }).show();

    }

    /**
     * Same as showPreviewChooser, but for playbackStream and its label.
     */
    private void showPlaybackChooser() {
        new AlertDialog.Builder(DeviceDetailActivity.this).setTitle(R.string.fun_playback)
                .setSingleChoiceItems(streamNames, playbackStream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playbackStream = which;
                        playBackText.setText(streamNames[which]);
                        dialog.dismiss();
                        clickLocked = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        clickLocked = false;
                    }
                }).show();
    }

    /**
     * Builds the smart-config row: state 0, fixed port 37777, play number 1 and a random UUID as
     * its uid. The serial comes from snEdit.
     */
    private DeviceInfo buildDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setGroupId(0);
        info.setIp(UUID.randomUUID().toString().trim());
        info.setState(0);
        info.setDeviceName(nameEdit.getText().toString().trim());

        info.setSn(getSnByMode(5));
        info.setPort(String.valueOf(37777));
        info.setUsername(userNameEdit.getText().toString().trim());
        info.setPassword(passwordEdit.getText().toString().trim());
        info.setChannelCount(previewStream);
        // Stream choices are stored as in saveDevice: type holds the playback index plus one.
        info.setType(playbackStream + 1);
        info.setPlayNum(1);

        return info;
    }

    /**
     * Presenter callback left empty. onClick shows the progress before it starts the cloud check.
     */
    @Override
    public void onStartLogin() {

    }

    /**
     * Handles a login failure reported to this view on the cloud path. It hides the progress shown
     * in onClick and picks a dialog by code. Unlike connectAndSave, codes 201 and 217 also get the
     * remaining-tries message.
     */
    @Override
    public void onLoginError(int errorCode, int leftLogTimes) {
        super.dismissProgress();
        CommonAlertDialog.Builder builder;
        switch (errorCode) {
        case -2147483544:
            builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(R.string.device_add_lock_tag).setCancelButton(
                R.string.common_cancel, new OnAlertButtonClickListener() {

                    @Override
                    public void onClick(CommonAlertDialog Dialog, int which) {
                        Dialog.dismiss();
                    }
                });
            break;
        case -2147483548:
        case -2147483547:
        case -2147483531:
        case 201:
        case 217:
            // For example, leftLogTimes 2 gives the count message with 2 in both places; 0 or more
            // than 5 gives the mapped error text instead.
            if (leftLogTimes > 0 && leftLogTimes <= 5) {
                String errorCount = String.format(getResources().getString(R.string.device_add_login_error_count), leftLogTimes, leftLogTimes);
                builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(errorCount).setCancelButton(
                    R.string.device_add_kown_tag, new OnAlertButtonClickListener() {

                        @Override
                        public void onClick(CommonAlertDialog Dialog, int which) {
                            Dialog.dismiss();
                        }
                    });
            } else {
                builder = new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(
                    ErrorMessageUtils.getErrorMessage(errorCode, this)).setCancelButton(R.string.device_add_kown_tag,
                    new OnAlertButtonClickListener() {

                        @Override
                        public void onClick(CommonAlertDialog Dialog, int position) {
                            Dialog.dismiss();
                        }
                    });
            }
            break;
        default:
            showToast(ErrorMessageUtils.getErrorMessage(errorCode, this));
            return;
        }
        builder.show();
    }

    /**
     * Maps cloud check codes 700 to 706 to messages and hides the progress in every case. Any
     * other code shows nothing.
     */
    @Override
    public void onCloudError(int errorCode, Object message) {
        super.dismissProgress();
        switch (errorCode) {
        case 700 :
            onSpeedChanged(R.string.cloud_add_device_no_register);
            break;
        case 701 :
            onSpeedChanged(R.string.cloud_add_device_bound_by_self);
            break;
        case 702 :
        case 703 :
            // For these two codes the message object must be a String, or the cast throws.
            showToast(((String) message));
            break;
        case 704 :
            onSpeedChanged(R.string.cloud_add_device_p2p_offline);
            break;
        case 705 :
            showToast(getResources().getString(R.string.common_connect_failed));
            break;
        case 706 :
            onSpeedChanged(R.string.cloud_add_device_not_support);
            break;
        default:
            break;
        }
    }

    /**
     * Returns result 101 marked as a cloud preview with the serial. No local row is written on
     * this path.
     */
    @Override
    public void onCloudDeviceAdded(String deviceSn) {
        Intent intent = new Intent();
        intent.putExtra("previewType", "cloud"); //$NON-NLS-1$
        intent.putExtra("deviceSN", deviceSn);
        setResult(101, intent);
        finish();
    }

    /**
     * Same result shape as the add branch of connectAndSave: result 101 with the list under
     * "gIds". connectDevice calls it from its worker thread.
     */
    public void finishWithChannels(ArrayList<Integer> gIds) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putIntegerArrayList("gIds", gIds);
        result.putExtras(bundle);
        setResult(101, result);
        finish();
    }

    /**
     * Presenter callback for a local save. After full validation, type 5 goes through addNewDevice
     * and connectDevice, and any other type goes through connectAndSave.
     */
    @Override
    public void submit() {
        dismissProgress();
        if (validateEdit()) {
            if (deviceType == 5) {
                addNewDevice();
            } else {
                connectAndSave();
            }
        }
    }

    /**
     * Result 101 from request 126 or 127 is passed on with the same extras and closes this screen
     * too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 127 && resultCode == 101) {
            Intent result = new Intent();
            result.putExtras(intent.getExtras());
            setResult(101, result);
            finish();
        } else if (requestCode == 126 && resultCode == 101) {
            Intent result = new Intent();
            result.putExtras(intent.getExtras());
            setResult(101, result);
            finish();
        } else if (requestCode == 126 && resultCode == Activity.RESULT_OK) {
            if (intent.getExtras().containsKey("deviceId")) {
                deviceId = intent.getIntExtra("deviceId", -1);
            }
        } else if (requestCode == 156 && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String backDeviceList = intent.getStringExtra("back_device_list");
                if (backDeviceList != null && backDeviceList.equals("true")) {
                    Intent result = new Intent();
                    result.putExtras(intent);
                    setResult(101, result);
                } else {
                    DeviceEntity deviceEntity = (DeviceEntity) intent.getSerializableExtra("deviceEntity_back");
                    Intent data = new Intent();
                    data.putExtra("previewType", "cloud"); //$NON-NLS-1$
                    data.putExtra("deviceSN", deviceEntity.getSN());
                    setResult(101, data);
                }
                finish();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = intent.getExtras();
            String scanResult = bundle.getString("result");
            setMode(0);
            if(!TextUtils.isEmpty(scanResult))
                snEdit.setError(null);
            snEdit.setText(scanResult);
            if(DeviceInfo.isValidSn(scanResult))
                setPortEnabled(true);
            else
                setPortEnabled(false);

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * preview_btn saves and logs in, next_btn runs the smart-config add, and the back image leaves
     * through handleBack.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_image:

            // back
            handleBack();
            break;
        case R.id.preview_btn:
        {
            // Editing always goes straight to validateEdit and connectAndSave and never to the
            // cloud check.
            if (actionType.equals("edit")) {
                if (!validateEdit()) {
                    return;
                }

                connectAndSave();
            } else {
                // A signed-in user on a serial type whose serial isValidSn rejects goes to the
                // cloud check. A serial it accepts falls through to the local save below.
                if(!TextUtils.isEmpty(AppSession.getUserService().getUserId())
                        && (deviceType == 4 || deviceType == 0 || deviceType == 5)
                    )
                {
                    if (!DeviceInfo.isValidSn(snEdit.getText().toString().trim()))
                    {
                        if (!validateAdd()) {
                            return;
                        }
                        else
                        {
                            super.showProgress(R.string.common_msg_wait, false);
                            presenter.createDeviceEntity(snEdit.getText().toString().trim().toUpperCase(Locale.US), userNameEdit.getText().toString().trim(),
                                    passwordEdit.getText().toString().trim(), nameEdit.getText().toString().trim() ,previewStream, playbackStream);
                            presenter.startCloudCheck(snEdit.getText().toString().trim().toUpperCase(Locale.US));
                            // break leaves the switch, so the local validateEdit and save below do
                            // not run after the cloud check starts.
                            break;
                        }
                    }
                }

                if (!validateEdit()) {
                    return;
                }
                connectAndSave();
            }
        }
        break;
            // Same routing as preview_btn behind a Wi-Fi check, but the local path ends in
            // addNewDevice, which stores a fixed port and type 0.
            case R.id.next_btn:
            {
                if (!checkWifi()) {
                    return;
                }

                if(!TextUtils.isEmpty(AppSession.getUserService().getUserId())
                        && (deviceType == 4 || deviceType == 0 || deviceType == 5)
                    )
                {
                    if (!DeviceInfo.isValidSn(snEdit.getText().toString().trim()))
                    {
                        if (!validateAdd()) {
                            return;
                        }
                        else
                        {
                            super.showProgress(R.string.common_msg_wait, false);
                            presenter.createDeviceEntity(snEdit.getText().toString().trim().toUpperCase(Locale.US), userNameEdit.getText().toString().trim(),
                                    passwordEdit.getText().toString().trim(), nameEdit.getText().toString().trim() ,previewStream, playbackStream);
                            presenter.startCloudCheck(snEdit.getText().toString().trim().toUpperCase(Locale.US));
                            break;
                        }
                    }
                }

                if (validateEdit()) {
                    addNewDevice();
                }
                break;
            }
        default:
            break;
        }

    }

    /**
     * Field errors are re-applied before the configuration change reaches super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        clearErrors();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * initData, initViews and setupAddressHint must run in this order: the views need deviceType,
     * and the hint needs addressEdit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_edit);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initData();
        initViews();
        setupAddressHint();

        // Add mode fills in user "admin". When a deviceName extra is given, it also fills the
        // name, address, serial and port, using 37777 if the port is empty. The saved-value fields
        // are then set to null so validateEdit treats every value as new and runs the duplicate
        // checks.
        if (actionType.equals("add")) {
            userNameEdit.setText("admin");
            deviceName = getIntent().getStringExtra("deviceName");
            devicePort = getIntent().getStringExtra("port");
            deviceSn = getIntent().getStringExtra("name"); //$NON-NLS-1$

            if (deviceName != null) {
                nameEdit.setText(deviceName);
                addressEdit.setText(deviceSn != null ? deviceSn : deviceName);
                snEdit.setText(deviceName);
                portEdit.setText(StringUtils.isEmpty(devicePort) ? "37777" : devicePort);
                deviceName = null;
                devicePort = null;
                deviceSn = null;
            }
        } else if (actionType.equals("edit")) {
            // Edit mode loads the row by the "id" extra. setMode below then takes the stored state
            // as the type.
            deviceId = getIntent().getIntExtra("id", -1);
            loadDevice(deviceId);

            TextView startPreviewText = (TextView) this.findViewById(R.id.start_preview_btn_text);
            startPreviewText.setText(R.string.device_function_edit_save_and_login);
        }
        // For types 0 and 4, setMode calls setPortEnabled(false), which empties the port field,
        // including a port loaded for editing.
        setMode(deviceType);

        playBackText = (TextView) findViewById(R.id.play_back_text);

        livePreviewText = (TextView) findViewById(R.id.live_preview_text);

        TextView livePreviewTitleTextView = (TextView) findViewById(R.id.text_preview);
        livePreviewTitleTextView.setText(livePreviewTitleTextView.getText() + ":");
        TextView playBackTitleTextView = (TextView) findViewById(R.id.text_playback);
        playBackTitleTextView.setText(playBackTitleTextView.getText() + ":");

        // streamNames has two entries, so previewStream and playbackStream must be 0 or 1 here. A
        // stored value outside that range throws on the lookups below.
        streamNames = new String[] { getString(R.string.dev_stream_main), getString(R.string.dev_stream_extra) };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, streamNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        previewSpinner.setAdapter(adapter);
        previewSpinner.setSelection(previewStream);
        livePreviewText.setText(streamNames[previewStream]);
        playbackSpinner.setAdapter(adapter);
        playbackSpinner.setSelection(playbackStream);
        playBackText.setText(streamNames[playbackStream]);

        setupFocusListeners();
    }


    /**
     * Dismisses a connect dialog that the worker left open, for example after the finish in
     * connectAndSave's edit branch.
     */
    @Override
    protected void onDestroy() {
        dismissConnectProgress();

        super.onDestroy();
    }

    /**
     * Back is routed to handleBack, and false is returned. handleBack either stays with a hint or
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onTDCodeClick(View view)
    {
        // The scanner starts only from onGuarantee(String, int); the other callbacks do nothing.
        HiPermission.create(this).checkSinglePermission(Manifest.permission.CAMERA, new PermissionCallback() {
            @Override
            public void onClose() { }

            @Override
            public void onFinish() { }

            @Override
            public void onDeny(String permission, int position) { }

            @Override
            public void onGuarantee(String permission, int position) {
                // Request 124 lands in the final RESULT_OK branch of onActivityResult.
                Intent intent = new Intent(DeviceDetailActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 124);
            }
        });


    }

    /**
     * Stores the type and shows the rows it needs: 0 and 4 show the serial row with the port
     * locked; 5 hides the mode, port, address and serial rows and shows next_btn; 1 and 2 show the
     * address row; 3 shows address and port. The register-mode label gets the type's title.
     */
    private void setMode(int deviceType) {
        this.deviceType = deviceType;
        String title = null;

        switch (deviceType) {
        case 0:
        case 4:
            setPortEnabled(false);
            addressRow.setVisibility(View.GONE);
            snRow.setVisibility(View.VISIBLE);
            title = getString(R.string.p_to_p);
            if (getIntent().getBooleanExtra("flag", false)) { //$NON-NLS-1$
                title = getString(R.string.dev_add_device);
            }
            break;
        case 5:
            previewButton.setVisibility(View.GONE);

            nextButton.setVisibility(View.VISIBLE);
            playbackRow.setBackgroundResource(R.drawable.table_last_item);
            titleRightImage.setVisibility(View.INVISIBLE);
            registerModeRow.setVisibility(View.GONE);
            portRow.setVisibility(View.GONE);
            addressRow.setVisibility(View.GONE);
            snRow.setVisibility(View.GONE);
            // Type 5 takes its serial from the "devSN" extra into the hidden snEdit, and
            // addNewDevice reads it from there.
            String deviceSn = getIntent().getStringExtra("devSN");
            snEdit.setText(deviceSn);
            title = getString(R.string.dev_type_smart_cinfig);
            break;
        case 2:
            portRow.setVisibility(View.GONE);
            addressRow.setVisibility(View.VISIBLE);
            snRow.setVisibility(View.GONE);
            title = getString(R.string.dahua_ddns);
            break;
        case 1:
            portRow.setVisibility(View.GONE);
            addressRow.setVisibility(View.VISIBLE);
            snRow.setVisibility(View.GONE);
            title = getString(R.string.quick_ddns);
            break;
        case 3:
            portRow.setVisibility(View.VISIBLE);
            addressRow.setVisibility(View.VISIBLE);
            snRow.setVisibility(View.GONE);
            title = getString(R.string.ip_domian);
            break;
        }
        registerModeText.setText(title);
    }

    /**
     * Enabling fills the port with 35000, makes it editable and sets full alpha. Disabling empties
     * it, blocks focus and dims it to 0.5. validateEdit reads that alpha to detect a locked port,
     * and the null check makes this a no-op before initViews.
     */
    private void setPortEnabled(boolean enabled) {
        if(portEdit != null)
        {
            if(enabled)
            {
                portEdit.setText("35000");
                portEdit.setFocusable(true);
                portEdit.setFocusableInTouchMode(true);
                portEdit.setAlpha(1.0f);
                portTitle.setAlpha(1.0f);
            }
            else
            {
                portEdit.setText("");
                portEdit.setFocusable(false);
                portEdit.setFocusableInTouchMode(false);
                portEdit.setAlpha(0.5f);
                portTitle.setAlpha(0.5f);
            }
        }

    }

    /**
     * Runs on the connectAndSave worker thread. It inserts a new row from the form with a random
     * UUID in the ip column, then sets deviceId and the saved-value fields. playNum also sets how
     * many channel names are created.
     */
    private void saveDevice(int playNum) {
        // first save device info into database
        try {
            // generate a random uid
            UUID uuid = UUID.randomUUID();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setGroupId((0));
            deviceInfo.setDeviceName((nameEdit.getText().toString().trim()));
            // Upper-cases the value again, so type 3's address, which getSnByMode leaves as typed,
            // is stored in upper case here too.
            deviceInfo.setSn(getSnByMode(deviceType).toUpperCase(Locale.US));
            deviceInfo.setPort((portEdit.getText().toString().trim().isEmpty() && isPortOptional() ? "37777"//$NON-NLS-1$
            : portEdit.getText().toString().trim()));
            deviceInfo.setUsername(userNameEdit.getText().toString().trim());
            deviceInfo.setPassword(passwordEdit.getText().toString().trim());
            deviceInfo.setPlayNum(playNum);
            deviceInfo.setIp(uuid.toString().trim());
            deviceInfo.setChannelCount(previewStream);
            deviceInfo.setType(playbackStream + 1);
            deviceInfo.setState(deviceType);
            DeviceDao2.getInstance().insertDevice(deviceInfo);

            // get the id of the inserted device
            deviceId = DeviceDatabase.getInstance().getSequence("devices");

            if (deviceId != -1) {
                ChannelDao2.getInstance().insertChannelNames(deviceId, playNum, getString(R.string.remote_chn_num));

                // 20 alarm output channels are created for each new device, just as in
                // addNewDevice.
                AlarmChannelDao.getInstance().insertChannels(deviceId, 20, getString(R.string.fun_alarm_out));
            }
            // keep the saved values
            deviceName = deviceInfo.getDeviceName();
            deviceSn = deviceInfo.getSn();
            devicePort = deviceInfo.getPort();
            userName = deviceInfo.getUsername();
            password = deviceInfo.getPassword();

        } catch (Exception e) {
            // A failed insert shows a dialog on the UI thread. Its confirm button closes the
            // screen with RESULT_CANCELED.
            e.printStackTrace();
         runOnUiThread(new Runnable() {
            @Override
                public void run() {
                new CommonAlertDialog.Builder(DeviceDetailActivity.this).setMessage(R.string.dev_insert_database_error).setConfirmButton(R.string.common_confirm,
                     new OnAlertButtonClickListener() {
                                @Override
                            public void onClick(CommonAlertDialog Dialog, int which) {
                             Dialog.dismiss();
                                 setResult(Activity.RESULT_CANCELED);
                             finish();
                         }
                                }).show();
                    }
                });
        }
    }

}
