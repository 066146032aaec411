/*
 * Runs the steps for adding a door device to the cloud account as a chain of asynchronous tasks,
 * where each task reports to a listener method here that starts the next step. checkDevice starts
 * a device check and, on its own thread, a cross-server online probe whose result is kept in the
 * shared deviceOnline field. onCheckDeviceResult then either hands off with submit or runs the
 * platform, registration and binding checks, followed by the online check, the P2P login and the
 * bind. buildDeviceEntity must have run before the chain reaches the P2P login, because that step
 * and every later one read the deviceEntity it stores. A failure stops the chain with one numbered
 * cloud error or a login error sent to the AddDeviceView.
 */
package com.mm.android.direct.door.devicemanager.adddevice;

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
import com.mm.android.session.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.view.AddDeviceView;
import com.mm.android.direct.commonmodule.utility.PreferenceHelper;
import com.mm.android.direct.qseeplus.R;
import com.mm.common.util.ByteUtils;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.List;

public class AddDoorDeviceFlow
        implements CheckDeviceIsOnlineTask.OnCheckDeviceIsOnlineListener,
        CheckDeviceP2PLoginResultTask.OnCheckDeviceP2PLoginListener,
        CheckDeviceTask.OnCheckDeviceResultListener,
        SetDeviceTimeZoneTask.OnSetDeviceTimeZoneListener,
        BindDeviceTask.OnBindDeviceResultListener{

    /** Checks in the background whether the device is reachable through the other cloud, then signals the check task. */
    public class CloudOnlineChecker implements Runnable {
        private String sn;
        private CheckDeviceTask checkTask;

        public CloudOnlineChecker(String sn, CheckDeviceTask task) {
            this.sn = sn;
            this.checkTask = task;
        }

        @Override
        public void run() {
            LogHelper.i("blue", "isVendorDeviceOnline start", (StackTraceElement)null);
            // Runs on the checker thread and writes the outer deviceOnline field, which
            // onCheckDeviceResult reads to choose between submit and the cloud checks.
            deviceOnline = DeviceLoginHelper.getInstance().isOnlineOnAnyServer(sn, "www.primary-relay.example", "node.secondary-relay.example");
            LogHelper.i("blue", "isVendorDeviceOnline overresult: " + deviceOnline, (StackTraceElement)null);
            // The task is signalled only after the field has been written.
            this.checkTask.onCheckCloudOver();
        }
    }
    private Context context;
    private DeviceEntity deviceEntity;
    /**
     * Written by each CloudOnlineChecker run and false until the first run finishes.
     */
    private boolean deviceOnline;
    private AddDeviceView callback;

    public AddDoorDeviceFlow(AddDeviceView callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    /**
     * Passes only when devExist is exactly the string "true". Any other value, including "TRUE" or
     * null, reports 700 with the device.
     */
    private boolean checkRegister(AddDeviceInfo device) {

        if(!"true".equals(device.getDevExist())) {
            callback.onCloudError(700, device);
            LogHelper.i("blue", "checkRegister failed", (StackTraceElement)null);
            return false;
        }
        LogHelper.i("blue", "checkRegister pass", (StackTraceElement)null);
        return true;
    }

    /**
     * Returns true only for platform 2 with an mClass containing "DB" and a first-selected country
     * other than US or CA. For example, platform 2 with mClass "XDB" and country "CA" gives 707.
     * Platform 2 with mClass "IPC", or any platform other than 2, calls submit instead. The
     * callback has already been notified on every false return.
     */
    private boolean checkPlatform(AddDeviceInfo device) {
        if(device.getPlatForm() == 1) {
            LogHelper.d("blue", "device platform = 1", (StackTraceElement)null);
            callback.submit();
            return false ;
        }else if(device.getPlatForm() ==2){
            if(device.getmClass().contains("DB")) {
                String country = PreferenceHelper.getFirstSelectCountry(context);
                if ("US".equals(country) || "CA".equals(country)) {
                    callback.onCloudError(707,
                            device);
                    return false;
                }
            }else{
                LogHelper.d("blue", "mClass not contain, current ="+device.getmClass(), (StackTraceElement)null);
                callback.submit();
                return false;
            }
        } else {
            callback.submit();
            return false;
        }
        return true;
    }

    /**
     * Builds and stores the entity that the later login and bind steps read. The password is
     * AES-256 encrypted with the cloud token. Preview and playback types are offsets of the given
     * values: auido 0 and video 1 give previewType 2 and playbackType 2.
     */
    public DeviceEntity buildDeviceEntity(String sn, String userName, String device_psw, String deviceName, int auido, int video) {
        deviceEntity = new DeviceEntity();
        deviceEntity.setBelongModule(0);
        String encryptPsw_new = Easy4IpComponentApi.instance().AesEncrypt256(AppSession.getCloudSession().getToken(), device_psw);
        deviceEntity.setSN(sn);
        deviceEntity.setDeviceName(deviceName);
        deviceEntity.setUserName(userName);
        deviceEntity.setPassWord(encryptPsw_new);
        deviceEntity.setPreviewType(auido + 2);
        deviceEntity.setPlaybackType(video + 1);
        deviceEntity.setPort("37777");
        deviceEntity.setAlarmSunscription("0");
        return deviceEntity;
    }

    /**
     * Starts two steps that run at the same time. One is the CheckDeviceTask, with empty first and
     * second arguments and the SN as the third. The other is a new thread for the online probe,
     * which is handed the same task so it can signal it.
     */
    public void checkDevice(String sn){
        LogHelper.i("blue", "door checkDevice start", (StackTraceElement)null);
        CheckDeviceTask task = new CheckDeviceTask(this);
        task.execute("", "", sn);
        CloudOnlineChecker checker = new CloudOnlineChecker(sn, task);
        new Thread(checker).start();
    }

    /**
     * Passes only when the device has no bound users. If the first user is the current account
     * (getUsername(3)), it reports 701. Otherwise it formats that user's display text into the
     * bound-by-others string for 702, and falls back to 703 with the repeat-bind string if
     * formatting throws.
     */
    private boolean checkBound(AddDeviceInfo device) {
        List<String> names = device.getUsers();
        if (names != null && names.size() != 0) {
            String userName = names.get(0);
            if (userName.equals(AppSession.getAccountManager().getUsername(3))) {
                callback.onCloudError(701,
                        device);
            } else {
                String notice = context
                        .getResources()
                        .getString(R.string.cloud_add_device_bind_by_others);
                try {
                    notice = String.format(notice, ByteUtils.toDisplayText(userName));
                    callback.onCloudError(702, notice);
                } catch (Exception e) {
                    notice = context.getResources().getString(
                            R.string.cloud_add_device_bind_repeat);
                    callback.onCloudError(703, notice);
                }
            }
            LogHelper.i("blue", "checkBind failed", (StackTraceElement)null);
            return false;
        }

        LogHelper.i("blue", "checkBind pass", (StackTraceElement)null);
        return true;
    }

    private void checkOnline(AddDeviceInfo device) {
        CheckDeviceIsOnlineTask checkIsOnlineTask = new CheckDeviceIsOnlineTask(
                device, this);
        checkIsOnlineTask.execute(new String[0]);
    }

    /**
     * Logs in over P2P with one parameter set built from deviceEntity, using the encrypted
     * password stored there. The RTSP destination port falls back to 554 when the entity's port is
     * 0 or less, so 0 gives 554 while 8554 is kept. The device is registered with addP2PDevices
     * before fetchDevicePort is called. The result task then reports to
     * onCheckDeviceP2PLoginResult.
     */
    private void checkP2PLogin(AddDeviceInfo device) {
        List<DeviceLoginParams> paramsList = new ArrayList();
        DeviceLoginParams params = new DeviceLoginParams(this.deviceEntity.getSN(), 0, 37777, this.deviceEntity.getUserName(), this.deviceEntity.getPassWord());
        ExtP2PInfo info = new ExtP2PInfo();
        info.setDstPort(this.deviceEntity.getRtspPort() > 0?this.deviceEntity.getRtspPort():554);
        List<ExtP2PInfo> infos = new ArrayList();
        infos.add(info);
        params.setExtP2PInfo(infos);
        paramsList.add(params);
        LoginSAASModule.instance().addP2PDevices(paramsList);
        LoginSAASModule.instance().fetchDevicePort(paramsList);
        CheckDeviceP2PLoginResultTask task = new CheckDeviceP2PLoginResultTask(this.deviceEntity, AppSession.getCloudSession().getToken(), this, device, this.context, AppSession.getAccountManager().getUsername(3));
        task.execute(new String[0]);
    }

    /**
     * Only 20000 continues, and any other result is reported as a cloud error. For devPlatform 1 or
     * more, no time zone task is run; the finishing step is called directly with -1, which it
     * ignores.
     */
    @Override
    public void onBindDeviceResult(int result) {
        if (result == 20000) {
            LogHelper.i("blue", "checkBindResult pass", (StackTraceElement)null);
            if(deviceEntity.getDevPlatform() >= 1){
                onSetDeviceTimeZoneResult(-1);
            }else if(deviceEntity.getDeviceType() == 6){
                callback.onAddFinished();
            }else {
                callback.onCloudDeviceAdded(deviceEntity.getSN());
            }
        } else {
            callback.onCloudError(705, Integer.valueOf(result));
        }
    }

    @Override
    public void onCheckDeviceIsOnlineResult(int error, AddDeviceInfo device) {
        // A nonzero error ends the flow with 704 unless the device platform is 0, in which case
        // the login runs anyway. Error 0 always continues to the login.
        if (error != 0){
            if(device.getPlatForm() == 0) {
                LogHelper.i("blue", "PlatForm 0, continue add", (StackTraceElement)null);
            }else {
                callback.onCloudError(704, Integer.valueOf(error));
                LogHelper.i("blue", "checkIsOnline failed", (StackTraceElement)null);
                return;
            }
        } else {
            LogHelper.i("blue", "checkIsOnline pass", (StackTraceElement)null);
        }
        checkP2PLogin(device);
    }

    /**
     * After a successful login, binding happens only when devCodeMatch is "no" (any case);
     * otherwise the flow ends with 706, the device can't be added to the cloud. The channel count from the login is stored before
     * binding.
     */
    @Override
    public void onCheckDeviceP2PLoginResult(int loginResult, int errorCode, int channelCount, AddDeviceInfo device) {
        if(loginResult == 20000) {
            LogHelper.i("blue", "checkP2PLoginResult pass", (StackTraceElement)null);
            if ("no".equals(device.getDevCodeMatch().toLowerCase())) {
                deviceEntity.setChannelCount(channelCount);
                // The bind task gets the same deviceEntity together with the cloud token and the
                // current account name, and its result arrives in onBindDeviceResult.
                BindDeviceTask task = new BindDeviceTask(new double[2], this, "", deviceEntity, AppSession.getCloudSession().getToken(), AppSession.getAccountManager().getUsername(3), context);
                task.execute(new String[0]);
            }else{
                callback.onCloudError(706, device);
            }
        }else{
            LogHelper.i("blue", "checkP2PLoginResult failed", (StackTraceElement)null);
            // Failed logins go to onLoginError with both the result and the error code, not to
            // onCloudError.
            this.callback.onLoginError(loginResult,errorCode);
        }
    }

    @Override
    public void onCheckDeviceResult(int error, AddDeviceInfo device) {

        // A positive result from the cross-server probe overrides the task's own result: the flow
        // hands off to submit and no cloud check runs.
        if(deviceOnline){
            callback.submit();
            return;
        }

        // The checks run in a fixed order, and each one reports its own error before returning
        // false. So only the first failing check is reported, and only a device that passes all
        // three reaches the online check.
        if (error == 20000) {
            if(!checkPlatform(device)){
                return;
            }
            if (!checkRegister(device)) {
                return;
            }
            if (!checkBound(device)) {
                return;
            }
            checkOnline(device);
        } else {
            // Any device-check result other than 20000 reports 705 with the raw code, the same
            // code onBindDeviceResult uses for a bind failure.
            callback.onCloudError(705,
                    Integer.valueOf(error));
        }
    }

    /**
     * The error value is ignored. Type 6 devices finish with onAddFinished, all others with
     * onCloudDeviceAdded.
     */
    @Override
    public void onSetDeviceTimeZoneResult(int error) {
        if(deviceEntity.getDeviceType() == 6){
            callback.onAddFinished();
        }else {
            callback.onCloudDeviceAdded(deviceEntity.getSN());
        }
    }
}
