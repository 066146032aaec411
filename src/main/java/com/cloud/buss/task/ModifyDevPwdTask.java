/*
 * Changes a user's password on a device through the NetSDK using a login handle, then stores the
 * new password on the cloud side. The constructor prepares mLoginDevice with the stored password
 * decrypted by the token, and doTask sends the old and new passwords. onPostExecute reports the
 * code to the listener. Only on 0, it encrypts the new password with the same token and sends it
 * through a ModifyDeviceInfoTask keyed by the device SN.
 */
package com.cloud.buss.task;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.utils.JsonUtil;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.common.util.ByteUtils;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONObject;

public class ModifyDevPwdTask extends AsyncLoginTask {
    private String mOldPassword;
    private String mNewPassword;
    private String mToken;

    private OnModifyPwdResultListener mListener;

    public ModifyDevPwdTask(DeviceEntity deviceEntity, String oldPwd, String newPwd, String token, OnModifyPwdResultListener listener) {
        // The stored password is decrypted with the token and set as the login device's password.
        String decodePwd = Easy4IpComponentApi.instance().AesDecrypt256(token, deviceEntity.getPassWord());
        DeviceInfo tempDeviceInfo = deviceEntity.toDevice();
        tempDeviceInfo.setPassword(decodePwd);
        mLoginDevice = tempDeviceInfo;
        mOldPassword = oldPwd;
        mNewPassword = newPwd;
        mToken       = token;
        mListener    = listener;
    }

    @Override
    protected Integer doTask(LoginHandle loginHandle, String... params) {
        USER_INFO_NEW userOld = new USER_INFO_NEW();
        // Only the old record carries the user name; the new record sets just the password.
        USER_INFO_NEW userNew = new USER_INFO_NEW();
        char[] oldPwd = ByteUtils.toCharArray(mOldPassword, "UTF-8");
        char[] newPwd = ByteUtils.toCharArray(mNewPassword, "UTF-8");

        userOld.name = ByteUtils.toCharArray(mLoginDevice.getUsername(), "UTF-8");
        userOld.passWord = oldPwd;
        userNew.passWord = newPwd;
        // Operation code 6 and a 5000 ms timeout are passed as they are. The boolean result
        // becomes 0 on true, or the SDK's last error code on false.
        boolean retbool = INetSDK.OperateUserInfoNew(loginHandle.handle, 6, userNew, userOld, 5000);
        return (retbool == true) ? (0): (INetSDK.GetLastError()) ;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // The listener hears the result before the cloud update starts. That update runs with a
        // null listener, so its outcome is not reported.
        if (mListener != null){
            mListener.onModifyDevPwdResult(integer, mNewPassword);
        }

        if (integer == 0){
            String resultJS = Easy4IpComponentApi.instance().AesEncrypt(mToken, mNewPassword);
            JSONObject jsonObject = JsonUtil.devPwdToJSON(resultJS);
            new ModifyDeviceInfoTask(null, jsonObject.toString()).execute(mLoginDevice.getSn());
        }
    }

    /**
     * The interface On modify pwd result listener.
     */
    public	interface	OnModifyPwdResultListener	{

        /**
         * On modify pwd result.
         *
         * @param result the result
         * @param newPwd the new pwd
         */
        void	onModifyDevPwdResult(int result,String newPwd);
    }
}
