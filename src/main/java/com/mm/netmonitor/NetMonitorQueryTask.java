/*
 * Collects I/O control states 1 and 2 and the network monitor abort config for one channel. It
 * reports them, with the result code and login handle, to a QueryCallback. doTask runs the three
 * reads in order and stops at the first failure. Only the config read goes through
 * NetMonitorAbortCommand, which performs its own login.
 */
package com.mm.netmonitor;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

@SuppressLint("UseValueOf")
public class NetMonitorQueryTask extends AsyncLoginTask {
    public interface QueryCallback {
        public void onQueried(int result, LoginHandle handle, Integer io1, Integer io2, CFG_NET_MONITOR_ABORT_INFO info);
    }

    private CFG_NET_MONITOR_ABORT_INFO abortInfo;
    private QueryCallback callback;
    private int channel;
    private LoginHandle handle;

    private Integer ioState1;
    private Integer ioState2;

    public NetMonitorQueryTask(DeviceInfo deviceInfo, int channel, QueryCallback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.callback = callback;
        abortInfo = new CFG_NET_MONITOR_ABORT_INFO();
        // new Integer gives each state its own object instead of the shared cached instance that
        // Integer.valueOf(0) returns. The SuppressLint annotation silences the lint warning about
        // this.
        ioState1 = new Integer(0);
        ioState2 = new Integer(0);
    }

    protected void notifyResult(Integer result) {
        if (null != callback) {
            callback.onQueried(result, handle, ioState1, ioState2, abortInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle device, String... paras) {
        int result = 0;
        this.handle = device;

        if (!INetSDK.QueryIOControlState(device.handle, 1, null, ioState1, 5000)) {
            // The last error is returned unmasked, and neither the second query nor the config
            // read runs.
            return INetSDK.GetLastError();
        }

        if (!INetSDK.QueryIOControlState(device.handle, 2, null, ioState2, 5000)) {
            return INetSDK.GetLastError();
        }

        // Reached only after both I/O queries succeed; gives 0 or the command's error.
        result = NetMonitorAbortCommand.getInstance().queryMonitorAbort(abortInfo, this.mLoginDevice, this.channel);
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }

}
