/*
 * Writes a config selected by numeric type in the background. After the base task logs in, doTask
 * calls INetSDK.SetConfig with data, and onPostExecute passes the outcome to the listener.
 */
package com.mm.device.config2;

import com.company.NetSDK.INetSDK;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class SetConfigTask extends AsyncLoginTask {

    private int channel;

    private int configType;

    private Object data;

    private SetConfigListener listener;

    public SetConfigTask(DeviceInfo loginDevice, int cHANNEL,
                         int command, Object data, SetConfigListener listener) {
        this.channel = cHANNEL;
        this.mLoginDevice = loginDevice;
        // The int command parameter is stored as configType, the numeric config id that SetConfig
        // expects.
        this.configType = command;
        this.data = data;
        this.listener = listener;
    }

    protected void notifyListener(Integer result) {
        if (listener != null) {
            listener.onSetConfigResult(result);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {

        boolean flag = INetSDK.SetConfig(loginHandle.handle,
                configType, channel, data, 5000, null, null);
        // The listener receives 0 on success and otherwise the SDK's last error code.
        return flag ? 0 : INetSDK.GetLastError();
    }

    public interface SetConfigListener {
        public void onSetConfigResult(int result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyListener(result);
    }
}
