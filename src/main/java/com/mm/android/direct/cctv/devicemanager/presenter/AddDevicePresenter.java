/*
 * Runs the checks that add a device to the cloud account, as a chain of asynchronous tasks whose
 * listener callbacks each start the next step. createDeviceEntity must come first, since later
 * steps read the deviceEntity it stores; startCloudCheck then runs the cloud device check
 * alongside a direct online check on its own thread. The cloud result goes through registration,
 * platform and binding checks, then an online check, a P2P login and the bind call. A failing step
 * reports a numbered cloud error or a login error to the AddDeviceView and ends the chain, except
 * the platform check, which ends in submit, as does a positive direct online check.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;

import com.cloud.buss.adddevice.AddDeviceInfo;
import com.cloud.buss.adddevice.CheckDeviceIsOnlineTask;
import com.cloud.buss.adddevice.CheckDeviceP2PLoginResultTask;
import com.cloud.buss.adddevice.CheckDeviceTask;
import com.cloud.buss.adddevice.SetDeviceTimeZoneTask;
import com.cloud.buss.commonmodule.DeviceLoginParams;
import com.cloud.buss.commonmodule.ExtP2PInfo;
import com.cloud.buss.commonmodule.LoginSAASModule;
import com.cloud.buss.task.BindDeviceTask;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.android.direct.cctv.devicemanager.view.AddDeviceView;
import com.mm.android.provider.ProviderManager;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.common.util.ByteUtils;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

public class AddDevicePresenter implements CheckDeviceIsOnlineTask.OnCheckDeviceIsOnlineListener,
        CheckDeviceP2PLoginResultTask.OnCheckDeviceP2PLoginListener,
        CheckDeviceTask.OnCheckDeviceResultListener,
        SetDeviceTimeZoneTask.OnSetDeviceTimeZoneListener,
        BindDeviceTask.OnBindDeviceResultListener{

    private Context context;
    private AddDeviceView view;
    /**
     * Set by OnlineCheckRunnable on its own thread and read in onCheckDeviceResult; it is false
     * until that thread has finished its lookup.
     */
    private boolean online;
    /**
     * Built by createDeviceEntity and read by the login, P2P result, bind and time-zone steps, so
     * createDeviceEntity must be called before the chain reaches loginP2PDevice.
     */
    private DeviceEntity deviceEntity;

    public AddDevicePresenter(AddDeviceView view, Context context) {
        this.view = view;
        this.context = context;
    }

    private boolean checkRegistered(AddDeviceInfo info) {
        // "true" must match exactly, in lower case; any other value, or null, reports error 700
        // with the info.
        if (!"true".equals(info.getDevExist())) {
            view.onCloudError(700, info);
            LogHelper.i("blue", "checkRegister failed", null);
            return false;
        }
        LogHelper.i("blue", "checkRegister pass", null);
        return true;
    }

    private boolean checkPlatform(AddDeviceInfo info) {
        int devPlatForm = info.getPlatForm();
        // Platform 1 always ends in submit. Platform 2 passes only if mClass
        // contains IPC, NVR or SD. Any other platform passes.
        if (devPlatForm == 1) {
            LogHelper.d("blue", "device platform = 1", null);
        } else if (devPlatForm == 2){
            String deviceType = info.getmClass();
            // Example: on platform 2, an mClass of "XX-SD" passes through the SD check, while
            // "DVR" matches none of the three and falls through to submit.
            if (!deviceType.contains("IPC") && !deviceType.contains("NVR")) {
                if (deviceType.contains("SD")) {
                    return true;
                }
                LogHelper.d("blue", "mClass not contain, current =" + deviceType, null);
            } else {
                return true;
            }
        } else {
            return true;
        }
        view.submit();
        return false;
    }

    private boolean checkBinding(AddDeviceInfo info) {
        List<String> users = info.getUsers();
        // No bound users means the device is free; only the first user in the list is checked.
        if (users == null || users.size() == 0) {
            LogHelper.i("blue", "checkBind pass", null);
            return true;
        }
        String devBindUser = users.get(0);
        String loginAccount = ProviderManager.getAccountProvider().getUsername(3);
        // 701 means the device is already bound to the logged-in account; any other user gives 702
        // with a message naming that user.
        if (devBindUser.equals(loginAccount)) {
            view.onCloudError(701,info);
        } else {
            String deviceName = context.getResources().getString(R.string.cloud_add_device_bind_by_others);
            try {
                devBindUser = String.format(deviceName, ByteUtils.toDisplayText(devBindUser));
                view.onCloudError(702,devBindUser);
            } catch (Exception e) {
                devBindUser = context.getResources().getString(R.string.cloud_add_device_bind_repeat);
                view.onCloudError(703,devBindUser);
            }
        }
        LogHelper.i("blue", "checkBind failed", null);
        return false;
    }

    private void checkOnline(AddDeviceInfo info) {
        CheckDeviceIsOnlineTask task = new CheckDeviceIsOnlineTask(info, this);
        task.execute();
    }

    private void loginP2PDevice(AddDeviceInfo info) {
        //登录设备
        List<DeviceLoginParams> paramslist = new ArrayList<>();
        DeviceLoginParams params = new DeviceLoginParams(deviceEntity.getSN(),0,37777,deviceEntity.getUserName(),deviceEntity.getPassWord());
        ExtP2PInfo extP2PInfo = new ExtP2PInfo();
        // Falls back to 554 when no RTSP port is set: a stored port of 0 gives 554, while 8554 is
        // kept.
        int enterport = deviceEntity.getRtspPort() > 0 ? deviceEntity.getRtspPort() : 554;
        extP2PInfo.setDstPort(enterport);
        List<ExtP2PInfo> p2PInfos = new ArrayList<>();
        p2PInfos.add(extP2PInfo);
        params.setExtP2PInfo(p2PInfos);
        paramslist.add(params);
        // The device is registered for P2P and its port requested before the result task starts,
        // which then reports to onCheckDeviceP2PLoginResult.
        LoginSAASModule.instance().addP2PDevices(paramslist);
        LoginSAASModule.instance().fetchDevicePort(paramslist);
        CheckDeviceP2PLoginResultTask checkDeviceP2PLoginResultTask = new CheckDeviceP2PLoginResultTask(deviceEntity,
                ProviderManager.getAppProvider().getEncryptKey(), this, info, context,
                ProviderManager.getAccountProvider().getUsername(3));
        checkDeviceP2PLoginResultTask.execute();
    }

    public DeviceEntity createDeviceEntity(String sn, String username, String pwd,
                                           String devName, int previewType, int playbackType) {
        deviceEntity = new DeviceEntity();
        deviceEntity.setBelongModule(0);
        // Only the AES-256 encrypted password is set on the entity, using the app's encrypt key,
        // the same key later given to the P2P and bind tasks.
        String devPWD = Easy4IpComponentApi.instance().AesEncrypt256(ProviderManager.getAppProvider().getEncryptKey(), pwd);
        deviceEntity.setSN(sn);
        deviceEntity.setDeviceName(devName);
        deviceEntity.setUserName(username);
        deviceEntity.setPassWord(devPWD);
        // Shifts the picked options: previewType 0 becomes 2 and playbackType 0 becomes 1; the
        // port 37777 matches the one used for the P2P login.
        deviceEntity.setPreviewType(previewType + 2);
        deviceEntity.setPlaybackType(playbackType + 1);
        deviceEntity.setPort("37777");
        deviceEntity.setAlarmSunscription("0");
        return deviceEntity;
    }

    public void startCloudCheck(String sn) {
        CheckDeviceTask checkDeviceTask = new CheckDeviceTask(this);
        // The cloud check gets two empty strings and the serial number, and the
        // OnlineCheckRunnable is given the same task so it can tell it when the direct check is
        // done.
        checkDeviceTask.execute("", "", sn);
        Runnable runnable = new OnlineCheckRunnable(sn, checkDeviceTask);
        new Thread(runnable).start();
    }


    @Override
    public void onBindDeviceResult(int isSuccess) {
        // Only 20000 counts as success; any other value is reported to the view as a cloud error.
        // Both branches end in onCloudDeviceAdded, because onSetDeviceTimeZoneResult ignores its
        // argument.
        if (isSuccess == 20000) {
            LogHelper.i("blue", "checkBindResult pass", null);
            // A platform of 1 or more goes through onSetDeviceTimeZoneResult with -1 without
            // running a time-zone task; 0 or below reports the device at once.
            if (deviceEntity.getDevPlatform() >= 1) {
                onSetDeviceTimeZoneResult(-1);
            } else {
                view.onCloudDeviceAdded(deviceEntity.getSN());
            }
        } else {
            view.onCloudError(705, isSuccess);
        }
    }

    @Override
    public void onCheckDeviceIsOnlineResult(int isSuccess, AddDeviceInfo info) {
        // 0 means online. A platform-0 device goes on to login even when the check fails; any
        // other platform stops with 704.
        if (isSuccess == 0) {
            LogHelper.i("blue", "checkIsOnline pass", null);
        } else {
            if (info.getPlatForm() == 0) {
                LogHelper.i("blue", "PlatForm 0, continue add", null);
            } else {
                view.onCloudError(704, isSuccess);
                LogHelper.i("blue", "checkIsOnline failed", null);
                return;
            }
        }
        loginP2PDevice(info);
    }

    @Override
    public void onCheckDeviceP2PLoginResult(int isSuccess, int errorCode,int chlCount, AddDeviceInfo info) {
        if (isSuccess == 20000) {
            LogHelper.i("blue", "checkP2PLoginResult pass", null);
            String devCodeMatch = info.getDevCodeMatch().toLowerCase();
            // Binding goes ahead only when devCodeMatch is "no", in any letter case. Any other
            // value ends the chain with 706, the device can't be added to the cloud.
            if ("no".equals(devCodeMatch)) {
                // The channel count from the login result is stored before binding, so the bound
                // entity carries it.
                deviceEntity.setChannelCount(chlCount);
                BindDeviceTask bindDeviceTask = new BindDeviceTask(new double[2], this, "", deviceEntity,
                        ProviderManager.getAppProvider().getEncryptKey(),
                        ProviderManager.getAccountProvider().getUsername(3), context);
                bindDeviceTask.execute();
            } else {
                view.onCloudError(706, info);
            }
        } else {
            LogHelper.i("blue", "checkP2PLoginResult failed", null);
            view.onLoginError(isSuccess, errorCode);
        }
    }

    @Override
    public void onCheckDeviceResult(int isSuccess, AddDeviceInfo info) {
        // A positive direct online check takes priority over the cloud result and ends in
        // submit.
        if (online) {
            view.submit();
            return;
        }
        // The checks run in this order and each reports its own outcome before returning false, so
        // only a registered, allowed and unbound device reaches the online check.
        if (isSuccess == 20000) {
            if (!checkRegistered(info)) {
                return;
            }
            if (!checkPlatform(info)) {
                return;
            }
            if (!checkBinding(info)) {
                return;
            }
            checkOnline(info);
        } else {
            view.onCloudError(705, isSuccess);
        }
    }

    @Override
    public void onSetDeviceTimeZoneResult(int isSuccess) {
        view.onCloudDeviceAdded(deviceEntity.getSN());
    }

    /**
     * Checks on a worker thread whether the serial number is online on the two fixed server names,
     * stores the answer in online, then calls onCheckCloudOver on the cloud task.
     */
    public class OnlineCheckRunnable implements Runnable {

        private String serialNumber;
        private CheckDeviceTask task;

        public OnlineCheckRunnable(String serialNumber, CheckDeviceTask task) {
            this.serialNumber = serialNumber;
            this.task = task;
        }

        @Override
        public void run() {
            LogHelper.i("blue", "isAcmeDeviceOnline start", null);
            String regserver = "www.regserver.example";
            String server = "relay.server.example";
            online = DeviceLoginHelper.getInstance().isOnlineOnAnyServer(serialNumber,regserver,server);
            LogHelper.i("blue", "isAcmeDeviceOnline overresult: " + online, null);
            // online is assigned before the task is told the check is over, so the value is in
            // place for whatever that call triggers.
            task.onCheckCloudOver();
        }

    }
}
