/*
 * Tests whether a device can be logged into with its stored credentials. On a background thread it
 * decrypts the saved password with the token, logs in once under a temporary id and reads the
 * remaining login attempts and channel count from the login handle. It then logs out again.
 * onPostExecute passes the result code, those two values and the AddDeviceInfo given at
 * construction to the listener.
 */
package com.cloud.buss.adddevice;

import android.content.Context;
import android.os.AsyncTask;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.device.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;

public class CheckDeviceP2PLoginResultTask extends AsyncTask<String,Integer,Integer> {
    private OnCheckDeviceP2PLoginListener mListener;
    private DeviceEntity mDeviceEntity;
    private String mToken;
    /**
     * These defaults hold until doInBackground copies the values from the login handle.
     * onPostExecute reads them only after the background work has finished.
     */
    private int mLeftLogTimes = -1;
    private int mChannelNum = 1;
    private AddDeviceInfo mAddDeviceInfo;
    private Context mContext;
    private String mUserName;
    public CheckDeviceP2PLoginResultTask(DeviceEntity deviceEntity,String token,OnCheckDeviceP2PLoginListener listener,AddDeviceInfo addDeviceInfo,Context context,String userName){
        mDeviceEntity = deviceEntity;
        mToken = token;
        mListener = listener;
        mAddDeviceInfo = addDeviceInfo;
        mContext = context;
        mUserName = userName;
    }
    @Override
    protected Integer doInBackground(String... params) {
        // The stored password is AES-decrypted with mToken before it is used for login.
        String passWord = Easy4IpComponentApi.instance().AesDecrypt256(mToken, mDeviceEntity.getPassWord());
        // maxId is read only to build the temporary id below. With maxId 5 that id is 5 + 1 +
        // 1000000 + 1000000 = 2000006.
        int maxId = DeviceDao.getInstance(mContext,mUserName).getMaxId();
        LogHelper.d("blue","maxId : " + maxId,null);

        DeviceInfo device = mDeviceEntity.toDevice();
        // temporary id placed above the ids of stored devices
        device.setId(maxId + 1 + 1000000 + 1000000);
        device.setPassword(passWord);
        LoginHandle loginHandle = DeviceLoginHelper.getInstance().loginDevice(device);
        mLeftLogTimes = loginHandle.leftLogTimes;
        mChannelNum = loginHandle.channelNumber;
        LogHelper.d("blue","device id :"+device.getId(),null);
        LogHelper.d("blue","device sn :"+device.getSn(),null);
        LogHelper.d("blue","mLeftLogTimes:"+mLeftLogTimes + " -mChannelNum:"+mChannelNum,null);
        // Logout uses the same temporary id as the login, so the check does not keep the session.
        DeviceLoginHelper.getInstance().logoutDevice(device.getId());
        // A nonzero handle means the login succeeded and is reported as 20000. Otherwise the
        // handle's errorCode is returned.
        return loginHandle.handle != 0 ? 20000 : loginHandle.errorCode;
    }


    @Override
    protected void onPostExecute(Integer result) {
        if (mListener != null){
            mListener.onCheckDeviceP2PLoginResult(result,mLeftLogTimes,mChannelNum,mAddDeviceInfo);
        }
    }

    public interface OnCheckDeviceP2PLoginListener{
        void onCheckDeviceP2PLoginResult(int errorId,int leftTimes,int channelNum,AddDeviceInfo addDeviceInfo);
    }
}
