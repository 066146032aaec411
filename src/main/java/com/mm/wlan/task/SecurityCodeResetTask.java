/*
 * Runs a security-code reset for one serial number on a background thread and reports the outcome
 * to a listener. doInBackground picks an app key from the product type, calls the component API's
 * reset and parses the JSON reply into 1 or -1, keeping any reply error code in a field.
 * onPostExecute then passes the result and that code to the listener.
 */
package com.mm.wlan.task;

import android.os.AsyncTask;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityCodeResetTask extends AsyncTask{

    private SecurityCodeResetListener listener;
    private String serialNumber;
    private String productType;
    /**
     * Stays "" when productType matches none of the four names, and that empty key is then sent.
     */
    private String appKey = "";
    private String basicAppKey = "BASIC_APP_KEY_PLACEHOLDER";
    private String viewerAppKey = "VIEWER_APP_KEY_PLACEHOLDER";
    /**
     * Set only when the reply parses and reports failure with an ErrorCode; otherwise it stays
     * null.
     */
    private String errorCode;

    public interface SecurityCodeResetListener{
        void onResult(int result, String errorCode);
    }

    public SecurityCodeResetTask(SecurityCodeResetListener listener, String serialNumber, String productType) {
        this.listener = listener;
        this.serialNumber = serialNumber;
        this.productType = productType;
    }

    /**
     * Returns 1 only when "Success" is true. Bad JSON, a missing key or a false value all return
     * -1.
     */
    private int parseResponse(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            if (resultJson.getBoolean("Success") == true) {
                return 1;
            } else {
                errorCode = resultJson.getString("ErrorCode");
                return -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

        /**
         * The params are ignored. "Plus" and "Lite" select the basic key, and the two EasyViewer
         * names select the viewer key.
         */
        protected Integer resetSecurityCode(final String... params){
            if("Plus".equals(productType) || "Lite".equals(productType)){
                appKey = basicAppKey;
            }else if( "EasyViewerPlus".equals(productType) || "EasyViewerLite".equals(productType)){
                appKey = viewerAppKey;
            }
        String response = Easy4IpComponentApi.instance().ResetSecurityCode(serialNumber, "RESET_KEY_PLACEHOLDER", 1, appKey ,2);
        LogHelper.i("nxw_reset",response,null);
        return parseResponse(response);
    }

    protected void notifyResult(Integer result){
        if (listener != null){
            listener.onResult(result, errorCode);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return resetSecurityCode();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
