/*
 * Fetches the coaxial control I/O capabilities of one channel from a logged-in device and hands
 * them to the callback with an error code. doTask fills the caps field and returns 0 or the SDK's
 * last error, and onPostExecute passes that result and the same caps object to the callback.
 */
package com.mm.device.config;

import android.util.Log;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class CoaxialCapsTask extends AsyncLoginTask {
    public interface Callback {
        void onResult(int error, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps);
    }

    private Callback callback;
    private int channel;
    /**
     * Null until doTask runs, then a fresh object on each run that the callback receives whether
     * or not the query succeeded.
     */
    private NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps;

    public CoaxialCapsTask(DeviceInfo deviceInfo, int channel, Callback callback) {
        this.mLoginDevice = deviceInfo;
        this.callback = callback;
        this.channel = channel;
    }

    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result, caps);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... mtu) {
        caps = new NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS();
        NET_IN_GET_COAXIAL_CONTROL_IO_CAPS in = new NET_IN_GET_COAXIAL_CONTROL_IO_CAPS();
        in.nChannel = channel;
        Log.e("call GetDevCaps", "before");
        // Uses a 10000 ms timeout; the request carries only the channel number.
        boolean ret = INetSDK.GetDevCaps(handle.handle, 30, in,
                caps, 10000);
        Log.e("call GetDevCaps", "after " + ret);
        if (ret) {
            return 0;
        }
        // On failure, the SDK's last error becomes the task result that reaches the callback.
        Log.e("call GetDevCaps", "INetSDK.GetLastError() " + INetSDK.GetLastError());
        return INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
