package com.cloud.buss.adddevice;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/**
 * Asks the cloud again whether the device being added is online. The listener gets 0 when it
 * is, 1 when it is offline and the cloud's error code when the query fails; the info is refreshed
 * with the answer.
 */
public class CheckDeviceIsOnlineTask extends AsyncTask<String, Integer, Integer> {
    private final AddDeviceInfo info;
    private final OnCheckDeviceIsOnlineListener listener;

    public interface OnCheckDeviceIsOnlineListener {
        void onCheckDeviceIsOnlineResult(int result, AddDeviceInfo info);
    }

    public CheckDeviceIsOnlineTask(AddDeviceInfo info, OnCheckDeviceIsOnlineListener listener) {
        this.info = info;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        int result = JsonUtil.parseDeviceInfo(info, Easy4IpComponentApi.instance().CheckDeviceInfo(info.getDeviceSN(), "{}"));
        if (result != 20000) {
            return result;
        }
        return info.getOnOffLine() == 1 ? 0 : 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onCheckDeviceIsOnlineResult(result, info);
        }
    }
}
