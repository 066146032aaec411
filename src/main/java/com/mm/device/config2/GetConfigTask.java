/*
 * Reads one string-named config in the background. The base task logs in, doTask fetches and
 * parses through ConfigHelper into the caller's data object, and onPostExecute passes 0 or the
 * error code to the listener, together with the channel and that same object.
 */
package com.mm.device.config2;

import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;

public class GetConfigTask extends AsyncLoginTask {

    private int channel;

    private String config;

    private Object data;

    private GetConfigListener listener;

    public GetConfigTask(DeviceInfo loginDevice, int cHANNEL,
                         String command, Object data, GetConfigListener listener) {
        this.channel = cHANNEL;
        this.mLoginDevice = loginDevice;
        this.config = command;
        this.data = data;
        this.listener = listener;
    }

    protected void notifyListener(Integer result) {
        if (listener != null) {
            listener.onGetConfigResult(result, channel, data);
        }
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        CallInfoParams CallInfoParams = new CallInfoParams();
        CallInfoParams.channel = channel;
        CallInfoParams.command = config;
        CallRequest CallRequest = new CallRequest();
        // ParseData fills data in place, so the listener reads the parsed config from the object
        // it passed in.
        CallRequest.data = data;
        boolean flag = ConfigHelper.getInstance().getNewDevConfig(loginHandle.handle, CallInfoParams, CallRequest);
        // 0 signals success; otherwise this returns the error the helper set, which is -1 for a
        // parse failure.
        return flag ? 0 : CallRequest.error;
    }

    public interface GetConfigListener {
        public void onGetConfigResult(int result, int channel, Object data);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyListener(result);
    }
}
