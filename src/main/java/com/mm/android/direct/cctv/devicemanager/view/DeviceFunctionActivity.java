/*
 * Shows a settings menu for one device and routes each menu row either to another screen or to a
 * presenter request whose answer arrives back through the View2 callbacks further down. The
 * presenter is built in initListener and must exist before initPresenter, which loads the device
 * from the launching intent before refreshViews decides which rows are visible. Devices with an id
 * of 1000000 or more are handled as cloud devices through their entity, and lower ids as local
 * devices keyed by group id. Preview ends by setting result code 101 and finishing; delete clears
 * local storage, push registration and sessions on background threads.
 */
package com.mm.android.direct.cctv.devicemanager.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.task.UnBindDeviceTask;
import com.cloud.buss.task.UnShareConfigTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.module.manager.alarmout.AlarmOutState;
import com.mm.a.b.channelname.ChannelNameManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxConfigPeriodActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.cctv.devicemanager.DeviceDetailActivity;
import com.mm.android.direct.cctv.devicemanager.GatewayActivity;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceSettingContract;
import com.mm.android.direct.cctv.devicemanager.presenter2.DeviceFunctionPresenter;
import com.mm.android.direct.cctv.remoteconfig.TeleConfigListActivity;
import com.mm.android.direct.cctv.remoteconfig.alarmout.AlarmOutActivity;
import com.mm.android.direct.cctv.remoteconfig.disk.DiskStateActivity;
import com.mm.android.direct.cloud.devicemanager.CloudDeviceEditActivity;
import com.mm.android.direct.cloud.devicemanager.CloudDeviceTimeZoneActivity;
import com.mm.android.direct.cloud.devicemanager.CloudUpgradeActivity;
import com.mm.android.direct.cloud.devicemanager.VTOMotionActivity;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerActivity;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.door.devicemanager.DoorDeviceDetailActivity;
import com.mm.android.direct.door.eventmassage.PushMessageManager;
import com.mm.android.direct.cctv.push.PushImageManager;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.exception.ErrorInfo;
import com.mm.android.direct.commonmodule.widget.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.AlarmBoxEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpActivity;
import com.mm.android.mobilecommon.utils.AesUtils;
import com.mm.device.AlarmChannel;
import com.mm.device.AlarmChannelDao;
import com.mm.device.AlarmPart;
import com.mm.device.AlarmPartDao;
import com.mm.device.ChannelDao2;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.MessageDao;
import com.mm.device.PartStatus;
import com.mm.device.PushStateManager;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.push.config.MobilePushManager;
import com.mm.entity.TransmitParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The generic presenter type T is filled by an unchecked cast in initListener. Click events for
 * every row, the unshare task result and the presenter's view callbacks all arrive on this one
 * instance.
 */
public class DeviceFunctionActivity<T extends DeviceSettingContract.Presenter> extends BaseMvpActivity<T> implements View.OnClickListener, UnShareConfigTask.OnShareConfigResultListener, DeviceSettingContract.View2 {

    /**
     * Each row view below is looked up once in initData and then shown, hidden or dimmed by
     * refreshViews according to the current device.
     */
    private View editView;
    private View volumeView;
    private View aboutVtoView;
    private View shareView;
    private View cloudUpgradeView;
    private View aboutRingView;
    private View cloudTimeZoneView;
    private View cloudPirView;
    private View remoteConfigView;
    private View alarmOutView;
    private View sdManagerView;
    private TextView titleText;
    /**
     * Written from three places: the share-list result (request 201), showSharedAccounts and
     * setLoading, so the last of them to run decides the text.
     */
    private TextView shareValueText;
    /**
     * Set only by showDeviceVersion, which compares the current and upgrade build strings.
     */
    private TextView upgradeValueText;
    /**
     * refreshViews never changes this row; it is made visible only by showSwitchState when the
     * device reports USB or camera capability.
     */
    private View gatewayInfoView;
    /**
     * These two flags start false and are set only when showSwitchState sees at least one of them
     * true; the gateway screen receives whatever values they hold at click time.
     */
    private boolean usbCapable;
    private boolean cameraCapable;
    private View startPreviewView;
    private View alarmBoxTimeSetView;
    private View alarmBoxSoundSetView;

    /**
     * Builds the encrypted key the cloud service uses to delete a local device, called only from
     * confirmDelete. The group id picks a product flag, and the model type picks the layout of the
     * plain key. Example: SN "ABC", group 1, model type 3, key part "7" gives "ABC_7_DOOR" before
     * encryption.
     */
    protected String buildDeviceKey(DeviceInfo device) {
        String str_device_key = "";
        String productFlag = "CCTV";
        // Group ids outside 0 to 2 keep the initial "CCTV" flag.
        switch (device.getGroupId()) {
            case 0:
                productFlag = "CCTV";
                break;
            case 1:
                productFlag = "DOOR";
                break;
            case 2:
                productFlag = "ALARM";
                break;
        }
        // Model types 0, 1, 2, 4 and 5 all give "sn_flag"; only type 3 inserts the key part
        // between them. For any other type str_device_key keeps its initial value.
        switch (device.getModelType()) {
            case 0:
                str_device_key = device.getSn() + "_" + productFlag;
                break;
            case 1:
                str_device_key = device.getSn() + "_" + productFlag;
                break;
            case 2:
                str_device_key = device.getSn() + "_" + productFlag;
                break;
            case 3:
                str_device_key = device.getSn() + "_" + device.getKeyPart() + "_" + productFlag;
                break;
            case 4:
                str_device_key = device.getSn() + "_" + productFlag;
                break;
            case 5:
                str_device_key = device.getSn() + "_" + productFlag;
                break;
            default:
                break;
        }
        // The plain key is encrypted with the logged-in account's encryption key, so this needs an
        // active account session.
        return AesUtils.encrypt(AppSession.getAccount().getEncryptKey(), str_device_key);
    }

