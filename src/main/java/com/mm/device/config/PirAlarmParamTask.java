/*
 * Reads the PIR alarm parameters of one channel from a logged-in device. doTask sends a request
 * naming the channel with a 5000 ms timeout and fills the param field. onPostExecute passes the
 * error code and that param to the callback.
 */
package com.mm.device.config;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_GET_PIR_ALARM_PARAM;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class PirAlarmParamTask extends AsyncLoginTask {
    public interface Callback {
        void onResult(int error, NET_OUT_GET_PIR_ALARM_PARAM param);
    }

    private Callback callback;
    private int channel;
    /**
     * Created anew on each doTask run and passed to the callback even when the read fails, so
     * callers should check the error before using it.
     */
    private NET_OUT_GET_PIR_ALARM_PARAM param;

    public PirAlarmParamTask(DeviceInfo deviceInfo, int channel, Callback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.callback = callback;
    }

    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result, param);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... mtu) {
        boolean ret;
        NET_IN_GET_PIR_ALARM_PARAM in = new NET_IN_GET_PIR_ALARM_PARAM();
        in.nChannel = channel;
        param = new NET_OUT_GET_PIR_ALARM_PARAM();
        ret = INetSDK.GetPirAlarmParam(handle.handle, in, param, 5000);
        // Returns 0 on success; otherwise the SDK's last error becomes the task result.
        return ret ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
