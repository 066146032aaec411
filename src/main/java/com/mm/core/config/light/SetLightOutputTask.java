/*
 * Two reads of the light outputs come first, one giving the size of the array and one filling it;
 * the whole array then goes back through IOControl, so every light other than index keeps the mode
 * just read. Each failing SDK call ends the task with GetLastError, and the listener gets 0 or
 * that code.
 */
package com.mm.core.config.light;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

/**
 * Sets the mode of one light output: the light modes are read, the one at index changed and all
 * written back.
 */
public class SetLightOutputTask extends AsyncLoginTask {
    /** The kind of outputs the light outputs are, as DeviceAlarmManager reads them. */
    private static final int IO_LIGHT = 5;
    private final int index;
    private final int mode;
    private final LightTaskListener listener;

    public interface LightTaskListener {
        void onLightOutputSet(int result);
    }

    public SetLightOutputTask(DeviceInfo device, int index, int mode, LightTaskListener listener) {
        mLoginDevice = device;
        this.index = index;
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        Integer count = new Integer(0);
        if (!INetSDK.QueryIOControlState(loginHandle.handle, IO_LIGHT, null, count, 5000)) {
            return INetSDK.GetLastError();
        }
        TRIGGER_MODE_CONTROL[] lights = new TRIGGER_MODE_CONTROL[count];
        for (int i = 0; i < lights.length; i++) {
            lights[i] = new TRIGGER_MODE_CONTROL();
            // Each entry is given its own position before the array is read.
            lights[i].index = (short) i;
        }
        // The range check runs first, so an index outside 0 to count-1 (any index when count is 0)
        // returns -1 without the second query.
        if (index < 0 || index >= lights.length || !INetSDK.QueryIOControlState(loginHandle.handle, IO_LIGHT, null, lights, 5000)) {
            return index < 0 || index >= lights.length ? -1 : INetSDK.GetLastError();
        }
        // The mode is cut to a short; only this entry changes before the write.
        lights[index].mode = (short) mode;
        return INetSDK.IOControl(loginHandle.handle, IO_LIGHT, lights, 5000) ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onLightOutputSet(result);
        }
    }
}
