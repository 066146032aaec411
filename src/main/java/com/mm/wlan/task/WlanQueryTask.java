/*
 * Logs into a device, queries the Wi-Fi access points it reports, and passes a result code, the
 * query output and the login handle to a listener. The handle is not logged out here, so it stays
 * open for whoever receives it.
 */
package com.mm.wlan.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_IN_WLAN_ACCESSPOINT;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;

import java.io.UnsupportedEncodingException;

public class WlanQueryTask extends AsyncTask {

    private WlanQueryListener listener;
    private String ip;
    private String username;
    private String password;

    /**
     * Stored in a field so notifyResult can pass it on; it is 0 when the login failed.
     */
    private long loginHandle;
    /**
     * Set only when the query succeeds with nCount above 0; otherwise it stays null.
     */
    private NET_OUT_WLAN_ACCESSPOINT accessPointInfo;

    public interface WlanQueryListener{
        void onResult(int result, NET_OUT_WLAN_ACCESSPOINT accessPointInfo, long loginHandle);
    }

    public WlanQueryTask(WlanQueryListener listener, String ip, String username, String password){
        this.listener = listener;
        this.ip = ip;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns 0 on success; a failed login or failed query both return the SDK's last error.
     */
    protected Integer queryWlanInfo(final String... params){
        NET_OUT_WLAN_ACCESSPOINT out;
        Integer error = new Integer(-1);
        loginHandle = INetSDK.LoginEx2(ip, 37777, username,
                    password, 20, null, new NET_DEVICEINFO_Ex(), error);
        if(loginHandle != 0){
            NET_IN_WLAN_ACCESSPOINT in = new NET_IN_WLAN_ACCESSPOINT();
            try {
                System.arraycopy("*".getBytes("UTF-8"), 0, in.szSSID, 0,
                        "*".getBytes("UTF-8").length);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            out = new NET_OUT_WLAN_ACCESSPOINT();
            // 25: query type for WLAN access points
            if(INetSDK.QueryDevInfo(loginHandle, 25, in, out, null, 10000)){
                // Each pass assigns the same object, so the net effect is accessPointInfo = out
                // when nCount > 0.
                for (int i = 0; i < out.nCount; i++) {
                    accessPointInfo = out;
                }
                return 0;
            }
        }
        return INetSDK.GetLastError();
    }

    protected void notifyResult(Integer result){
        if (listener != null){
            listener.onResult(result, accessPointInfo, loginHandle);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return queryWlanInfo();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
