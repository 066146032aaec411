/*
 * Starts network monitor abort queries and updates as separate tasks, each with this manager as
 * callback. Every result goes to the single MonitorListener set at the moment of delivery. A query
 * result carries two I/O states and the abort config; a set result carries only the code. Calling
 * setListener while a task runs changes who receives its result, and a null listener drops it.
 */
package com.mm.netmonitor;

import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;

public class NetMonitorManager implements NetMonitorQueryTask.QueryCallback, NetMonitorSetTask.SetCallback {
    public static interface MonitorListener {
        public void onQueried(int result, LoginHandle handle, Integer io1, Integer io2, CFG_NET_MONITOR_ABORT_INFO info);
        public void onSet(int result);
    }

    @Override
    public void onQueried(int result, LoginHandle handle, Integer io1, Integer io2, CFG_NET_MONITOR_ABORT_INFO info) {
        if (null != listener) {
            listener.onQueried(result, handle, io1, io2, info);
        }
    }

    @Override
    public void onSet(int result) {
        if (null != listener) {
            listener.onSet(result);
        }
    }

    private static class SingletonHolder {
        private static final NetMonitorManager instance = new NetMonitorManager();
    }
    public static NetMonitorManager getInstance() {
        return NetMonitorManager.SingletonHolder.instance;
    }

    /**
     * Holds one listener only; setting another replaces it.
     */
    private MonitorListener listener = null;

    private NetMonitorManager() {}

    public void setListener(MonitorListener listener) {
        this.listener = listener;
    }

    public void queryMonitorAbort(DeviceInfo deviceInfo, int channel) {
        NetMonitorQueryTask task = new NetMonitorQueryTask(deviceInfo, channel, this);
        task.execute();
    }

    /**
     * info is passed by reference and sent as it is.
     */
    public void setMonitorAbort(DeviceInfo deviceInfo, int channel, CFG_NET_MONITOR_ABORT_INFO info) {
        NetMonitorSetTask task = new NetMonitorSetTask(deviceInfo, channel, info, this);
        task.execute();
    }
}
