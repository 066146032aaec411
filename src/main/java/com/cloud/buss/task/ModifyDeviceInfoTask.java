/*
 * Sends a device-info change to the cloud on a background thread, with the body given at
 * construction and the device serial number passed to execute. The parsed result code then goes to
 * the listener on the main thread.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

/** Sends changed device info (params[0] the device SN) to the cloud; the listener, if any, gets the result. */
public class ModifyDeviceInfoTask extends AsyncTask<String, String, Integer> {
    private final ModifyDeviceInfoListener listener;
    /**
     * Sent to the cloud unchanged as the request body.
     */
    private final String info;

    public interface ModifyDeviceInfoListener {
        void onModifyDeviceInfoResult(int result);
    }

    public ModifyDeviceInfoTask(ModifyDeviceInfoListener listener, String info) {
        this.listener = listener;
        this.info = info;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // execute must be given at least one argument; calling it with none throws
        // ArrayIndexOutOfBoundsException on the background thread, and no result reaches the
        // listener.
        return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().ModifyDeviceInfo(params[0], info));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.onModifyDeviceInfoResult(result);
        }
    }
}
