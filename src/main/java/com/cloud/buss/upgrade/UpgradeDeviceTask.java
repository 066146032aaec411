/*
 * Asks the SDK to upgrade one device from a package URL on a background thread and reports the
 * parsed result code to a listener. doInBackground wraps the URL as {"packageUrl": url} and sends
 * it with the serial to UpgradeDevice. onPostExecute hands the code to the listener if one was
 * given.
 */
package com.cloud.buss.upgrade;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备升级
 */
public class UpgradeDeviceTask extends AsyncTask<String, Integer, Integer>{

    public interface UpgradeDeviceListener{
        void UpgradeDeviceResult(int result);
    }

    private UpgradeDeviceListener mListener;
    private String mDeviceSN;
    private String mUrl;

    public UpgradeDeviceTask(UpgradeDeviceListener listener, String deviceSN, String url) {
        mListener = listener;
        mDeviceSN = deviceSN;
        mUrl = url;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("packageUrl", mUrl);
            String strRet = Easy4IpComponentApi.instance().UpgradeDevice(mDeviceSN, jsonObject.toString());
            // A null reply from the SDK is reported as failure (-1).
            if(strRet==null){
                return -1;
            }
            return JsonUtil.parseJSONToResult(strRet);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON request throws, and that case is also reported as
        // -1.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if(mListener!=null){
            mListener.UpgradeDeviceResult(result);
        }
    }
}
