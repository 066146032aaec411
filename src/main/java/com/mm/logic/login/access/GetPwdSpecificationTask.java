/*
 * Asks the network SDK for the password rules of the device with a given MAC address and reports
 * them through PwdSpecificationCallback. doInBackground runs the query off the UI thread, and
 * onPostExecute passes the code to deliverResult on the UI thread. Success is reported as 20000
 * with the filled output; failure is reported as the SDK's last error with null info.
 */
package com.mm.logic.login.access;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_PWD_SPECI;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;

public class GetPwdSpecificationTask extends AsyncTask {
    private String mac;
    private PwdSpecificationCallback callback;
    /**
     * Set only when the SDK call succeeds; otherwise it stays null and the callback receives null.
     */
    private NET_OUT_PWD_SPECI result;

    public GetPwdSpecificationTask(String mac, PwdSpecificationCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    protected Integer getPwdSpecification(String... str) {
        LogHelper.i("info", "GetPwdSpecificationMacTask work =" + mac, null);
        NET_IN_PWD_SPECI pPWDSPECIIn = new NET_IN_PWD_SPECI();
        try {
            // The MAC's UTF-8 bytes are copied into szMac and must fit that array, or arraycopy
            // throws.
            System.arraycopy(mac.getBytes("UTF-8"), 0, pPWDSPECIIn.szMac, 0, mac.getBytes("UTF-8").length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        NET_OUT_PWD_SPECI pPWDSPECIOut = new NET_OUT_PWD_SPECI();

        boolean bRet = INetSDK.GetPwdSpecification(pPWDSPECIIn, pPWDSPECIOut, 10000, null);
        LogHelper.i("info", "bRet=" + bRet, null);
        // 20000 marks success
        int nError = 20000;
        if (bRet) {
            result = pPWDSPECIOut;
        } else {
            // On failure the SDK's last error replaces the success code.
            nError = INetSDK.GetLastError();
        }
        return nError;
    }

    protected void deliverResult(Integer nError) {
        super.onPostExecute(nError);
        if (callback != null) {
            callback.onPwdSpecification(nError, result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return getPwdSpecification((String[]) params);
    }

    @Override
    protected void onPostExecute(Object nError) {
        deliverResult((Integer) nError);
    }
}
