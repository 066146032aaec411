/*
 * Calls the cloud's unbind for the serial number given at construction on a background thread,
 * parses the response into a result code and passes that code to the listener on the main thread.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/** Removes a device from the cloud account; the listener gets the cloud's result (20000 on success). */
public class UnBindDeviceTask extends AsyncTask<String, Integer, Integer> {
    private final String sn;
    private final OnUnBindDeviceResultListener listener;

    public interface OnUnBindDeviceResultListener {
        void onUnBindDeviceResult(int result);
    }

    public UnBindDeviceTask(String sn, OnUnBindDeviceResultListener listener) {
        this.sn = sn;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The body is an empty string and the execute params are ignored; only the constructor's
        // serial number picks the device.
        return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().UnBindDevice(sn, ""));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onUnBindDeviceResult(result);
        }
    }
}
