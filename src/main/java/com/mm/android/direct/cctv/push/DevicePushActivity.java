/*
 * Lists the user's devices with their alarm push subscription state and lets the user turn push on
 * or off for each. loadDeviceList fills the shared deviceItems list from the cloud account's
 * device table and from the local device store. The inner adapter draws that list, and title-bar
 * setup wires row taps to a login followed by a config screen. Switches on local devices and alarm
 * boxes log in on a worker thread and call PushManager.setPushConfig. Cloud devices instead go
 * through a chain of steps: fetch the Firebase token, then SendPushIdTask, then setMotionDetect,
 * then setChannelAbilityStatusResult, with selectedDevice and pushToken carried between the steps.
 */
package com.mm.android.direct.cctv.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.ability.DeviceAbilityTaskServer;
import com.cloud.buss.ability.SetChannelListAbilityStatusTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxHelper;
import com.mm.android.direct.cloud.util.CloudState;
import com.mm.android.direct.commonmodule.utility.CommonUtils3;
import com.mm.android.direct.commonmodule.utility.ErrorMessageUtils;
import com.mm.android.direct.commonmodule.widget.PullToRefreshListView;
import com.mm.android.direct.gdmssphone.baseclass.BaseActivity;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.device.ChannelGroup;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;
import com.mm.device.PushStateManager;
import com.mm.device.login.session.DeviceLoginHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives asynchronous results from SendPushIdTask and from the channel-ability task through the
 * two listener interfaces. Most network and database work runs on plain threads, which post back
 * to the UI thread before touching deviceItems or the adapter.
 */
@SuppressLint({"UseValueOf"})
public class DevicePushActivity extends BaseActivity implements SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener, SendPushIdTask.SendPushIdListener {
    private String accountUid;
    private DeviceListAdapter deviceAdapter;
    // Backs the adapter row by row. Ids -1 and -2 are section headers, ids of 1000000 or more are
    // cloud devices, and smaller ids are local devices. It is rebuilt in place by every
    // loadDeviceList call.
    private List<PushListItem> deviceItems;
    // Built when the activity is constructed on the main thread, so runnables posted to it run on
    // the UI thread.
    private Handler handler = new Handler();
    // Set on a row tap and cleared by dismissConnectingDialog, which also runs in onDestroy.
    private ProgressDialog connectingDialog;
    private int retryCount = 0;
    private ImageView repushButton = null;
    // Both flags are set from pushType in onCreate. showAlarmBox is also forced true in
    // loadDeviceList when no cloud account is needed.
    private boolean showAlarmBox = true;
    private boolean showDevices = true;
    // Taken from the "type" intent extra, defaulting to 0. Zero selects the local list and any
    // other value selects the cloud list.
    private int pushType = 0;
    // Firebase token, read once in onCreate. If it is empty, registerPushToken fills it in before
    // the id is sent to the server.
    private String pushToken = null;
    // The cloud device whose switch was last tapped. setMotionDetect and
    // setChannelAbilityStatusResult both read it later, so another toggle before the callback
    // arrives replaces it.
    private DeviceEntity selectedDevice;