    @Override
    protected void initView() {
        // Only inflates the layout; the row views are looked up in initData, which depends on this
        // layout already being set.
        setContentView(R.layout.device_function);
    }

    @Override
    protected void initData() {
        // The title bar's left image is turned into a visible back button; its click is handled in
        // onClick and simply finishes the activity.
        ImageView leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(this);

        // Every row registers this activity as its click listener, so onClick tells them apart by
        // view id.
        titleText = (TextView) findViewById(R.id.title_center);
        editView = findViewById(R.id.device_function_edit);
        editView.setOnClickListener(this);
        volumeView = findViewById(R.id.device_function_volume);
        volumeView.setOnClickListener(this);
        aboutVtoView = findViewById(R.id.device_function_about_vto);
        aboutVtoView.setOnClickListener(this);
        shareView = findViewById(R.id.device_function_share);
        shareView.setOnClickListener(this);
        cloudUpgradeView = findViewById(R.id.device_function_cloud_upgrade);
        cloudUpgradeView.setOnClickListener(this);
        aboutRingView = findViewById(R.id.device_function_about_ring);
        aboutRingView.setOnClickListener(this);
        cloudTimeZoneView = findViewById(R.id.device_function_cloud_time_zone);
        cloudTimeZoneView.setOnClickListener(this);
        cloudPirView = findViewById(R.id.device_function_cloud_pir);
        cloudPirView.setOnClickListener(this);
        remoteConfigView = findViewById(R.id.device_function_cloud_remote_config);
        remoteConfigView.setOnClickListener(this);
        gatewayInfoView = findViewById(R.id.device_function_cloud_gateway_info);
        gatewayInfoView.setOnClickListener(this);
        alarmOutView = findViewById(R.id.device_function_cloud_alarm_out);
        alarmOutView.setOnClickListener(this);
        sdManagerView = findViewById(R.id.device_function_cloud_sd_manager);
        sdManagerView.setOnClickListener(this);
        alarmBoxTimeSetView = findViewById(R.id.device_function_alarmbox_time_set);
        alarmBoxTimeSetView.setOnClickListener(this);
        alarmBoxSoundSetView = findViewById(R.id.device_function_alarmbox_sound_set);
        alarmBoxSoundSetView.setOnClickListener(this);

        startPreviewView = findViewById(R.id.device_function_start_preview);
        startPreviewView.setOnClickListener(this);

        // The delete row is not kept in a field because refreshViews never hides or disables it.
        findViewById(R.id.device_function_delete).setOnClickListener(this);
        // These two value texts sit beside the share and upgrade rows and are filled later by
        // callbacks, not here.
        shareValueText = (TextView) findViewById(R.id.device_function_share_value);
        upgradeValueText = (TextView) findViewById(R.id.device_function_cloud_upgrade_value);

    }

