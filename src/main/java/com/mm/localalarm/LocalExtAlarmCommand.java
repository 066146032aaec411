/*
 * Synchronously reads the "LocalExtAlarm" configuration of one channel. It logs in to the device,
 * asks ConfigHelper to read into the caller's CFG_LOCAL_EXT_ALARME_INFO, releases the login, and
 * returns 0 or an error code. The private constructor and holder class make getInstance return one
 * shared instance, created on first use.
 */
package com.mm.localalarm;

import android.util.Log;

import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;

public class LocalExtAlarmCommand {
    private LocalExtAlarmCommand() {}
    private static class SingletonHolder {
        private static final LocalExtAlarmCommand instance = new LocalExtAlarmCommand();
    }

    public static LocalExtAlarmCommand getInstance() {
        return LocalExtAlarmCommand.SingletonHolder.instance;
    }

    public int queryAlarm(CFG_LOCAL_EXT_ALARME_INFO info, DeviceInfo deviceInfo, int channel) {
        // 登录读取数据
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
        // A zero handle means the login failed, so the login's error code is returned and nothing
        // is released.
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }

        // 参数设置
        CallInfoParams params = new CallInfoParams();
        params.command = "LocalExtAlarm";
        params.channel = channel;
        CallRequest request = new CallRequest();
        request.data = info;

        boolean ret = ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, params, request);
        Log.i("info", "ret=" + ret + "," + INetSDK.GetLastError());
        // Release comes before the result check, so the login is freed whether the read succeeded
        // or not.
        LoginManager.instance().release(String.valueOf(deviceInfo.getId()));

        // On failure the error recorded in the request is returned; success is 0.
        if (!ret) {
            return request.error;
        }
        return 0;
    }

}