    /**
     * 初始化列表
     */
    private void loadDeviceList() {
        // Clearing keeps the same list instance. getCount and getView read this field on every
        // call, so notifyDataSetChanged afterwards picks up the new contents.
        if (this.deviceItems == null) {
            this.deviceItems = new ArrayList();
        } else {
            this.deviceItems.clear();
        }

        ArrayList<Integer> ids = new ArrayList();
        // ids -1 and -2 mark the cloud and local section headers
        if (OEMMoudle.instance().isNeedCloudAccount() && this.pushType != 0) {
            // Rows come out in a fixed order: the cloud header, cloud devices, the local header,
            // then local devices.
            PushListItem item = new PushListItem();
            item.setId(-1);
            this.deviceItems.add(item);
        }

        // Cloud devices are listed only when the account token is non-empty and showDevices is
        // true.
        if (!(TextUtils.isEmpty(AppSession.getAccountSession().getToken()) || !this.showDevices)) {
            for (DeviceEntity device : DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getALLPreviewDeviceList()) {
                // Only platform-2 devices that are not shared with this account are included.
                if (device.getDevPlatform() == 2 && device.getIsShared() != 1) {
                    PushListItem item = new PushListItem();
                    // cloud device ids are offset by 1000000 to keep them apart from local ones
                    if ("1".equals(device.getAlarmSunscription())) {
                        // A stored id of 17 becomes row id 1000017. loginDevice, openPushConfig
                        // and the click handler subtract the offset again.
                        ids.add(Integer.valueOf(device.getId() + 1000000));
                        item.setPushOpen(true);
                    } else {
                        item.setPushOpen(false);
                    }

                    item.setId(device.getId() + 1000000);
                    item.setName(device.getDeviceName());
                    // The group id becomes the row type, and getView picks the row layout by that
                    // type (0 to 3).
                    item.setType(device.toDevice().getGroupId());
                    item.setShowPrompt(false);
                    item.setDevice(device.toDevice());
                    this.deviceItems.add(item);
                }
            }
        }

        // The local header appears only when a cloud account is needed and pushType is 0. Without
        // a cloud account, local devices are always listed and no headers are added.
        if (OEMMoudle.instance().isNeedCloudAccount()) {
            if (this.pushType == 0) {
                PushListItem item = new PushListItem();
                item.setId(-2);
                this.deviceItems.add(item);
            }
        } else {
            this.showAlarmBox = true;
        }

        if (this.showAlarmBox) {
            List<DeviceInfo> ais = new ArrayList();
            // Devices of types 0 to 3 are appended in that order, so rows are grouped by type.
            ais.addAll(DeviceDao2.getInstance().getDecryptedDevicesByType(0));
            ais.addAll(DeviceDao2.getInstance().getDecryptedDevicesByType(1));
            ais.addAll(DeviceDao2.getInstance().getDecryptedDevicesByType(2));
            ais.addAll(DeviceDao2.getInstance().getDecryptedDevicesByType(3));
            for (DeviceInfo info : ais) {
                PushListItem item = new PushListItem();
                // For local rows the subscription state comes from PushStateManager, not from the
                // device record.
                if (PushStateManager.getInstance().isSubscribed(info.getId())) {
                    ids.add(Integer.valueOf(info.getId()));
                    item.setPushOpen(true);
                } else {
                    item.setPushOpen(false);
                }
                item.setId(info.getId());
                // Local rows take their label from the device name. openPushConfig passes the
                // same value as the name extra.
                item.setName(info.getDeviceName());
                item.setType(info.getGroupId());
                item.setShowPrompt(false);
                item.setDevice(info);
                this.deviceItems.add(item);
            }
        }
    }

