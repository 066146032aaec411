/*
 * Runs a channel title write as a login task: doTask gets a logged-in handle and passes it with
 * the channel and title to EncodeConfigurator, and the code that call returns reaches the callback
 * in onPostExecute.
 */
package com.mm.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

/**
 * Writes a channel's title to the device.
 */
public class SetChannelTitleTask extends AsyncLoginTask {
    private int channel;
    private String title;
    private SetChannelTitleCallback callback;

    public SetChannelTitleTask(DeviceInfo deviceInfo, int channel, String title, CFG_ENCODE_INFO cfg,
                               SetChannelTitleCallback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.title = title;
        this.callback = callback;
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... strings) {
        // The code setChannelTitle returns becomes the task's result, and onPostExecute passes it
        // on unchanged.
        return EncodeConfigurator.getInstance().setChannelTitle(handle.handle, channel, title);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // A null callback is allowed; the result is then dropped.
        if (callback != null) {
            callback.onOperationDone(result);
        }
    }

    public interface SetChannelTitleCallback {
        void onOperationDone(int result);
    }
}
