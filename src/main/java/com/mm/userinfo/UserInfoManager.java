/*
 * Starts a password change task for a device and hands it the listener set at the time of the
 * call. getInstance is synchronized, so concurrent first calls cannot create two instances.
 */
package com.mm.userinfo;

import com.mm.device.DeviceInfo;

public class UserInfoManager {
    public interface UserInfoListener {
        void onResult(int result);
    }

    private UserInfoListener listener = null;
    private static UserInfoManager instance = null;

    private UserInfoManager() {
    }

    public synchronized static UserInfoManager getInstance() {
        if (null == instance) {
            instance = new UserInfoManager();
        }
        return instance;
    }

    public void setListener(UserInfoListener listener) {
        this.listener = listener;
    }

    public void updateUserInfo(DeviceInfo info, String password, String oldPassword) {
        // The listener is captured now, so a later setListener does not affect tasks already
        // started.
        UserInfoTask task = new UserInfoTask(info, password, oldPassword, listener);
        task.execute();
    }
}
