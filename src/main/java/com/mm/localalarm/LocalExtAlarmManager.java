/*
 * Single entry point for reading and writing the local external alarm configuration. queryAlarm
 * and setAlarm each start a new task with this manager as its callback. The manager forwards each
 * result to whichever AlarmListener is set when the result arrives. So setListener redirects
 * results of tasks already running, and with no listener set the results are dropped.
 */
package com.mm.localalarm;

import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;

public class LocalExtAlarmManager implements LocalExtAlarmQueryTask.QueryCallback, LocalExtAlarmSetTask.SetCallback {
    public interface AlarmListener {
        public void onQueried(int result, LoginHandle handle, CFG_LOCAL_EXT_ALARME_INFO lei);
        public void onLocalExtAlarmSet(int result);
    }

    @Override
    public void onQueried(int result, LoginHandle handle, CFG_LOCAL_EXT_ALARME_INFO lei) {
        if (null != listener) {
            listener.onQueried(result, handle, lei);
        }
    }

    @Override
    public void onSet(int result) {
        if (null != listener) {
            listener.onLocalExtAlarmSet(result);
        }
    }

    private AlarmListener listener = null;

    private LocalExtAlarmManager() {}
    private static class SingletonHolder {
        private static final LocalExtAlarmManager instance = new LocalExtAlarmManager();
    }
    public static LocalExtAlarmManager getInstance() {
        return LocalExtAlarmManager.SingletonHolder.instance;
    }

    public void setListener(AlarmListener listener) {
        this.listener = listener;
    }

    public void queryAlarm(DeviceInfo deviceInfo, int channel) {
        LocalExtAlarmQueryTask task = new LocalExtAlarmQueryTask(deviceInfo, channel, this);
        // The info delivered later is a fresh object created by the task, not one supplied by the
        // caller.
        task.execute();
    }

    /**
     * The caller's info object goes to the task by reference and is modified there before it is
     * sent.
     */
    public void setAlarm(DeviceInfo deviceInfo, int channel, CFG_LOCAL_EXT_ALARME_INFO info) {
        LocalExtAlarmSetTask task = new LocalExtAlarmSetTask(deviceInfo, channel, info, this);
        task.execute();
    }
}
