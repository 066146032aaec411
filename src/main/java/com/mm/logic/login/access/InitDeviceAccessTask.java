/*
 * Initializes access to a device through the network SDK, given its MAC address, user name and
 * password, and reports a result code to AccessInitCallback. The two constructor flags become byte
 * options in the request. doInBackground builds and sends the request off the UI thread.
 * onPostExecute then passes the code to the callback on the UI thread, where 20000 means success
 * and anything else is an SDK error or -1.
 */
package com.mm.logic.login.access;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCESS;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCESS;

import java.io.UnsupportedEncodingException;

public class InitDeviceAccessTask extends AsyncTask {
    private boolean netAccess;
    private boolean skipUpgradeCheck;
    private AccessInitCallback callback;

    public InitDeviceAccessTask(boolean netAccess, boolean isNoNeedCheckUpgrade, AccessInitCallback callback) {
        this.netAccess = netAccess;
        this.skipUpgradeCheck = isNoNeedCheckUpgrade;
        this.callback = callback;
    }

    protected Integer initDevice(String... str) {
        // Needs exactly three strings, in the order MAC, user name, password; any other count
        // returns -1 without calling the SDK.
        if (str.length != 3) {
            return -1;
        }
        NET_IN_INIT_DEVICE_ACCESS InitDeviceAccessIn = new NET_IN_INIT_DEVICE_ACCESS();
        try {
            // Each string's UTF-8 bytes must fit the array it is copied into, or arraycopy throws.
            System.arraycopy(str[0].getBytes("UTF-8"), 0, InitDeviceAccessIn.szMac, 0, str[0].getBytes("UTF-8").length);
            System.arraycopy(str[1].getBytes("UTF-8"), 0, InitDeviceAccessIn.szUserName, 0, str[1].getBytes("UTF-8").length);
            System.arraycopy(str[2].getBytes("UTF-8"), 0, InitDeviceAccessIn.szPwd, 0, str[2].getBytes("UTF-8").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A true flag maps to 2 and a false one to 1, e.g. netAccess true with skipUpgradeCheck
        // false sends 2 and 1.
        InitDeviceAccessIn.byNetAccess = (byte) (netAccess ? 2 : 1);
        InitDeviceAccessIn.byUpgradeCheck = (byte) (skipUpgradeCheck ? 2 : 1);
        NET_OUT_INIT_DEVICE_ACCESS access = new NET_OUT_INIT_DEVICE_ACCESS();

        boolean bRet = INetSDK.InitDevAccess(InitDeviceAccessIn, access, 10000, null);
        // 20000 marks success
        int nError = 20000;
        if (!bRet) {
            // On failure the SDK's last error replaces the success code.
            nError = INetSDK.GetLastError();
        }
        return nError;
    }

    protected void deliverResult(Integer result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onInitResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return initDevice((String[]) params);
    }

    @Override
    protected void onPostExecute(Object nError) {
        deliverResult((Integer) nError);
    }
}
