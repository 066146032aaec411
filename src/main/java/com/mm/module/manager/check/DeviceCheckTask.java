package com.mm.module.manager.check;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

/**
 * Checks that a device can be logged in to with its stored credentials: 0 when it can,
 * otherwise the login's error code.
 */
public class DeviceCheckTask extends AsyncLoginTask {
    private final CheckListener listener;

    public interface CheckListener {
        void onResult(int status);
    }

    public DeviceCheckTask(DeviceInfo device, CheckListener listener) {
        mLoginDevice = device;
        this.listener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        return 0;
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (listener != null) {
            listener.onResult(status);
        }
    }
}
