/*
 * Reads the local external alarm configuration for one channel into a fresh
 * CFG_LOCAL_EXT_ALARME_INFO. It then delivers that object, the login handle and the result code to
 * a QueryCallback. doTask stores the handle it receives, but the read itself goes through
 * LocalExtAlarmCommand, which logs in and releases on its own.
 */
package com.mm.localalarm;

import android.annotation.SuppressLint;

import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

@SuppressLint("UseValueOf")
public class LocalExtAlarmQueryTask extends AsyncLoginTask {
    public interface QueryCallback {
        public void onQueried(int result, LoginHandle handle, CFG_LOCAL_EXT_ALARME_INFO lei);
    }

    private CFG_LOCAL_EXT_ALARME_INFO alarmInfo;
    private QueryCallback callback;
    private int channel;
    private LoginHandle handle;

    public LocalExtAlarmQueryTask(DeviceInfo deviceInfo, int channel, QueryCallback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.callback = callback;
        alarmInfo = new CFG_LOCAL_EXT_ALARME_INFO();
    }

    protected void notifyResult(Integer result) {
        if (null != callback) {
            callback.onQueried(result, handle, alarmInfo);
        }
    }

    @Override
    protected Integer doTask(LoginHandle device, String... paras) {
        int result = 0;
        // Kept only so notifyResult can pass it to the callback; it stays null if doTask never
        // ran.
        this.handle = device;
        // Gives 0 on success, otherwise the login or config error from the command.
        result = LocalExtAlarmCommand.getInstance().queryAlarm(alarmInfo, this.mLoginDevice, this.channel);
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }

}
