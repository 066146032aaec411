/*
 * Sends Wi-Fi settings for a chosen access point to a device through the device SDK on a
 * background thread. applyWlanConfig logs in on port 37777 and builds one WLAN info record, with
 * an encryption code that parseEncryption derives from the access point's auth mode and algorithm.
 * It copies the SSID and key into fixed-size buffers, sends the record and logs out, and
 * onPostExecute hands 1 or -1 to the listener.
 */
package com.mm.wlan.task;

import android.os.AsyncTask;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.company.NetSDK.NET_WLAN_ACCESSPOINT_INFO;
import com.company.NetSDK.SDKDEV_WLAN_INFO;
import com.mm.android.dahua.utility.LogHelper;

import java.io.UnsupportedEncodingException;

public class WlanConfigTask extends AsyncTask {

    private WlanConfigListener listener;
    private String ip;
    private String username;
    private String password;
    private NET_WLAN_ACCESSPOINT_INFO accessPoint;
    private String wifiKey;

    public WlanConfigTask(WlanConfigListener listener, String ip, String username, String password,
                          NET_WLAN_ACCESSPOINT_INFO accessPoint, String wifiKey){
        this.listener = listener;
        this.ip = ip;
        this.username = username;
        this.password = password;
        this.accessPoint = accessPoint;
        this.wifiKey = wifiKey;
    }


    /**
     * Maps the access point's auth mode and algorithm pair to the device's encryption code. For
     * example, algorithm 2 with auth 4 gives 6, algorithm 3 with auth 2 gives 8, and algorithm 4
     * with auth 8 gives 4. Any pair not listed, such as algorithm 1 with auth 2 or any algorithm
     * above 4, returns the algorithm value itself.
     */
    private int parseEncryption(int nAuthMode ,int nEncrAlgr){

        switch(nEncrAlgr){
            case 0x00:
                if(nAuthMode == 0x00){
                    return 0x01;
                }
                break;
            case 0x01:
                if(nAuthMode == 0 ){
                    return 0x02;
                }else if(nAuthMode == 1){
                    return 0x03;
                }
                break;
            case 0x02:
                if(nAuthMode == 0x02 || nAuthMode == 0x04){
                    return nAuthMode + 2;
                }else if( nAuthMode == 0x03 || nAuthMode == 0x05 || nAuthMode == 0x07 ||
                        nAuthMode == 0x08 ){
                    return 0x04;
                }
                break;
            case 0x03:
                if(nAuthMode == 0x02 || nAuthMode == 0x04){
                    return nAuthMode + 6;
                }else if( nAuthMode == 0x03 || nAuthMode == 0x05 || nAuthMode == 0x07 ){
                    return 0x05;
                }else if(nAuthMode == 0x08){
                    return nAuthMode;
                }
                break;
            case 0x04:
                if(nAuthMode == 0x02 || nAuthMode == 0x04){
                    return nAuthMode + 2;
                }else if( nAuthMode == 0x03 || nAuthMode == 0x05 || nAuthMode == 0x07 ){
                    return 0x05;
                }else if(nAuthMode == 0x08){
                    return 0x04;
                }
                break;

        }
        return nEncrAlgr;
    }


    protected Integer applyWlanConfig(String... params){
        Integer error = new Integer(-1);
        // A zero handle means the login failed, and the SDK's last error is logged.
        long loginHandle = INetSDK.LoginEx2(ip, 37777, username,
                password, 20, null, new NET_DEVICEINFO_Ex(), error);
        if(loginHandle == 0){
            LogHelper.i("nxw_loginerror1", INetSDK.GetLastError()+"", null);
        }
        SDKDEV_WLAN_INFO[] infos = new SDKDEV_WLAN_INFO[1];
        infos[0] = new SDKDEV_WLAN_INFO();
        int nEncyptionType = parseEncryption(accessPoint.nAuthMode,accessPoint.nEncrAlgr);
        infos[0].nEncryption = nEncyptionType;
        infos[0].byConnectedFlag = 0x01;
        // Buffers are sized here: 36 bytes for the SSID, 32 for each of four key slots and 128 for
        // the WPA key.
        infos[0].szSSID =  new byte[36];
        infos[0].szKeys[0] = new byte[32];
        infos[0].szKeys[1] = new byte[32];
        infos[0].szKeys[2] = new byte[32];
        infos[0].szKeys[3] = new byte[32];
        infos[0].szWPAKeys = new byte[128];
        // The copy uses the source length, so the access point's SSID must be at most 36 bytes or
        // arraycopy throws.
        System.arraycopy(accessPoint.szSSID, 0, infos[0].szSSID, 0, accessPoint.szSSID.length);
        try {
            // The key is truncated to each buffer. A 40-byte key keeps 32 bytes in the first slot
            // and all 40 in the WPA buffer; the other three slots stay zero.
            System.arraycopy(wifiKey.getBytes("UTF-8"), 0, infos[0].szKeys[0], 0,
                    Math.min(wifiKey.getBytes("UTF-8").length, infos[0].szKeys[0].length));
            System.arraycopy(wifiKey.getBytes("UTF-8"), 0, infos[0].szWPAKeys, 0,
                    Math.min(wifiKey.getBytes("UTF-8").length, infos[0].szWPAKeys.length));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 21: WLAN device configuration command
        boolean configured = INetSDK.SetDevConfig(loginHandle,21,-1,infos,5000);
        // Logout runs only for a handle that a successful login returned.
        if(loginHandle != 0){
            INetSDK.Logout(loginHandle);
        }
        // The result depends only on SetDevConfig: 1 if it reports success, otherwise -1.
        if(configured){
            return 1;
        }
        return -1;
    }


    protected void notifyResult(Integer result){
        if (listener != null){
            listener.onResult(result);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return applyWlanConfig();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer)o);
    }

    public interface WlanConfigListener{
        void onResult(int result);
    }
}
