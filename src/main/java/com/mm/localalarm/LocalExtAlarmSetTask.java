/*
 * Writes a caller-supplied local external alarm configuration to one channel and reports the
 * result code to a SetCallback. doTask uses the login handle it receives directly and wraps the
 * config in a PacketParam for ConfigHelper.setNewDevConfig. onPostExecute then forwards the code.
 */
package com.mm.localalarm;

import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.config2.ConfigHelper;
import com.mm.device.task.AsyncLoginTask;
import com.mm.entity.PacketParam;
import com.mm.entity.SetConfigResult;

public class LocalExtAlarmSetTask extends AsyncLoginTask {
    public interface SetCallback {
        public void onSet(int result);
    }

    private CFG_LOCAL_EXT_ALARME_INFO alarmInfo;
    private SetCallback callback;
    private int channel;

    public LocalExtAlarmSetTask(DeviceInfo deviceInfo, int channel, CFG_LOCAL_EXT_ALARME_INFO info, SetCallback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.callback = callback;
        this.alarmInfo = info;
    }

    protected void notifyResult(Integer result) {
        if (null != callback) {
            callback.onSet(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle device, String... paras) {
        // This changes the caller's own object, so the flag stays set on it after the task
        // finishes.
        alarmInfo.stuEventHandler.abExAlarmOutMask = true;

        PacketParam param = new PacketParam();
        param.command = "LocalExtAlarm";
        param.channel = channel;
        param.config = alarmInfo;

        SetConfigResult sr = new SetConfigResult();

        boolean ret = ConfigHelper.getInstance().setNewDevConfig(device.handle, param, sr);
        // A failed write returns the error stored in the result object; success returns 0.
        if (!ret) {
            return sr.error;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Object o) {
        // notifyResult unboxes into onSet's int parameter, so a null here would throw
        // NullPointerException.
        notifyResult((Integer) o);
    }

}
