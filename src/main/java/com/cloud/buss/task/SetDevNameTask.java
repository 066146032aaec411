/*
 * Sends a new device name to SetDeviceNameInfo and reports the parsed result, or -1 on any
 * exception, to the listener along with the requested name.
 */
package com.cloud.buss.task;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONObject;

public class SetDevNameTask extends AsyncTask<String, String, Integer> {

    private String sn;
    private String devName;

    private ModifyDevNameListener listener;


    public SetDevNameTask(String sn, String devName, ModifyDevNameListener listener) {
        this.sn      = sn;
        this.devName = devName;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The name is taken from the "DevName" field that devNameToJSON builds and is resent
            // under "devName". When optString returns an empty string, the request body is just
            // "{}".
            String      json          = JsonUtil.devNameToJSON(devName).optString("DevName");
            if (!"".equals(json)) {
                jsonObject.put("devName", json);
            }

            return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().SetDeviceNameInfo(sn, jsonObject.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (listener != null) {

            listener.onSetDevNameResult(integer, devName);
        }
    }

    /**
     * This is a separate type from ModifyDevNameTask.ModifyDevNameListener despite the shared
     * simple name, and implementers must provide onSetDevNameResult.
     */
    public interface ModifyDevNameListener {
        void onSetDevNameResult(int result, String devName);
    }
}
