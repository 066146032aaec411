/*
 * Changes the password of the device's login user through INetSDK.OperateUserInfoNew and reports 0
 * or the SDK's last error to a UserInfoListener. doTask converts the new password, old password
 * and stored user name to UTF-8 char arrays. The name and new password go into one USER_INFO_NEW,
 * only the old password into the other, and both are sent with the given handle.
 */
package com.mm.userinfo;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.USER_INFO_NEW;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;
import com.mm.userinfo.UserInfoManager.UserInfoListener;
import com.mm.common.util.ByteUtils;

public class UserInfoTask extends AsyncLoginTask {
    private UserInfoListener listener = null;
    private String newPassword = null;
    private String oldPassword = null;

    public UserInfoTask(DeviceInfo deviceInfo, String password, String oldPassword, UserInfoListener listener) {
        mLoginDevice = deviceInfo;
        newPassword = password;
        this.oldPassword = oldPassword;
        this.listener = listener;
    }

    protected void notifyResult(Integer result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected Integer doTask(final LoginHandle handle, String... paras) {
        final USER_INFO_NEW user = new USER_INFO_NEW();
        final USER_INFO_NEW loginUser = new USER_INFO_NEW();
        char[] newcs = ByteUtils.toCharArray(newPassword, "UTF-8");
        char[] loginPasscs = ByteUtils.toCharArray(oldPassword, "UTF-8");
        // The user name comes from the stored device info, not from the login handle.
        char[] username = ByteUtils.toCharArray(mLoginDevice.getUsername(), "UTF-8");
        user.name = username;
        user.passWord = newcs;
        loginUser.passWord = loginPasscs;
        if (!INetSDK.OperateUserInfoNew(handle.handle, 6, loginUser, user, 5000)) {
            // The last error is returned unmasked, as the SDK gives it.
            return INetSDK.GetLastError();
        }
        return 0;

    }

    @Override
    protected void onPostExecute(Object o) {
        // notifyResult unboxes into onResult's int parameter, so a null would throw
        // NullPointerException.
        notifyResult((Integer) o);
    }
}
