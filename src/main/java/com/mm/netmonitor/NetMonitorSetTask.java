/*
 * Writes a caller-supplied network monitor abort config to one channel, using the login handle
 * passed to doTask, then reports the code to a SetCallback. The config reaches
 * ConfigHelper.setNewDevConfig inside a PacketParam. Unlike the query side, no separate login is
 * made here.
 */
package com.mm.netmonitor;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class NetMonitorSetTask extends AsyncLoginTask {
    public interface SetCallback {
        public void onSet(int result);
    }

    private CFG_NET_MONITOR_ABORT_INFO abortInfo;
    private SetCallback callback;
    private int channel;

    public NetMonitorSetTask(DeviceInfo deviceInfo, int channel, CFG_NET_MONITOR_ABORT_INFO info, SetCallback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.callback = callback;
        this.abortInfo = info;
    }

    protected void notifyResult(Integer result) {
        if (null != callback) {
            callback.onSet(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle device, String... paras) {
        PacketParam param = new PacketParam();
        param.command = "NetMonitorAbort";
        param.channel = channel;
        param.config = abortInfo;

        SetConfigResult sr = new SetConfigResult();

        boolean ret = ConfigHelper.getInstance().setNewDevConfig(device.handle, param, sr);
        // A failed write returns the error stored in sr; otherwise 0.
        if (!ret) {
            return sr.error;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Object o) {
        // notifyResult unboxes into onSet's int parameter, so a null result would throw
        // NullPointerException.
        notifyResult((Integer) o);
    }

}
