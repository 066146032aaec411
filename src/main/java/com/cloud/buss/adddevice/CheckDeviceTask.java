/*
 * Checks a device against the cloud and fills an AddDeviceInfo from the reply. doInBackground
 * expects the params code, serial and sn in that order. It derives a lowercase key from the code
 * and sends Code and Serial through CheckDeviceInfo. It then blocks on a one-count latch until
 * another thread calls onCheckCloudOver. Only after that release is the saved reply parsed into
 * mAddDeviceInfo and its code sent to the listener.
 */
package com.cloud.buss.adddevice;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.util.crypto.KeyDerivation;

import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDeviceTask extends AsyncTask<String,Integer,Integer> {
    private OnCheckDeviceResultListener mListener;
    /**
     * This is a one-shot latch. If onCheckCloudOver is never called for this task, doInBackground
     * waits with no limit. If it is called before the wait starts, the wait returns at once.
     */
    private CountDownLatch mCountDownLatch;
    private AddDeviceInfo mAddDeviceInfo;
    public CheckDeviceTask(OnCheckDeviceResultListener listener){
        mListener = listener;
        mAddDeviceInfo = new AddDeviceInfo();
        mCountDownLatch = new CountDownLatch(1);
    }
    @Override
    protected Integer doInBackground(String... params) {
        String code = params[0],serial = params[1],sn = params[2];
        String enCodeCode = "";
        try {
            // If the algorithm is unavailable, enCodeCode keeps its initial value and the request
            // is still sent.
            enCodeCode = KeyDerivation.derive(code).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Code",enCodeCode);
            jsonObject.put("Serial",serial);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAddDeviceInfo.setDeviceSN(sn);
        // AddDeviceInfo stores the raw code as passed in, not the derived key.
        mAddDeviceInfo.setDeviceCode(code);
        mAddDeviceInfo.setDeviceSerial(serial);
        String checkCloudResult = Easy4IpComponentApi.instance().CheckDeviceInfo(sn,jsonObject.toString());
        LogHelper.i("blue",checkCloudResult,null);
        try {
            LogHelper.i("blue","await start",null);
            // An interruption is only printed. Parsing then goes ahead with the reply already
            // received.
            mCountDownLatch.await();
            LogHelper.i("blue","await over",null);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return JsonUtil.parseDeviceInfo(mAddDeviceInfo,checkCloudResult);
    }

    public void onCheckCloudOver(){
        LogHelper.i("blue","onCheckCloudOver",null);
        mCountDownLatch.countDown();
    }


    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null){
            mListener.onCheckDeviceResult(result,mAddDeviceInfo);
        }
    }

    public interface OnCheckDeviceResultListener{
        void onCheckDeviceResult(int errorId,AddDeviceInfo addDeviceInfo);
    }
}
