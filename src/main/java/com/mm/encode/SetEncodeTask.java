/*
 * Runs an encode config write as a login task: doTask passes the logged-in handle, the channel and
 * the stored config to EncodeConfigurator's setIFrameInterval, and the code that call returns
 * reaches the callback in onPostExecute.
 */
package com.mm.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

/**
 * Writes a channel's encode config to the device.
 */
public class SetEncodeTask extends AsyncLoginTask {
    private int channel;
    private CFG_ENCODE_INFO encodeInfo;
    private SetEncodeCallback callback;

    public SetEncodeTask(DeviceInfo deviceInfo, int channel, CFG_ENCODE_INFO cfg, SetEncodeCallback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        // The config is held by reference, so changes the caller makes to it before doTask runs
        // are what gets sent.
        this.encodeInfo = cfg;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        return EncodeConfigurator.getInstance().setIFrameInterval(handle.handle, channel, encodeInfo);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With no callback the result is dropped.
        if (callback != null) {
            callback.onSetEncodeDone(result);
        }
    }

    public interface SetEncodeCallback {
        void onSetEncodeDone(int result);
    }
}
