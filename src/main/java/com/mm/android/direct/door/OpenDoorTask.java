/*
 * Sends an access-open command for one door channel on a background thread and passes the numeric
 * outcome to a callback. doInBackground logs into the device and issues the command; onPostExecute
 * delivers the result to OpenDoorCallback, where 0 means success and any other value is a login or
 * SDK error code. A cancelled task only logs.
 */
package com.mm.android.direct.door;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.PushDeviceInfo;
import com.mm.device.login.session.DeviceLoginHelper;

public class OpenDoorTask extends AsyncTask {
    private OpenDoorCallback callback;

    private PushDeviceInfo login;

    private int channel;

    public OpenDoorTask(PushDeviceInfo login, int channel, OpenDoorCallback callback) {
        this.login = login;
        this.callback = callback;
        this.channel = channel;
    }

    /**
     * A zero login handle means login failed, and its error code is returned; otherwise
     * ControlDevice runs with command 254 on the given channel, no target ID and a 5000 ms
     * timeout, and a false result is replaced by INetSDK.GetLastError.
     */
    protected Integer doOpenDoor(String... mParams) {
        Integer result = 0;
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(login);
        if (loginHandle.handle != 0) {

            NET_CTRL_ACCESS_OPEN stuNetInParam = new NET_CTRL_ACCESS_OPEN();
            stuNetInParam.nChannelID = channel;
            stuNetInParam.szTargetID = null;
            boolean isSuccess = INetSDK.ControlDevice(loginHandle.handle, 254, stuNetInParam, 5000);
            if (!isSuccess) {
                result = INetSDK.GetLastError();
            }
        } else {
            result = loginHandle.errorCode;
        }
        return result;
    }

    protected void handleCancel(Integer result) {
        LogHelper.d("apptest", "cannel", null);
    }

    /**
     * The callback may be null, in which case the result is dropped.
     */
    protected void handleResult(Integer result) {
        if (callback != null) {
            callback.onOpenResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] mParams) {
        return doOpenDoor((String[]) mParams);
    }

    @Override
    protected void onCancelled(Object result) {
        handleCancel((Integer) result);
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer) result);
    }

    public interface OpenDoorCallback {
        void onOpenResult(int result);
    }

}
