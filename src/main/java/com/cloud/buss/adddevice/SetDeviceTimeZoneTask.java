/*
 * Sends time-zone data to a device on a background thread and reports the parsed result code to a
 * listener. A device whose platform value is 2 gets the data rebuilt by
 * JsonUtil.makeDeviceTimeZone and sent through SetDeviceTimeZone. Every other device gets the data
 * unchanged through SetDeviceTimeInfo.
 */
package com.cloud.buss.adddevice;

import android.os.AsyncTask;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;

public class SetDeviceTimeZoneTask extends AsyncTask<String,Integer,Integer> {
    private OnSetDeviceTimeZoneListener mListener;
    private String mData;
    private DeviceEntity mDeviceEntity;
    public SetDeviceTimeZoneTask(String data,DeviceEntity deviceEntity,OnSetDeviceTimeZoneListener listener){
        mData = data;
        mDeviceEntity = deviceEntity;
        mListener = listener;
    }
    @Override
    protected Integer doInBackground(String... params) {
        // Both branches overwrite this -1, so the returned code always comes from
        // JsonUtil.parseJSONToResult.
        int result = -1;
        if (mDeviceEntity.getDevPlatform() == 2){
            String deviceTimeZone = null;
            try {
                // If the conversion throws, deviceTimeZone stays null and that null is still
                // passed to SetDeviceTimeZone.
                deviceTimeZone = JsonUtil.makeDeviceTimeZone(mData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogHelper.i("blue",deviceTimeZone,null);
            String returnData = Easy4IpComponentApi.instance().SetDeviceTimeZone(mDeviceEntity.getSN(),deviceTimeZone);
            result = JsonUtil.parseJSONToResult(returnData);
            LogHelper.i("blue","setPAASDeviceTimeZoneResult:"+result,null);
        }else {
            LogHelper.i("blue",mData,null);
            // In this branch mData is sent to the device exactly as the caller supplied it.
            String returnData = Easy4IpComponentApi.instance().SetDeviceTimeInfo(mDeviceEntity.getSN(),mData);
            result = JsonUtil.parseJSONToResult(returnData);
            LogHelper.i("blue","setNormalDeviceTimeZoneResult:"+result,null);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null){
            mListener.onSetDeviceTimeZoneResult(result);
        }
    }

    public interface OnSetDeviceTimeZoneListener{
        void onSetDeviceTimeZoneResult(int result);
    }
}