    /**
     * Logs into a local device off the UI thread, because the login call blocks, and on success
     * hands a preview result back to the caller. A loading indicator is shown first and hidden on
     * both the failure and success paths.
     */
    protected void loginDevice(final DeviceInfo device) {
        showLoading(R.string.common_msg_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
                // A handle of 0 is the failure case; the error dialogs must be built on the UI
                // thread, hence runOnUiThread.
                if (handle.handle == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // The three codes in the first group show a remaining-attempts message
                            // only when leftLogTimes is between 1 and 5, and otherwise the generic
                            // mapped message. The fourth code shows a fixed lock message. Any
                            // other code falls back to a toast.
                            switch (handle.errorCode) {
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                    if (handle.leftLogTimes > 0 && handle.leftLogTimes <= 5) {
                                        // leftLogTimes is passed twice because the format string
                                        // takes two arguments; with 3 attempts left both
                                        // placeholders receive 3.
                                        String err = String.format(getResources().getString(R.string.device_add_login_error_count), handle.leftLogTimes, handle.leftLogTimes);
                                        new CommonAlertDialog.Builder(DeviceFunctionActivity.this).setMessage(err).setNegativeButton(R.string.device_add_kown_tag, new CommonAlertDialog.OnAlertButtonClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).show();
                                    } else {
                                        new CommonAlertDialog.Builder(DeviceFunctionActivity.this).setMessage(ErrorMessageUtils.getErrorMessage(handle.errorCode, DeviceFunctionActivity.this)).setNegativeButton(R.string.device_add_kown_tag, new CommonAlertDialog.OnAlertButtonClickListener() {
                                            @Override
                                            public void onClick(CommonAlertDialog dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).show();
                                    }
                                    break;
                                case -2147483544:
                                    new CommonAlertDialog.Builder(DeviceFunctionActivity.this).setMessage(R.string.device_add_lock_tag).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
                                        @Override
                                        public void onClick(CommonAlertDialog dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).setCancelable(false).show();
                                    break;
                                default:
                                    showToast(ErrorMessageUtils.getErrorMessage(handle.errorCode, DeviceFunctionActivity.this));
                                    break;
                            }
                        }
                    });
                } else {
                    // Success path: every branch sets result code 101 with different extras, so
                    // the caller must read "DeviceType" or the keys present to know which kind of
                    // device was opened.
                    if (device.getGroupId() == 2 && device instanceof ChannelGroup) {
                        // For alarm boxes the parts are read from the device with the fresh login
                        // handle. They are merged into storage only when the list is non-empty,
                        // and the event is posted in every case so listeners can refresh.
                        ArrayList<AlarmPart> parts = AlarmBoxHelper.loadAlarmParts(DeviceFunctionActivity.this, handle, (ChannelGroup)device);
                        if (parts != null && parts.size() > 0) {
                            AlarmPartDao.getInstance().mergeParts(parts);
                        }
                        EventBus.getDefault().post(new AlarmBoxEvent(""));
                        Intent intent1 = new Intent();
                        intent1.putExtra("box_id", device.getId());
                        intent1.putExtra("DeviceType", "AlarmBox");
                        setResult(101, intent1);
                    } else if (device.getGroupId() == 1) {//门口机
                        // Door devices pass their own device id as a single int under "gIds".
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("gIds", device.getId());
                        intent.putExtra("DeviceType", "Door");
                        intent.putExtras(bundle);
                        setResult(101, intent);
                    } else if (device.getGroupId() == 0) {  // 摄像机
                        // For cameras the channel names are fetched with -1 as the channel
                        // argument, and stored names are replaced only when the call returns 0.
                        // Otherwise the previously stored names stay.
                        List<String> chnNames = new ArrayList<String>();
                        int err = ChannelNameManager.getInstance().getChannelNames(handle, -1, chnNames);
                        if (err == 0) {
                            ChannelDao2.getInstance().replaceChannelNames(device.getId(), chnNames.toArray(new String[chnNames.size()]));
                        }
                        // The result carries the ids of the device's normal channels as an integer
                        // list under "gIds", unlike the single int used for doors.
                        List<Integer> channelIdsLst = new ArrayList<Integer>();
                        for (PartStatus partStatus : ChannelDao2.getInstance().getNormalChannels(device.getId()))
                            channelIdsLst.add(partStatus.getId());
                        final Intent intent = new Intent();
                        final Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList("gIds", (ArrayList) channelIdsLst);
                        intent.putExtras(bundle);
                        setResult(101, intent);
                    }
                    // For a group id outside 0 to 2 no result is set, but the screen still closes.
                    hideLoading();
                    finish();
                }
            }
        }).start();
    }

    @Override
    protected void initListener() {
        // Creating the presenter here, with this activity as its view, is what lets initPresenter
        // and every click handler use presenter.
        presenter = (T) new DeviceFunctionPresenter<>(this);
    }

    @Override
    protected void initPresenter() {
        // handleIntent must come first so that getDevice returns the device before refreshViews
        // reads it; the three presenter calls after it are left in this order.
        presenter.handleIntent(getIntent());
        refreshViews();
        presenter.startSetup();
        presenter.saveSettings();
        presenter.release();
    }

    /**
     * Cloud devices are previewed by the caller rather than here: the result carries only the SN
     * and a "cloud" preview type. A device type of 5 also adds "Door" as the device type.
     */
    protected void previewCloudDevice(DeviceInfo device) {
        Intent i = new Intent();
        if (device.getEntity().getDeviceType() == 5)
            i.putExtra("DeviceType", "Door");
        i.putExtra("previewType", "cloud");
        i.putExtra("deviceSN", device.getSn());
        setResult(101, i);
        finish();
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is created for each click and filled by whichever case matches; cases
        // that delegate to the presenter leave it unused.
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.title_left_image: {
                finish();
                break;
            }
            // Ids of 1000000 or more open the cloud edit screen with the entity. Lower ids choose
            // the local detail screen by group id. Request code 200 makes onActivityResult reload
            // data and refresh the rows.
            case R.id.device_function_edit: {
                if (presenter.getDevice() != null) {
                    if (presenter.getDevice().getId() >= 1000000) {
                        intent.putExtra("device", presenter.getDevice().getEntity());
                        intent.setClass(this, CloudDeviceEditActivity.class);
                    } else {
                        if (presenter.getDevice().getGroupId() == 0) {
                            intent.putExtra("type", "edit");
                            intent.putExtra("id", presenter.getDevice().getId());
                            intent.putExtra("name", presenter.getDevice().getName());
                            intent.setClass(this, DeviceDetailActivity.class);
                        } else if (presenter.getDevice().getGroupId() == 1) {
                            intent.putExtra("type", "edit");
                            intent.putExtra("id", presenter.getDevice().getId());
                            intent.putExtra("name", presenter.getDevice().getName());
                            intent.setClass(this, DoorDeviceDetailActivity.class);
                        } else if (presenter.getDevice().getGroupId() == 2) {
                            // The alarm box screen gets the model type under "type", where the
                            // other two groups pass the string "edit"; action 0 is passed as
                            // given.
                            intent.setClass(this, AlarmBoxDetailActivity.class);
                            intent.putExtra("name", presenter.getDevice().getName());
                            intent.putExtra("sn", presenter.getDevice().getSn());
                            intent.putExtra("id", presenter.getDevice().getId());
                            intent.putExtra("type", presenter.getDevice().getModelType());
                            intent.putExtra("action", 0);
                        } else {
                            // This break leaves the whole switch, so for unknown groups
                            // startActivityForResult is skipped and nothing opens.
                            break;
                        }
                    }
                    startActivityForResult(intent, 200);
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
            }
            // Type 1 is passed to the time zone screen as given; the device entity travels with
            // it.
            case R.id.device_function_cloud_time_zone: {
                if (presenter.getDevice() != null) {
                    intent.putExtra("deviceEntity", presenter.getDevice().getEntity());
                    intent.putExtra("type", 1);
                    intent.setClass(this, CloudDeviceTimeZoneActivity.class);
                    startActivity(intent);
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
            }
            // The volume and about screens identify the device by SN only, while the ring screen
            // takes the whole entity.
            case R.id.device_function_volume: {
                intent.putExtra("devSN", presenter.getDevice().getSn());
                intent.setClass(this, DeviceRingVolumeConfigActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.device_function_about_vto: {
                intent.putExtra("devSN", presenter.getDevice().getSn());
                intent.setClass(this, DeviceAboutDoorBellActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.device_function_about_ring: {
                intent.setClass(this, DeviceAboutRingActivity.class);
                intent.putExtra("deviceEntity", presenter.getDevice().getEntity());
                startActivity(intent);
                break;
            }
            case R.id.device_function_cloud_pir: {
                if (presenter.getDevice() != null) {
                    intent.putExtra("sn", presenter.getDevice().getSn());
                    intent.setClass(this, VTOMotionActivity.class);
                    startActivity(intent);
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
            }
            // The share list is opened for a result (request 201); the count it returns under
            // "CurrentShareNum" drives the share value text.
            case R.id.device_function_share: {
                if (presenter.getDevice() != null) {
                    intent.setClass(this, DeviceShareListActivity.class);
                    intent.putExtra("shareDevice", presenter.getDevice());
                    startActivityForResult(intent, 201);
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
            }
            // The upgrade intent is prepared here but handed to the presenter's two-argument
            // handleIntent instead of being started directly.
            case R.id.device_function_cloud_upgrade: {
                Intent i = new Intent(this, CloudUpgradeActivity.class);
                presenter.handleIntent(i, this);
                break;
            }
            // The USB and camera flags come from the last showSwitchState call and stay false if
            // that callback never reported either capability.
            case R.id.device_function_cloud_gateway_info: {
                intent = new Intent(this,GatewayActivity.class);
                intent.putExtra("dev", presenter.getDevice());
                intent.putExtra("usbCap", usbCapable);
                intent.putExtra("cameraCap", cameraCapable);
                startActivity(intent);

                break;
            }
            // Default cloud devices are refused with a no-permission toast and return early.
            // Others open the remote config list for request 204, which reloads data when it
            // returns.
            case R.id.device_function_cloud_remote_config: {
                if (presenter.getDevice() != null) {
                    if (DeviceDao2.getInstance().isDefaultCloudDevice(presenter.getDevice())) {
                        showToastResId(R.string.common_msg_no_permission);
                        return;
                    }
                    intent.putExtra("id", presenter.getDevice().getId());
                    intent.setClass(this, TeleConfigListActivity.class);
                    startActivityForResult(intent, 204);
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
            }
            // These four rows only ask the presenter for work; no screen is opened directly from
            // here.
            case R.id.device_function_cloud_alarm_out: {
                presenter.loadSchedule();
                break;
            }
            case R.id.device_function_cloud_sd_manager: {
                presenter.loadHardDisk();
                break;
            }
            case R.id.device_function_alarmbox_time_set:
            {
                presenter.applySwitch();
                break;
            }
            case R.id.device_function_alarmbox_sound_set:
            {
                presenter.loadSharedAccounts();
                break;
            }
            // Cloud devices (id 1000000 and above) return a preview result at once, while local
            // devices must log in first, which may end in an error dialog instead.
            case R.id.device_function_start_preview:
                if (presenter.getDevice() != null) {
                    if (presenter.getDevice().getId() >= 1000000)
                        previewCloudDevice(presenter.getDevice());
                    else
                        loginDevice(presenter.getDevice());
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
            // Three delete paths: a shared cloud device is unshared, an owned cloud device is
            // unbound after a dialog, and a local device goes through the confirmation dialog in
            // confirmDelete.
            case R.id.device_function_delete:
                DeviceInfo device = presenter.getDevice();
                if (device != null) {
                    if (device.getId() >= 1000000) {
                        if (device.getEntity().getIsShared() == 1)
                            unshareDevice(device);
                        else
                            unbindCloudDevice(device);
                    } else
                        confirmDelete(device);
                } else
                    LogHelper.d("blue", "presenter get device is null", null);
                break;
        }
    }

    /**
     * Removes a local device and its related data on a background thread, then finishes at once
     * without waiting for that thread. The order of steps depends on whether push is subscribed
     * for the device.
     */
    protected void deleteDevice(final DeviceInfo device) {
        // When subscribed, the device row is removed first and the device is then logged into, so
        // the phone's push registration can be withdrawn from the device itself.
        if (PushStateManager.getInstance().isSubscribed(device.getId())) {
            new Thread() {
                @Override
                public void run() {
                    DeviceDao2.getInstance().deleteDevice(device.getId());
                    String pushToken = FirebaseInstanceId.getInstance().getToken();
                    LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
                    if(device.getGroupId() == 2) {
                        // Alarm boxes withdraw push by sending a config with an empty channel map.
                        // The app id is the package name with dots replaced, for example
                        // "com.example.app" becomes "com_example_app_alarmbox".
                        PushManager.getInstance().setPushConfig(handle.handle, pushToken, getPackageName().replace(".", "_") + "_alarmbox", 1000L, new HashMap<String, ArrayList<Integer>>(), device.getUserName(), device.getName(), 2);
                    }else{
                        // Other groups delete the push config for this phone's token through the
                        // mobile push manager, using the handle from the login just made.
                        TransmitParams tp = new TransmitParams();
                        tp.token = pushToken;
                        MobilePushManager.getInstance().deleteConfig(handle.handle, tp);
                    }
                    // Local cleanup shared by both branches: channels, push records, then stored
                    // messages chosen by group (push images for cameras, push messages for doors,
                    // parts and messages by SN for alarm boxes).
                    ChannelDao2.getInstance().deleteChannels(device.getId());
                    PushStateManager.getInstance().clearRecords(device.getId());
                    if (device.getGroupId() == 0) {
                        PushImageManager.getInstance(DeviceFunctionActivity.this).deleteByDeviceId(device.getId());
                    } else if (device.getGroupId() == 1) {
                        PushMessageManager.getInstance().removeByType(DeviceFunctionActivity.this, device.getId());
                    } else if (device.getGroupId() == 2) {
                        AlarmPartDao.getInstance().deletePartsByBox(device.getSn());
                        MessageDao.getInstance().deleteBySn(device.getSn());
                    }
                    // The session opened for withdrawing push is closed last, after all storage
                    // work.
                    DeviceLoginHelper.getInstance().logoutDevice(device.getId());
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Without a subscription no device call is needed, so the session is closed
                    // first and the pre-login entry is dropped before the stored records are
                    // deleted.
                    DeviceLoginHelper.getInstance().logoutDevice(device.getId());
                    INameSolution.instance().deletePreLoginDevice(String.valueOf(device.getId()));
                    DeviceDao2.getInstance().deleteDevice(device.getId());
                    ChannelDao2.getInstance().deleteChannels(device.getId());
                    PushStateManager.getInstance().clearRecords(device.getId());
                    if (device.getGroupId() == 0) {
                        PushImageManager.getInstance(DeviceFunctionActivity.this).deleteByDeviceId(device.getId());
                    } else if (device.getGroupId() == 1) {
                        PushMessageManager.getInstance().removeByType(DeviceFunctionActivity.this, device.getId());
                    } else if (device.getGroupId() == 2) {
                        AlarmPartDao.getInstance().deletePartsByBox(device.getSn());
                        MessageDao.getInstance().deleteBySn(device.getSn());
                    }
                }
            }.start();
        }
        // Runs right after starting the thread, so the screen closes while the deletion is still
        // in progress.
        finish();
    }

    /**
     * Asks before deleting a local device. When the device's sort index is 1, synchronisation is
     * required and an account token exists, the device is first deleted from the cloud service
     * with a 15000 timeout. The local delete runs only if that call returns true.
     */
    protected void confirmDelete(final DeviceInfo device) {
        CommonAlertDialog.Builder dialogBuilder = new CommonAlertDialog.Builder(this).setMessage(R.string.device_delete_push_cancel).setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.common_title_del, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                // Despite its name, sn holds the account token; an empty token skips the cloud
                // step and deletes only locally.
                String sn = AppSession.getAccount().getToken();
                if (device.getSortIndex() == 1 && OEMMoudle.instance().isNeedSynchronize() && !TextUtils.isEmpty(sn)) {
                    showLoading(R.string.common_msg_wait, false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final boolean result = AppSession.getCloudService().deleteDevice(buildDeviceKey(device), 15000);
                                LogHelper.d("blue", " delete result = " + result, null);
                                // deleteDevice finishes the activity, so the result is taken back
                                // to the UI thread before it is called or a toast is shown.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result)
                                            deleteDevice(device);
                                        else
                                            showToastResId(R.string.play_module_delete_failed);
                                        hideLoading();
                                    }
                                });
                            } catch (ErrorInfo error) {
                                error.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToastResId(R.string.play_module_delete_failed);
                                        hideLoading();
                                    }
                                });
                            }
                        }
                    }).start();
                } else
                    deleteDevice(device);
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.OnAlertButtonClickListener() {
            // Cancel does nothing; the dialog's own handling is left to close it.
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
            }
        }).show();
    }

    /**
     * Sets which rows are visible from the current device; called at start and again after the
     * edit or remote config screens return. A null device only logs, leaving the layout defaults.
     */
    protected void refreshViews() {
        DeviceInfo dev = presenter.getDevice();
        if (dev != null) {
            // Local devices show preview and the title from the device name, and hide every
            // cloud-only row.
            if (dev.getId() < 1000000) {
                startPreviewView.setVisibility(View.VISIBLE);
                titleText.setText(dev.getName());
                volumeView.setVisibility(View.GONE);
                aboutVtoView.setVisibility(View.GONE);
                shareView.setVisibility(View.GONE);
                cloudUpgradeView.setVisibility(View.GONE);
                cloudTimeZoneView.setVisibility(View.GONE);
                cloudPirView.setVisibility(View.GONE);
                aboutRingView.setVisibility(View.GONE);
                // Remote config, alarm out and storage rows appear for every local group except 1
                // and 2; alarm box rows appear only for group 2.
                if ((dev.getGroupId() == 1) || (dev.getGroupId() == 2)) {
                    remoteConfigView.setVisibility(View.GONE);
                    alarmOutView.setVisibility(View.GONE);
                    sdManagerView.setVisibility(View.GONE);
                } else {
                    remoteConfigView.setVisibility(View.VISIBLE);
                    alarmOutView.setVisibility(View.VISIBLE);
                    sdManagerView.setVisibility(View.VISIBLE);
                }
                if(dev.getGroupId() == 2)
                {
                    alarmBoxTimeSetView.setVisibility(View.VISIBLE);
                    alarmBoxSoundSetView.setVisibility(View.VISIBLE);
                }else{
                    alarmBoxTimeSetView.setVisibility(View.GONE);
                    alarmBoxSoundSetView.setVisibility(View.GONE);
                }
            } else {
                // Cloud devices take the title from the entity, and rows depend on platform and
                // device type. Platform 2 type 5 gets share, motion and ring. Platform 2 type 6
                // gets volume and the about screen. Everything else gets share only.
                titleText.setText(dev.getEntity().getDeviceName());
                if ((dev.getEntity().getDevPlatform() == 2) && (dev.getEntity().getDeviceType() == 5)) {
                    shareView.setVisibility(View.VISIBLE);
                    cloudPirView.setVisibility(View.VISIBLE);
                    aboutRingView.setVisibility(View.VISIBLE);
                    volumeView.setVisibility(View.GONE);
                    aboutVtoView.setVisibility(View.GONE);
                } else if ((dev.getEntity().getDevPlatform() == 2) && (dev.getEntity().getDeviceType() == 6)) {
                    cloudPirView.setVisibility(View.GONE);
                    aboutRingView.setVisibility(View.GONE);
                    volumeView.setVisibility(View.VISIBLE);
                    aboutVtoView.setVisibility(View.VISIBLE);
                    shareView.setVisibility(View.GONE);
                } else {
                    shareView.setVisibility(View.VISIBLE);
                    cloudPirView.setVisibility(View.GONE);
                    aboutRingView.setVisibility(View.GONE);
                    volumeView.setVisibility(View.GONE);
                    aboutVtoView.setVisibility(View.GONE);
                }
                // Type 6 hides time zone and preview. The platform check below runs later, so for
                // platform 2 type 6 the time zone row ends up visible again while preview stays
                // hidden.
                if (dev.getEntity().getDeviceType() == 6) {
                    cloudTimeZoneView.setVisibility(View.GONE);
                    startPreviewView.setVisibility(View.GONE);
                } else {
                    cloudTimeZoneView.setVisibility(View.VISIBLE);
                    startPreviewView.setVisibility(View.VISIBLE);
                }
                // Platform 0 hides upgrade and time zone; any other platform shows both,
                // overriding the type 6 choice above.
                if (dev.getEntity().getDevPlatform() == 0) {
                    cloudUpgradeView.setVisibility(View.GONE);
                    cloudTimeZoneView.setVisibility(View.GONE);
                } else {
                    cloudUpgradeView.setVisibility(View.VISIBLE);
                    cloudTimeZoneView.setVisibility(View.VISIBLE);
                }
                // Rows that only work on local devices are always hidden for cloud devices.
                remoteConfigView.setVisibility(View.GONE);
                alarmOutView.setVisibility(View.GONE);
                sdManagerView.setVisibility(View.GONE);
                // A shared device keeps its rows visible but disables and dims them to half alpha.
                // Preview and delete stay active, so a shared device can still be viewed and
                // unshared.
                if (dev.getEntity().getIsShared() == 1) {
                    editView.setEnabled(false);
                    editView.setAlpha(0.5f);
                    volumeView.setEnabled(false);
                    volumeView.setAlpha(0.5f);
                    aboutVtoView.setEnabled(false);
                    aboutVtoView.setAlpha(0.5f);
                    shareView.setEnabled(false);
                    shareView.setAlpha(0.5f);
                    cloudUpgradeView.setEnabled(false);
                    cloudUpgradeView.setAlpha(0.5f);
                    aboutRingView.setEnabled(false);
                    aboutRingView.setAlpha(0.5f);
                    cloudTimeZoneView.setEnabled(false);
                    cloudTimeZoneView.setAlpha(0.5f);
                    cloudPirView.setEnabled(false);
                    cloudPirView.setAlpha(0.5f);
                }
            }
        } else
            LogHelper.d("blue", "presenter get device is null", null);
    }

    /**
     * Unbinds an owned cloud device after confirmation. Only a task result of 20000 takes the
     * success branch; any other value keeps the screen open and shows an error.
     */
    protected void unbindCloudDevice(final DeviceInfo device) {
        CommonAlertDialog.Builder dialogBuilder = new CommonAlertDialog.Builder(this).setMessage(R.string.device_delete_push_cancel).setCancelable(false);
        dialogBuilder.setNegativeButton(R.string.common_cancel, null).setPositiveButton(R.string.common_title_del, new CommonAlertDialog.OnAlertButtonClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                showLoading(R.string.common_msg_wait, false);
                new UnBindDeviceTask(device.getEntity().getSN(), new UnBindDeviceTask.OnUnBindDeviceResultListener() {
                    @Override
                    public void onUnBindDeviceResult(int result) {
                        if (result != 20000) {
                            hideLoading();
                            showToastResId(R.string.cloud_delete_device_error);
                        } else {
                            // Local cleanup needs an account token. Without one the device rows
                            // are left in storage, but the screen still closes.
                            if (!TextUtils.isEmpty(AppSession.getAccount().getToken())) {
                                String username = AppSession.getUserService().getUsername(3);
                                // The device and its channels are removed from the per-user
                                // storage chosen by the user name from getUsername(3), matching by
                                // entity id and by SN.
                                DeviceDao.getInstance(DeviceFunctionActivity.this, username).deleteById(device.getEntity().getId());
                                ChannelDao.getInstance(DeviceFunctionActivity.this, username).deleteBySn(device.getEntity().getSN());
                                PushImageManager.getInstance(DeviceFunctionActivity.this).deleteByDeviceId(device.getId());
                                // Push records are cleared right away, while withdrawing the push
                                // config needs a device login and therefore runs on its own thread
                                // after the screen may already be closed.
                                if (PushStateManager.getInstance().isSubscribed(device.getId())) {
                                    PushStateManager.getInstance().clearRecords(device.getId());
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            String pushToken = FirebaseInstanceId.getInstance().getToken();
                                            LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
                                            TransmitParams tp = new TransmitParams();
                                            tp.token = pushToken;
                                            MobilePushManager.getInstance().deleteConfig(handle.handle, tp);
                                            DeviceLoginHelper.getInstance().logoutDevice(device.getId());
                                        }
                                    }.start();
                                }
                            }
                            hideLoading();
                            finish();
                        }
                    }
                }).execute("");
            }
        }).show();
    }

    @Override
    public void onShareConfigResult(int result) {
        hideLoading();
        if (result == 20000) {
            DeviceDao.getInstance(this, AppSession.getLoginService().getUsername(3)).deleteById(presenter.getDevice().getEntity().getId());
            finish();
        } else
            showToastResId(R.string.play_module_delete_failed);
    }

    /**
     * Unshares a single device by wrapping its entity in a one-element list; this activity
     * receives the result in onShareConfigResult, which also hides the loading indicator.
     */
    protected void unshareDevice(DeviceInfo device) {
        showLoading(R.string.common_msg_wait, false);
        List<DeviceEntity> deviceEntityList = new ArrayList<DeviceEntity>();
        deviceEntityList.add(device.getEntity());
        new UnShareConfigTask(AppSession.getUserService().getUsername(3), deviceEntityList, this).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the edit (200) or remote config (204) screens, device data is reloaded and the
        // rows recomputed, since the name or settings may have changed.
        if (requestCode == 200 || requestCode == 204) {
            if(presenter != null)
            {
                presenter.loadData();
                refreshViews();
            }
        }
        // A share count above zero shows the has-share label; zero or a missing extra clears it.
        if (requestCode == 201 && data != null) {
            int count = data.getIntExtra("CurrentShareNum", 0);

            if (count > 0)
                shareValueText.setText(R.string.device_function_share_has_share);
            else
                shareValueText.setText("");
        }

        // Request 118 is the sound picker started in onCheckFailed. Event id 154 confirms the
        // source, and the first selected index is passed to the presenter unchanged.
        if(requestCode == 118 && resultCode == RESULT_OK) {
            int eventId = data.getIntExtra("eventId", 0);
            int checked = data.getIntegerArrayListExtra("item_selected_ids").get(0);

            if(eventId == 154){
                presenter.selectChannel(checked);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the base class tears down, so later presenter callbacks
        // no longer reach this view.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public void onDeviceStatus(int status) {
        if (status != 0) {
            showToast(ErrorMessageUtils.getErrorMessage(status, this));
        }
    }

    @Override
    public void onCheckFailed(int errcode, int sound) {
        if(errcode == 0) {
            ArrayList<String> items = new ArrayList<>();
            items.addAll(Arrays.asList(
                    getString(R.string.alarmbox_config_sound_close),
                    getString(R.string.alarmbox_config_sound_middle),
                    getString(R.string.alarmbox_config_sound_high)
            ));
            ArrayList<Integer> selected = new ArrayList<Integer>();
            selected.add(sound - 1);
            Intent intent = new Intent();
            intent.putExtra("title", getString(R.string.alarmbox_config_sound));
            intent.putStringArrayListExtra("item_titles", items);
            intent.putIntegerArrayListExtra("item_selected_ids", selected);
            intent.putExtra("eventId", 154);
            intent.setClass(this, CommonSpinnerActivity.class);
            startActivityForResult(intent, 118);
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(errcode, this));
        }
    }

    @Override
    public void showArmSchedule(int resultCode, NET_CFG_ARMSCHEDULE_INFO params) {
        if(resultCode == 0) {
            Intent intent = new Intent();
            intent.setClass(this, AlarmBoxConfigPeriodActivity.class);
            intent.putExtra("time", params);
            intent.putExtra("device", presenter.getDevice());
            startActivity(intent);
        } else {
            showToast(ErrorMessageUtils.getErrorMessage(resultCode, this));
        }
    }

    @Override
    public void showHardDiskState(int result, SDK_HARDDISK_STATE diskState) {
        hideLoading();
        if (isFinishing()) {
            return;
        }
        if (result == 0) {
            // A disk count of zero or less is reported as no disk rather than opening the storage
            // screen.
            if (diskState.dwDiskNum <= 0) {
                showToastResId(R.string.hdd_report_no_disk);
            } else {
                if(presenter.getDevice() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", presenter.getDevice().getId());
                    intent.putExtra("disk_info", diskState);
                    intent.setClass(this, com.mm.android.direct.cctv.remoteconfig.disk.DiskStateActivity.class);
                    startActivityForResult(intent, 104);
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
            }
        } else {
            // every error except -2147483623 is shown as 20003
            if (result != -2147483623) {
                result = 20003;
            }
            // Shows the message for whichever code remains after the remapping above.
            showToast(ErrorMessageUtils.getErrorMessage(result, this));
        }

    }

    @Override
    public void showSwitchState(int result, boolean usb, boolean camera) {
        Log.i("info", "" + usb + "-" + camera);
        if (usb || camera) {
            gatewayInfoView.setVisibility(View.VISIBLE);
            usbCapable = usb;
            cameraCapable = camera;
        }
    }

    @Override
    public void showResultInfo(AlarmOutState lastAlarmState) {
        hideLoading();
        if ((lastAlarmState.hasLightOut() && (lastAlarmState.getLightOutResult() == 0))
                || ((lastAlarmState.hasAlarmBoxOut()) && (lastAlarmState.getAlarmBoxOutResult() == 0))
                || ((lastAlarmState.hasAlarmOutState()) && (lastAlarmState.getAlarmOutStateResult() == 0))
                || ((lastAlarmState.hasAlarmOutMode()) && (lastAlarmState.getAlarmOutModeResult() == 0))) {
            final Intent intent = new Intent();
            boolean isHasAlarmOut = false;
            // Output states take precedence over output modes because of the else-if, so at most
            // one of the two is packed into the intent.
            if ((lastAlarmState.hasAlarmOutState()) && (lastAlarmState.getAlarmOutStates().length > 0)) {
                List<AlarmChannel> channelsLst = new ArrayList<AlarmChannel>();
                for (int i = 0; i < lastAlarmState.getAlarmOutStates().length; i++) {
                    AlarmChannel channel = new AlarmChannel();
                    channel.setNum(lastAlarmState.getAlarmOutStates()[i].index);
                    channel.setState(lastAlarmState.getAlarmOutStates()[i].state);
                    channelsLst.add(channel);
                }
                // The channels read from the device are synced into storage for this device, then
                // re-read, so the screen gets the stored list with the default output name applied
                // to channels that need it.
                AlarmChannelDao.getInstance().syncChannels(presenter.getDevice().getId(), channelsLst, getString(R.string.remote_alarm_out));
                channelsLst = AlarmChannelDao.getInstance().queryChannels(presenter.getDevice().getId());
                intent.putExtra("alarmout_channel", (Serializable) channelsLst);
                intent.putExtra("alarmstate", "alarmstate");
                isHasAlarmOut = true;
            } else if ((lastAlarmState.hasAlarmOutMode()) && (lastAlarmState.getAlarmOutModes().length > 0)) {
                List<AlarmChannel> channelsLst = new ArrayList<AlarmChannel>();
                for (int i = 0; i < lastAlarmState.getAlarmOutModes().length; i++) {
                    AlarmChannel channel = new AlarmChannel();
                    channel.setNum(lastAlarmState.getAlarmOutModes()[i].index);
                    channel.setState(lastAlarmState.getAlarmOutModes()[i].mode);
                    channelsLst.add(channel);
                }
                AlarmChannelDao.getInstance().syncChannels(presenter.getDevice().getId(), channelsLst, getString(R.string.remote_alarm_out));
                channelsLst = AlarmChannelDao.getInstance().queryChannels(presenter.getDevice().getId());
                intent.putExtra("alarmout_channel", (Serializable) channelsLst);
                intent.putExtra("alarmstate", "alarmmode");
                isHasAlarmOut = true;
            }
            //报警盒子报警输出
            if (lastAlarmState.hasAlarmBoxOut()) {
                if ((lastAlarmState.getAlarmBoxOuts().size() > 0)) {
                    intent.putExtra("alarmboxalarmout_channel", lastAlarmState.getAlarmBoxOuts());
                    intent.putExtra("alarmstate_and", "alarmboxmode");
                    isHasAlarmOut = true;
                }
            }
            //报警盒子联动灯光报警输出
            if (lastAlarmState.hasLightOut()) {
                if ((lastAlarmState.getLightOuts().size() > 0)) {
                    intent.putExtra("alarmlightout_channel", lastAlarmState.getLightOuts());
                    intent.putExtra("alarmstate_light", "alarmlightmode");
                    isHasAlarmOut = true;
                }
            }


            // When every present part was empty, nothing is opened and a no-output toast is shown
            // instead.
            if (!isHasAlarmOut) {
                showToast(getString(R.string.remote_no_alarm_out));
            } else {
                intent.putExtra("deviceId", presenter.getDevice().getId());
                intent.setClass(this, AlarmOutActivity.class);
                startActivityForResult(intent, 101);
            }
        } else {
            showToastResId(R.string.common_msg_get_cfg_failed);
        }
    }

    @Override
    public void showDeviceVersion(String deviceVersion, String newVersion, DeviceVersion version) {
        if (!this.isFinishing()) {
            if (version.getSoftBuild().compareTo(version.getUpgradeBuild()) >= 0) {
                upgradeValueText.setText(R.string.device_function_upgrade_no_new);
            } else {
                upgradeValueText.setText(R.string.device_function_upgrade_has_new);
            }
        }
    }

    @Override
    public void showSharedAccounts(List<SharedAccountEntity> sharedAccountEntityList) {
        if (sharedAccountEntityList.size() > 0)
            shareValueText.setText(R.string.device_function_share_has_share);
        else
            shareValueText.setText("");
    }

    @Override
    public void setLoading(boolean active) {
        if (active)
            shareValueText.setText(R.string.device_function_share_be_shared);
    }
}
