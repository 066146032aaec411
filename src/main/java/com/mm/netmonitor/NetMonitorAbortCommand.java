/*
 * Synchronously reads the "NetMonitorAbort" configuration for one channel into the caller's
 * CFG_NET_MONITOR_ABORT_INFO. It logs in first, releases the login afterwards, and returns 0 or an
 * error code. The holder class creates one shared instance on the first call to getInstance.
 */
package com.mm.netmonitor;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;

public class NetMonitorAbortCommand {

    private static class SingletonHolder {
        private static final NetMonitorAbortCommand instance = new NetMonitorAbortCommand();
    }
    public static NetMonitorAbortCommand getInstance() {
        return NetMonitorAbortCommand.SingletonHolder.instance;
    }

    private NetMonitorAbortCommand() {}

    public int queryMonitorAbort(CFG_NET_MONITOR_ABORT_INFO info, DeviceInfo deviceInfo, int channel) {
        // 登录读取数据
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(deviceInfo);
        // A zero handle means the login failed, so the login error is returned before any release.
        if (loginHandle.handle == 0) {
            return loginHandle.errorCode;
        }

        // 参数设置
        CallInfoParams params = new CallInfoParams();
        params.command = "NetMonitorAbort";
        params.channel = channel;
        CallRequest request = new CallRequest();
        request.data = info;

        boolean ret = ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, params, request);
        // Released before the outcome is checked, so the login is freed whether the read succeeds
        // or fails.
        LoginManager.instance().release(String.valueOf(deviceInfo.getId()));

        // Failure returns the request's error code; 0 means the config was read.
        if (!ret) {
            return request.error;
        }
        return 0;
    }

}