    // Returns the SDK login handle for an encoded row id, or 0 on failure. On failure it reports
    // on the UI thread: with useLoading it sets the row's prompt, otherwise it shows a toast and
    // closes the connecting dialog. Both callers pass false.
    private long loginDevice(final int deviceID, final boolean useLoading) {
        if (deviceID >= 1000000) {
            // Strips the cloud offset, so id 1000017 loads entity 17 and logs in with the account
            // token.
            final DeviceEntity entity = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getDeviceById(deviceID - 1000000);
            final LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDeviceByEntity(entity, AppSession.getAccountSession().getToken());
            long handle = loginHandle.handle;
            if (handle != 0) {
                return handle;
            }
            LogHelper.i("info", "login devcie failed:" + deviceID, null);
            // Called from worker threads, so the dialog and toast work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (useLoading) {
                        // This branch takes the message from INetSDK.GetLastError, while the toast
                        // branch uses the login handle's own error code.
                        findItemById(deviceID).setPrompt(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(), DevicePushActivity.this));
                        return;
                    }
                    DevicePushActivity.this.showToast(ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, DevicePushActivity.this));
                    DevicePushActivity.this.dismissConnectingDialog();
                }
            });
            return handle;
        }
        // Ids below the offset are local devices and log in without an account token.
        final DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceID);
        final LoginHandle handle1 = DeviceLoginHelper.getInstance().loginDevice(device);
        long handle2 = handle1.handle;
        if (handle2 != 0) {
            return handle2;
        }
        LogHelper.d("DevicePushFragment", "login devcie failed:" + deviceID, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (useLoading) {
                    DevicePushActivity.this.findItemById(deviceID).setPrompt(ErrorMessageUtils.getErrorMessage(INetSDK.GetLastError(), DevicePushActivity.this));
                    return;
                }
                DevicePushActivity.this.showToast(ErrorMessageUtils.getErrorMessage(handle1.errorCode, DevicePushActivity.this));
                DevicePushActivity.this.dismissConnectingDialog();
            }
        });
        return handle2;
    }

    // Linear search by row id. Returns null when no row has that id.
    private PushListItem findItemById(int id) {
        for (int i = 0; i < this.deviceItems.size(); i++) {
            if (this.deviceItems.get(i).getId() == id) {
                return this.deviceItems.get(i);
            }
        }
        return null;
    }

    // Does nothing if there is no dialog or it is already hidden. Nulling the field lets the next
    // tap create a fresh dialog.
    private void dismissConnectingDialog() {
        if (this.connectingDialog != null && this.connectingDialog.isShowing()) {
            this.connectingDialog.dismiss();
            this.connectingDialog = null;
        }
    }

    // Ids above 1000000 take the cloud path. There onoff is not used: setMotionDetect works out
    // the direction from the stored subscription. Local devices are handled only if stored as
    // PushDeviceInfo; other kinds return with no feedback.
    private void toggleDevicePush(boolean onoff, int deviceId, final View v) {
        if (deviceId > 1000000) {
            this.selectedDevice = DeviceDao.getInstance(getBaseContext(), AppSession.getUserInfo().getUsername(3)).getDeviceById(deviceId - 1000000);
            // An id with no matching entity returns before any progress dialog is shown.
            if (this.selectedDevice != null) {
                this.showProgress(this.getString(R.string.common_msg_wait), false);
                // The cloud chain resumes at the first step not yet done: get a token, then send
                // it once, then set motion detection. Each path ends in a callback that closes the
                // progress dialog.
                if (this.pushToken == null || this.pushToken.equals("")) {
                    registerPushToken();
                    return;
                } else if (!CloudState.isPushIdSent()) {
                    sendPushId();
                    return;
                } else {
                    setMotionDetect();
                    return;
                }
            }
            return;
        }
        DeviceInfo deviceInfo = DeviceDao2.getInstance().getDeviceById(deviceId);
        if (!(deviceInfo instanceof PushDeviceInfo)) {
            return;
        }
        final PushDeviceInfo pushInfo = (PushDeviceInfo) deviceInfo;
        Thread thread;
        // The two branches differ only in the config call and the stored mode: 1 for on, 0 for
        // off. getView reads that mode to draw the switch.
        if (onoff) {
            this.showProgress(R.string.common_msg_wait, false);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Login and configuration go over the network, so they run off the UI thread.
                    // The progress dialog is dismissed whether or not the call worked.
                    boolean ret = DevicePushActivity.this.pushDevice(pushInfo);
                    DevicePushActivity.this.dismissProgress();
                    if (ret) {
                        pushInfo.setMode(1);
                        // The mode is saved only on success, so after a failure the switch keeps
                        // its old state on the next redraw.
                        DeviceDao2.getInstance().updateDevice(pushInfo);
                        DevicePushActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rebuilding the list and notifying the adapter must happen on the
                                // UI thread, hence runOnUiThread.
                                DevicePushActivity.this.loadDeviceList();
                                DevicePushActivity.this.deviceAdapter.notifyDataSetChanged();
                                DevicePushActivity.this.onSpeedChanged(R.string.push_push_success);
                            }
                        });
                    }
                }
            });
        } else {
            this.showProgress(R.string.common_msg_wait, false);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean ret = DevicePushActivity.this.cancelDevicePush(pushInfo);
                    DevicePushActivity.this.dismissProgress();
                    if (ret) {
                        pushInfo.setMode(0);
                        DeviceDao2.getInstance().updateDevice(pushInfo);
                        DevicePushActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DevicePushActivity.this.loadDeviceList();
                                DevicePushActivity.this.deviceAdapter.notifyDataSetChanged();
                                DevicePushActivity.this.onSpeedChanged(R.string.push_cancel_push);
                            }
                        });
                    }
                }
            });
        }
        thread.start();
    }

    // Captures pushToken when called. The server's answer comes back through onSendPushIdResult,
    // which goes on to setMotionDetect on success.
    private void sendPushId() {
        String id = OEMMoudle.instance().getSenderID();
        final String pushId = this.pushToken;
        String phoneToken = AppSession.getDeviceConfig().getClientToken();
        int current = DateFormatter.getCurrentTime();
        // The task gets its data through its constructor. The single empty string only satisfies
        // execute's varargs.
        new SendPushIdTask(id, pushId, phoneToken, current, this).execute(new String[]{""});
    }

    // Subscribes one local device. It logs in, gets the push registration id, then sends the
    // alarm-type map. Returns false after reporting any failure. Once the login has worked, the
    // session is released on every later path.
    private boolean pushDevice(final DeviceInfo info) {
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(info);
        final long handle = loginHandle.handle;
        if (handle == 0) {
            showToast(ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, this));
            return false;
        }
        final String registerId = PushManager.getInstance().getRegisterId(this);
        if (registerId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            onSpeedChanged(R.string.push_subscribe_failed);
            LoginManager.instance().release(String.valueOf(info.getId()));
            return false;
        }
        boolean ret;
        PushDeviceInfo map = (PushDeviceInfo) info;
        // A null or empty alarmTypes string falls back to the default alarm-type map. Otherwise
        // the stored string is turned into a map.
        if (map.getAlarmTypes() == null || "".equals(map.getAlarmTypes())) {
            ret = PushManager.getInstance().setPushConfig(handle, registerId, getPackageName(), 500654080L, PushManager.getInstance().getDefaultAlarmTypeMap(), info.getUuid(), info.getDeviceName(), 1);
        } else {
            ret = PushManager.getInstance().setPushConfig(handle, registerId, getPackageName(), 500654080L, PushManager.getInstance().getAlarmTypeMap(map.getAlarmTypes()), info.getUuid(), info.getDeviceName(), 1);
        }
        // Released before the result is checked, so the session is freed on success and on
        // failure.
        LoginManager.instance().release(String.valueOf(info.getId()));

        if (!ret) {
            onSpeedChanged(R.string.push_push_failed);
            return false;
        }
        return true;
    }

    // True only when the stored device is a favorite and its play number is exactly 1.
    // openPushConfig passes this as the isDirectVTO extra.
    private boolean isDirectVto(int deviceId) {
        DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceId);
        if (device.isFavorite() && device.getPlayNum() == 1) {
            return true;
        }
        return false;
    }

    // Mirrors pushDevice. It sends an empty alarm-type map and 1000L where pushDevice sends the
    // configured map and 500654080L. Failure messages are shown here, and the caller only saves
    // the mode on success.
    private boolean cancelDevicePush(DeviceInfo info) {
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(info);
        long handle = loginHandle.handle;
        if (handle == 0) {
            showToast(ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, this));
            return false;
        }
        String registerId = PushManager.getInstance().getRegisterId(this);
        if (registerId == null) {
            LogHelper.d("push", "获取RegisterID失败", null);
            onSpeedChanged(R.string.push_subscribe_failed);
            LoginManager.instance().release(String.valueOf(info.getId()));
            return false;
        }
        boolean ret = PushManager.getInstance().setPushConfig(handle, registerId, getPackageName(), 1000L, new HashMap(), info.getUuid(), info.getDeviceName(), 1);
        LoginManager.instance().release(String.valueOf(info.getId()));
        if (ret) {
            return true;
        } else {
            onSpeedChanged(R.string.push_cancel_push_failed);
            return false;
        }
    }

    // Only platform-2 devices are handled. Channel 0 gets a single motionDetect ability set to the
    // opposite of the current subscription: a stored "1" sends false, and anything else sends
    // true. The method returns at once; the progress dialog from toggleDevicePush is dismissed in
    // setChannelAbilityStatusResult.
    private void setMotionDetect() {
        if (this.selectedDevice != null && this.selectedDevice.getDevPlatform() == 2) {
            HashMap<Integer, HashMap<String, Boolean>> devices = new HashMap();
            HashMap<String, Boolean> abilities = new HashMap();
            abilities.put("motionDetect", !"1".equals(this.selectedDevice.getAlarmSunscription()));
            devices.put(Integer.valueOf(0), abilities);
            Context context = this;
            DeviceAbilityTaskServer.instance().setChannelListAblityStatus(context, this.selectedDevice.getSN(), devices);
        }
    }

    // Reads the Firebase token on a worker thread and checks it again first, so an already-filled
    // token leads to no further action. An empty result shows the subscribe-failed message and
    // closes progress. Otherwise the token is sent with sendPushId.
    private void registerPushToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DevicePushActivity.this.pushToken == null || DevicePushActivity.this.pushToken.equals("")) {
                    DevicePushActivity.this.pushToken = FirebaseInstanceId.getInstance().getToken();
                    if (DevicePushActivity.this.pushToken == null || DevicePushActivity.this.pushToken.equals("")) {
                        DevicePushActivity.this.onSpeedChanged(R.string.push_subscribe_failed);
                        DevicePushActivity.this.dismissProgress();
                        return;
                    }
                    DevicePushActivity.this.sendPushId();
                }
            }
        }).start();
    }

    // Subscribes an alarm box using an existing login handle. The topic is the package name with
    // dots turned into underscores plus "_alarmbox": a package "a.b.c" gives "a_b_c_alarmbox".
    // Alarm ids come from AlarmBoxHelper, and 2 is passed as the last argument where device push
    // passes 1.
    public boolean pushAlarmBox(ChannelGroup group, long handle) {
        String registerId = PushManager.getInstance().getRegisterId(getBaseContext());
        if (registerId == null) {
            onSpeedChanged(R.string.push_subscribe_failed);
            return false;
        }
        String topic = getPackageName().replace(".", "_") + "_alarmbox";
        boolean ret = PushManager.getInstance().setPushConfig(handle, registerId, topic, 500654080L, AlarmBoxHelper.getAlarmEventIds(), group.getUuid(), group.getDeviceName(), 2);
        LoginManager.instance().release(String.valueOf(group.getId()));
        // The enabled flag is saved for both outcomes, so after a failure the box is stored as
        // disabled.
        if (ret) {
            group.setEnabled(true);
            DeviceDao2.getInstance().updateDevice(group);
            onSpeedChanged(R.string.push_push_success);
            return true;
        }
        group.setEnabled(false);
        DeviceDao2.getInstance().updateDevice(group);
        onSpeedChanged(R.string.push_push_failed);
        return false;
    }

    // Uses the same topic as pushAlarmBox with an empty map and 1000L. On failure the stored
    // enabled flag is left unchanged.
    public boolean cancelAlarmBoxPush(ChannelGroup group, long handle) {
        String registerId = PushManager.getInstance().getRegisterId(getBaseContext());
        if (registerId == null) {
            onSpeedChanged(R.string.push_subscribe_failed);
            return false;
        }
        String topic = getPackageName().replace(".", "_") + "_alarmbox";
        boolean ret = PushManager.getInstance().setPushConfig(handle, registerId, topic, 1000L, new HashMap(), group.getUuid(), group.getDeviceName(), 2);
        LoginManager.instance().release(String.valueOf(group.getId()));
        if (ret) {
            group.setEnabled(false);
            DeviceDao2.getInstance().updateDevice(group);
            onSpeedChanged(R.string.push_cancel_push);
            return true;
        }
        onSpeedChanged(R.string.push_cancel_push_failed);
        return false;
    }

    // Result codes 130, 129 and RESULT_OK are all accepted. The list is rebuilt only when the
    // returned intent carries a deviceId extra; otherwise rows are only redrawn from the existing
    // data.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        if (resultCode == 130 || resultCode == 129 || resultCode == Activity.RESULT_OK) {
            if (data.getIntExtra("deviceId", -1) != -1) {
                this.loadDeviceList();
            }
            this.deviceAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // App configuration is set up before super.onCreate runs.
        CommonUtils3.initAppConfig(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.device_manager);
        this.pushToken = FirebaseInstanceId.getInstance().getToken();
        this.pushType = this.getIntent().getIntExtra("type",0);
        // Type 0 lists only local devices, under a local header when a cloud account is needed.
        // Any other type lists the cloud header and cloud devices, and adds local devices only
        // when no cloud account is needed.
        if (this.pushType == 0) {
            this.showDevices = false;
            this.showAlarmBox = true;
        } else {
            this.showDevices = true;
            this.showAlarmBox = false;
        }
        // Fills the list before initTitleBar creates and binds the adapter, so the first draw
        // already has the rows.
        this.loadDeviceList();
        this.initTitleBar(CommonUtils3.getContentView(this));
    }

    // The switch's tag is the list position, set in getView for type 2 and 3 rows. The requested
    // state is the opposite of the switch's current selected state.
    class AlarmBoxSwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            DevicePushActivity.this.toggleAlarmBoxPush(!v.isSelected(), ((Integer) v.getTag()).intValue(), v);
        }
    }

    // The switch's tag is the encoded device id, set in getView for type 1 rows. Tapping asks for
    // the opposite of the current selected state.
    class PushSwitchClickListener implements View.OnClickListener {
        PushSwitchClickListener() {
        }

        @Override
        public void onClick(View v) {
            DevicePushActivity.this.toggleDevicePush(!v.isSelected(), ((Integer) v.getTag()).intValue(), v);
        }
    }

    // Rows are never added to the ArrayAdapter's own storage. The count and the rows come straight
    // from deviceItems.
    private class DeviceListAdapter extends ArrayAdapter<Object> {
        private LayoutInflater inflater;
        private int layoutResId;

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        private class ItemViewHolder {
            TextView descView;
            ImageView iconView;
            ImageView logoView;
            TextView promptView;
            TextView stateView;
            ImageView switchView;
            View lineView;
            View mainView;


            private ItemViewHolder() {
            }

        }

        public DeviceListAdapter(Context context, int resId) {
            super(context, resId);
            this.inflater = LayoutInflater.from(context);
            this.layoutResId = resId;
        }

        /**
         * Returns 0 while deviceItems is null, which is before the first loadDeviceList.
         */
        @Override
        public int getCount() {
            return DevicePushActivity.this.deviceItems == null ? 0 : DevicePushActivity.this.deviceItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            View v;
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                v = this.inflater.inflate(this.layoutResId, null);
                viewHolder.logoView = (ImageView) v.findViewById(R.id.device_push_logo);
                viewHolder.descView = (TextView) v.findViewById(R.id.device_push_desc);
                viewHolder.descView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                viewHolder.promptView = (TextView) v.findViewById(R.id.device_push_prompt);
                viewHolder.stateView = (TextView) v.findViewById(R.id.device_push_state);
                viewHolder.iconView = (ImageView) v.findViewById(R.id.device_push_icon);
                viewHolder.switchView = (ImageView) v.findViewById(R.id.device_push_switch);
                viewHolder.lineView = v.findViewById(R.id.line);
                viewHolder.mainView = v.findViewById(R.id.main);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ItemViewHolder) v.getTag();
            }
            // Recycled views keep the state of whatever row they last showed, so visibility is
            // reset here before any branch.
            viewHolder.switchView.setVisibility(View.GONE);
            viewHolder.promptView.setVisibility(View.GONE);
            viewHolder.stateView.setVisibility(View.VISIBLE);
            PushListItem item = DevicePushActivity.this.deviceItems.get(position);
            int deviceId = item.getId();

            if (deviceId == -1) {
                viewHolder.stateView.setVisibility(View.INVISIBLE);
                viewHolder.logoView.setVisibility(View.GONE);
                // The hint holds the row id even on headers. The click handler parses it and
                // ignores negative ids.
                viewHolder.descView.setHint(String.valueOf(deviceId));
                viewHolder.descView.setText(R.string.cloud_device);
                viewHolder.descView.setTextSize(14);
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.descView.setTextColor(DevicePushActivity.this.getResources().getColor(R.color.common_seclist_text24_lightgray));
                viewHolder.mainView.setBackgroundResource(R.color.colour_all_background_n);
                viewHolder.lineView.setVisibility(View.GONE);
                return v;
            }
            if (deviceId == -2) {
                viewHolder.stateView.setVisibility(View.INVISIBLE);
                viewHolder.logoView.setVisibility(View.GONE);
                viewHolder.descView.setHint(String.valueOf(deviceId));
                viewHolder.descView.setText(R.string.local_device);
                viewHolder.descView.setTextSize(14);
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.descView.setTextColor(DevicePushActivity.this.getResources().getColor(R.color.common_seclist_text24_lightgray));
                viewHolder.mainView.setBackgroundResource(R.color.colour_all_background_n);
                viewHolder.lineView.setVisibility(View.GONE);
                return v;
            }

            // Undoes the header look in case this view last showed a header row.
            viewHolder.lineView.setVisibility(View.VISIBLE);
            viewHolder.logoView.setVisibility(View.VISIBLE);
            viewHolder.mainView.setBackgroundResource(R.drawable.cameralist_list_bg_selector);

            String deviceName = item.getName();
            viewHolder.descView.setHint(String.valueOf(deviceId));
            viewHolder.descView.setTextSize(18);
            viewHolder.descView.setTextColor(DevicePushActivity.this.getResources().getColor(R.color.qsee_common_text_color));
            viewHolder.descView.setText(deviceName);
            // Type 0 rows show an arrow and no switch; tapping the row opens the config screen.
            // Rows with push closed show the push_closed text, and open ones hide the state text.
            if (item.getType() == 0) {
                viewHolder.logoView.setImageResource(R.drawable.common_list_livepreview_n);
                viewHolder.iconView.setImageResource(R.drawable.devicemanager_arrow_select);
                viewHolder.iconView.setVisibility(View.VISIBLE);
                if (item.isPushOpen()) {
                    viewHolder.stateView.setVisibility(View.INVISIBLE);
                    if (item.isShowPrompt()) {
                        viewHolder.promptView.setText(item.getPrompt());
                    } else {
                        viewHolder.promptView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.stateView.setText(R.string.push_closed);
                }
            } else if (item.getType() == 1) {
                viewHolder.logoView.setImageResource(R.drawable.common_list_vto_n);
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.stateView.setVisibility(View.INVISIBLE);
                viewHolder.switchView.setVisibility(View.VISIBLE);
                viewHolder.switchView.setTag(Integer.valueOf(item.getId()));
                viewHolder.switchView.setOnClickListener(new PushSwitchClickListener());
                DeviceInfo deviceInfo = item.getDevice();
                boolean isOpen;
                if (deviceInfo instanceof PushDeviceInfo) {
                    PushDeviceInfo info = (PushDeviceInfo) deviceInfo;
                    isOpen = info.getMode() == 1;
                } else {
                    isOpen = deviceInfo.isLive();
                }

                if (isOpen) {
                    viewHolder.switchView.setSelected(true);
                } else {
                    viewHolder.switchView.setSelected(false);
                }
            } else if (item.getType() == 2) {
                viewHolder.logoView.setImageResource(R.drawable.common_list_alrambox_n);
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.stateView.setVisibility(View.INVISIBLE);
                viewHolder.switchView.setVisibility(View.VISIBLE);
                viewHolder.switchView.setOnClickListener(new AlarmBoxSwitchClickListener());
                viewHolder.switchView.setTag(Integer.valueOf(position));
                DeviceInfo info1 = item.getDevice();
                if (info1 instanceof ChannelGroup) {
                    ChannelGroup channelGroup = (ChannelGroup) info1;
                    boolean isOpen = channelGroup.isLive();
                    if (isOpen) {
                        viewHolder.switchView.setSelected(true);
                    } else {
                        viewHolder.switchView.setSelected(false);
                    }
                }
            } else if (item.getType() == 3) {
                viewHolder.logoView.setImageResource(R.drawable.common_list_alrambox_n);
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.stateView.setVisibility(View.INVISIBLE);
                viewHolder.switchView.setVisibility(View.VISIBLE);
                viewHolder.switchView.setOnClickListener(new AlarmBoxSwitchClickListener());
                viewHolder.switchView.setTag(Integer.valueOf(position));
                DeviceInfo info1 = item.getDevice();
                if (info1 instanceof ChannelGroup) {
                    ChannelGroup channelGroup = (ChannelGroup) info1;
                    boolean isOpen = channelGroup.isLive();
                    if (isOpen) {
                        viewHolder.switchView.setSelected(true);
                    } else {
                        viewHolder.switchView.setSelected(false);
                    }
                }
            }

            return v;
        }
    }

    // Sets up the back button and a hidden right-hand button. It also creates the adapter, binds
    // it to the list and installs the row-tap handler.
    private void initTitleBar(View parent) {
        ImageView leftImage = (ImageView) parent.findViewById(R.id.title_left_image);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicePushActivity.this.finish();
                DevicePushActivity.this.overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
        repushButton = (ImageView) parent.findViewById(R.id.title_right_image);
        repushButton.setBackgroundResource(R.drawable.title_btn_repush);
        repushButton.setVisibility(View.INVISIBLE);
        ((TextView) parent.findViewById(R.id.title_center)).setText(R.string.alarmbox_alarm_check);
        parent.findViewById(R.id.title_rightex_image2).setVisibility(View.GONE);

        this.deviceAdapter = new DeviceListAdapter(this, R.layout.device_push_item);
        PullToRefreshListView devicelistView = (PullToRefreshListView) parent.findViewById(R.id.device_listview);
        devicelistView.setAdapter(this.deviceAdapter);
        devicelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
                // the hint of the description view holds the item id
                final int deviceId = Integer.parseInt(((TextView) view.findViewById(R.id.device_push_desc)).getHint().toString());
                // Header rows (-1, -2) do nothing when tapped.
                if (deviceId < 0) {
                    return;
                }
                // Platform-2 cloud devices open the cloud config screen directly, without logging
                // in. Other cloud rows log in first, as local rows do.
                if (deviceId >= 1000000) {
                    DeviceEntity entity = DeviceDao.getInstance(DevicePushActivity.this, AppSession.getUserInfo().getUsername(3)).getDeviceById(deviceId - 1000000);
                    if (entity.getDevPlatform() == 2) {
                        DevicePushActivity.this.openPushConfig(0, 0, deviceId);
                    } else if (DevicePushActivity.this.deviceItems.get(position - 1).getType() == 0) {
                        // The dialog cannot be cancelled. The worker closes it through handler
                        // once login and query are done.
                        DevicePushActivity.this.connectingDialog = ProgressDialog.show(DevicePushActivity.this, DevicePushActivity.this.getString(R.string.common_msg_wait), DevicePushActivity.this.getString(R.string.common_msg_connecting));
                        DevicePushActivity.this.connectingDialog.setCancelable(false);
                        new Thread() {
                            @Override
                            public void run() {
                                // With useLoading false, a failed login shows a toast and closes
                                // the dialog itself. The handle check then skips the config
                                // screen.
                                long handle = DevicePushActivity.this.loginDevice(deviceId, false);
                                if (handle != 0) {
                                    Integer state = new Integer(0);
                                    // Query type 1 on the logged-in device. If it returns false
                                    // the alarm input count is 0; otherwise the filled-in state
                                    // value is passed on as alarmInCount.
                                    Integer alarmInCount = !INetSDK.QueryIOControlState(handle, 1, null, state, 5000) ? Integer.valueOf(0) : state;
                                    DevicePushActivity.this.openPushConfig(handle, alarmInCount.intValue(), deviceId);
                                }
                                // The session is released by the device id string whether or not
                                // the login worked.
                                LoginManager.instance().release(String.valueOf(deviceId));
                                DevicePushActivity.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DevicePushActivity.this.dismissConnectingDialog();
                                    }
                                });
                            }
                        }.start();
                    }
                } else if (DevicePushActivity.this.deviceItems.get(position - 1).getType() == 0) {
                    DevicePushActivity.this.connectingDialog = ProgressDialog.show(DevicePushActivity.this, DevicePushActivity.this.getString(R.string.common_msg_wait), DevicePushActivity.this.getString(R.string.common_msg_connecting));
                    DevicePushActivity.this.connectingDialog.setCancelable(false);
                    new Thread() {
                        @Override
                        public void run() {
                            long handle = DevicePushActivity.this.loginDevice(deviceId, false);
                            if (handle != 0) {
                                Integer state = new Integer(0);
                                Integer alarmInCount = !INetSDK.QueryIOControlState(handle, 1, null, state, 5000) ? Integer.valueOf(0) : state;
                                DevicePushActivity.this.openPushConfig(handle, alarmInCount.intValue(), deviceId);
                            }
                            LoginManager.instance().release(String.valueOf(deviceId));
                            DevicePushActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DevicePushActivity.this.dismissConnectingDialog();
                                }
                            });
                        }
                    }.start();
                }
            }
        });
        // Pull-to-refresh is turned off and the search bar is hidden.
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.devicemanager_refresh_layout);
        refreshLayout.setEnabled(false);
        findViewById(R.id.alarm_device_search_layout).setVisibility(View.GONE);
    }

    // Opens the cloud or local config screen for an encoded id, passing type as alarmInCount. For
    // cloud rows the offset is added back, so the deviceId extra matches the row id. Request code
    // 0 returns to onActivityResult, which rebuilds the list when deviceId comes back. handle is
    // not used.
    private void openPushConfig(long handle, int type, int deviceID) {
        if (deviceID >= 1000000) {
            DeviceEntity entity = DeviceDao.getInstance(this, AppSession.getUserInfo().getUsername(3)).getDeviceById(deviceID - 1000000);
            Intent intent_local = new Intent();
            intent_local.putExtra("isDirectVTO", false);
            intent_local.putExtra("name", entity.getDeviceName());
            intent_local.putExtra("deviceId", entity.getId() + 1000000);
            intent_local.putExtra("uid", this.accountUid);
            intent_local.putExtra("alarmInCount", type);
            intent_local.setClass(this, PushCloudConfigActivity.class);
            startActivityForResult(intent_local, 0);
        } else {
            final DeviceInfo device = DeviceDao2.getInstance().getDeviceById(deviceID);
            Intent intent = new Intent();
            // Cloud devices always send isDirectVTO false. Local devices compute it with
            // isDirectVto.
            intent.putExtra("isDirectVTO", this.isDirectVto(device.getId()));
            intent.putExtra("name", device.getDeviceName());
            intent.putExtra("deviceId", device.getId());
            intent.putExtra("uid", this.accountUid);
            intent.putExtra("alarmInCount", type);
            intent.setClass(this, PushConfigActivity.class);
            startActivityForResult(intent, 0);
        }
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    // position is the index into deviceItems, read on the worker thread, and the row's device is
    // cast to ChannelGroup. On a failed login a toast is shown and progress closed. Otherwise
    // pushAlarmBox or cancelAlarmBoxPush does the work and releases the session.
    private void toggleAlarmBoxPush(final boolean onoff, final int position, View v) {
        showProgress(R.string.common_msg_connecting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ChannelGroup group = (ChannelGroup) DevicePushActivity.this.deviceItems.get(position).getDevice();
                LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(group);
                long handle = loginHandle.handle;
                if (handle == 0) {
                    DevicePushActivity.this.showToast(ErrorMessageUtils.getErrorMessage(loginHandle.errorCode, DevicePushActivity.this.getBaseContext()));
                    DevicePushActivity.this.dismissProgress();
                    return;
                }
                boolean ret = onoff ? DevicePushActivity.this.pushAlarmBox(group, handle) : DevicePushActivity.this.cancelAlarmBoxPush(group, handle);
                DevicePushActivity.this.dismissProgress();
                // The list is rebuilt only on success. After a failure the switch is redrawn from
                // data that was not reloaded.
                if (ret) {
                    DevicePushActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DevicePushActivity.this.loadDeviceList();
                            DevicePushActivity.this.deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Closes a dialog that is still showing so it does not outlive the activity's window.
        dismissConnectingDialog();
        super.onDestroy();
    }

    @Override
    public void onSendPushIdResult(int result) {
        LogHelper.i("info", "onSendPushIdResult=" + result, null);
        // 1 means the id was accepted. CloudState remembers this, so later toggles go straight to
        // setMotionDetect.
        if (result == 1) {
            CloudState.setPushIdSent(true);
            setMotionDetect();
            return;
        }
        dismissProgress();
        onSpeedChanged(R.string.push_push_failed);
    }

    @Override
    public void setChannelAbilityStatusResult(int result, String body, final HashMap<Integer, HashMap<String, Boolean>> map) {
        LogHelper.i("info", "setChannelAbilityStatusResult=" + result, null);
        dismissProgress();
        if (result == 20000) {
            onSpeedChanged(R.string.push_push_success);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean hasEnabled = false;

                    for (Map.Entry<Integer, HashMap<String, Boolean>> ch : map.entrySet()) {
                        // Each channel gets a fresh list, so a channel whose abilities are all
                        // false is saved with an empty list.
                        List channels = new ArrayList();
                        for (Map.Entry<String, Boolean> ability : ch.getValue().entrySet()) {
                            if (ability.getValue().booleanValue()) {
                                channels.add(ability.getKey());
                                hasEnabled = true;
                            }
                        }
                        ChannelDao.getInstance(DevicePushActivity.this.getBaseContext(), AppSession.getUserInfo().getUsername(3)).updateChannelAlarm(DevicePushActivity.this.selectedDevice.getSN(), ch.getKey(), channels);
                    }
                    if (hasEnabled) {
                        DevicePushActivity.this.selectedDevice.setAlarmSunscription("1");
                    } else {
                        DevicePushActivity.this.selectedDevice.setAlarmSunscription("0");
                    }
                    // Uses selectedDevice as it is when the worker runs, and saves the new
                    // subscription so loadDeviceList shows the switch as open or closed.
                    DeviceDao.getInstance(DevicePushActivity.this.getBaseContext(), AppSession.getUserInfo().getUsername(3)).updateDevice(DevicePushActivity.this.selectedDevice);
                    DevicePushActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DevicePushActivity.this.loadDeviceList();
                            DevicePushActivity.this.deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
            return;
        }
        onSpeedChanged(R.string.push_push_failed);
    }
}
