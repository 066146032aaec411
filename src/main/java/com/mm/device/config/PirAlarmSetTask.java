/*
 * Writes PIR alarm parameters for one channel to a logged-in device. The input is the output
 * struct of a PIR read, so the usual order is read with PirAlarmParamTask, modify, then write with
 * this task. doTask copies the alarm info into a set request and returns 0 or the SDK's last
 * error, which onPostExecute passes to the callback.
 */
package com.mm.device.config;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_SET_PIR_ALARM_PARAM;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.company.NetSDK.NET_OUT_SET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class PirAlarmSetTask extends AsyncLoginTask {
    public interface Callback {
        void onResult(int error);
    }

    private Callback callback;
    private int channel;
    /**
     * Must be non-null when doTask runs, because its stPirAlarmInfo is read with no null check.
     */
    private NET_OUT_GET_PIR_ALARM_PARAM param ;

    public PirAlarmSetTask(DeviceInfo deviceInfo, int channel,   NET_OUT_GET_PIR_ALARM_PARAM param,Callback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.param  = param;
        this.callback = callback;
    }


    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... mtu) {
        boolean ret;
            NET_IN_SET_PIR_ALARM_PARAM in = new NET_IN_SET_PIR_ALARM_PARAM();
            in.nChannel  = channel;
            // Only the alarm info is taken from the read result; the channel comes from this task,
            // so it can differ from the channel that was read.
            in.stPirAlarmInfo = param.stPirAlarmInfo;

            NET_OUT_SET_PIR_ALARM_PARAM out = new NET_OUT_SET_PIR_ALARM_PARAM();
            // The out struct is not read after the call; only the boolean outcome decides the
            // result.
            ret = INetSDK.SetPirAlarmParam(handle.handle,in,out,5000);
            return ret ? 0 : INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
