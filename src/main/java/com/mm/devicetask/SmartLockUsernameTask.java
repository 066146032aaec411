/*
 * Sends a user name, user ID and serial number to a device through INetSDK.SetSmartLockUsername,
 * then reports the outcome to a UsernameCallback. The constructor stores the device and the three
 * strings. doTask copies the strings as UTF-8 bytes into the SDK input structure and calls the SDK
 * with the handle it is given. onPostExecute passes the resulting code to notifyResult, which
 * returns it along with the same three strings.
 */
package com.mm.devicetask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_SET_SMART_LOCK_USERNAME;
import com.company.NetSDK.NET_OUT_SET_SMART_LOCK_USERNAME;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.device.DeviceInfo;
import com.mm.device.task.AsyncLoginTask;

import java.io.UnsupportedEncodingException;

public class SmartLockUsernameTask extends AsyncLoginTask {

    public interface UsernameCallback {
        void onResult(int result, String userName, String userId, String serialNumber);
    }

    private UsernameCallback listener;
    private String serialNumber;
    private String userId;
    private String userName;

    public SmartLockUsernameTask(DeviceInfo deviceInfo, UsernameCallback deviceCallback, String serialNumber, String name, String userId) {
        mLoginDevice = deviceInfo;
        listener = deviceCallback;
        this.serialNumber = serialNumber;
        userName = name;
        this.userId = userId;
    }

    /**
     * The Integer is unboxed into the callback's int parameter, so a null result would throw
     * NullPointerException here.
     */
    protected void notifyResult(Integer result) {
        if (listener != null) {
            listener.onResult(result, userName, userId, serialNumber);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... paras) {
        // Stays -1 unless the SDK call succeeds, when it becomes 1, so success here is 1 rather
        // than 0.
        int errId = -1;
        NET_IN_SET_SMART_LOCK_USERNAME inParam = new NET_IN_SET_SMART_LOCK_USERNAME();
        inParam.emType = 2;
        try {
            byte[] nameBytes = userName.getBytes("UTF-8");
            // Each value is copied from index 0 with no length check, so an encoded value longer
            // than the destination array makes arraycopy throw IndexOutOfBoundsException, which
            // this catch does not handle.
            System.arraycopy(nameBytes, 0, inParam.szName, 0, nameBytes.length);

            byte[] serialNumberBytes = serialNumber.getBytes("UTF-8");
            System.arraycopy(serialNumberBytes, 0, inParam.szSerialNumber, 0, serialNumberBytes.length);

            byte[] userIdBytes = userId.getBytes("UTF-8");
            System.arraycopy(userIdBytes, 0, inParam.szUserID, 0, userIdBytes.length);

        } catch (UnsupportedEncodingException e) {
            // After the trace is printed, the SDK call still goes ahead with whatever fields were
            // already copied.
            e.printStackTrace();
        }
        NET_OUT_SET_SMART_LOCK_USERNAME outParam = new NET_OUT_SET_SMART_LOCK_USERNAME();
        if (INetSDK.SetSmartLockUsername(handle.handle, inParam, outParam, 3000)) {
            LogHelper.i("nxw_lock_result", "SetSmartLockUsername ok..", null);
            errId = 1;
        } else {
            // The mask clears the sign bit of the error code, so 0x80000017 is logged as 23.
            LogHelper.i("nxw_lock_result", "SetSmartLockUsername failed:" + ((INetSDK.GetLastError()) & 0x7fffffff), null);
        }
        return errId;
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
