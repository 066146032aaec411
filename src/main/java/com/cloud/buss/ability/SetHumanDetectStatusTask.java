/*
 * Builds a human-detection on/off request for one device on a background thread and sends it
 * through Easy4IpComponentApi.ConfigHumanDetect. The reply is parsed into a result code. That code
 * and the requested flag then go to a listener on the UI thread. The request always targets
 * channel 0.
 */
package com.cloud.buss.ability;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetHumanDetectStatusTask extends AsyncTask<String,Integer,Integer> {
    private SetHumanDetectListener mListener;
    private String mDevieSN;
    private int mStatus;
    private boolean mFlag;
    public SetHumanDetectStatusTask(SetHumanDetectListener listener, String deviceSN, boolean flag){
        mListener = listener;
        mDevieSN = deviceSN;
        mFlag = flag;
    }
    @Override
    protected Integer doInBackground(String... params) {
        JSONObject jsonDeviceAbility = new JSONObject();
        // The result starts at -1 and is set to -1 again if building the JSON throws, so the
        // listener gets -1 for a request that was never sent.
        int result = -1;
        try {
            jsonDeviceAbility.put("deviceId", mDevieSN);
            JSONObject jsonChannel = new JSONObject();
            JSONArray jsonChannels = new JSONArray();
            jsonChannel.put("channelId", 0);
            // A true flag becomes status 1 and false becomes 0. For example, false gives
            // {"deviceId":sn,"channels":[{"channelId":0,"status":0}]}.
            if (mFlag){
                mStatus = 1;
            }else {
                mStatus = 0;
            }
            jsonChannel.put("status", mStatus);
            jsonChannels.put(jsonChannel);
            jsonDeviceAbility.put("channels", jsonChannels);
            String returnData = Easy4IpComponentApi.instance().ConfigHumanDetect(jsonDeviceAbility.toString());
            result = JsonUtil.parseJSONToResult(returnData);

        } catch (JSONException e) {
            result = -1;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null){
            // The listener may be null. The original flag is passed back so the caller knows which
            // state it asked for.
            mListener.SetHumanDetectStatusResult(result,mFlag);
        }
    }
    public interface SetHumanDetectListener {
        void SetHumanDetectStatusResult(int errorId, boolean flag);
    }
}
