/*
 * Switches a coaxial light or similar output on or off for one channel, either directly on the
 * device or through the cloud service, and reports the outcome. Unlike the other tasks here it
 * extends AsyncTask itself and handles its own login. runTask takes the local path (login, control
 * call, release) when cloud is false and the cloud path otherwise. The callback echoes cloud,
 * type, enabled, device id and channel alongside the error, so a listener can tell which request a
 * result belongs to.
 */
package com.mm.device.config;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_CONTROL_COAXIAL_CONTROL_IO;
import com.company.NetSDK.NET_OUT_CONTROL_COAXIAL_CONTROL_IO;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.mobilecommon.utils.DateFormatter;
import com.mm.android.session.AppSession;
import com.mm.device.login.session.DeviceLoginHelper;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.device.DeviceInfo;

import java.util.HashMap;

/***同轴一键控制任务***/
public class CoaxialControlTask  extends AsyncTask {
    private DeviceInfo device;
    private  boolean cloud = false;
    private Callback callback;
    private boolean enabled;
    private int type ;
    private int channel;
    public interface Callback {
        void onResult(boolean cloud,int error,int type,boolean enabled,int did,int channel);
    }


    public CoaxialControlTask(DeviceInfo device,boolean cloud,int channel,int type, boolean enabled, Callback callback) {
        this.device = device;
        this.cloud = cloud;
        this.callback = callback;
        this.enabled = enabled;
        this.type = type;
        this.channel = channel;
    }



    /**
     * Type 0 sends the enabled flag as the "whiteLight" ability status and returns the result
     * parsed from the response. Type 1 ignores enabled and pushes the phone's current time to the
     * device, returning 20000 when any response arrives. Any other type, or an exception before a
     * result is set, yields -1.
     */
    private Integer applyCloudSetting(){
        int ret = -1;
        try{
            HashMap<String,Boolean> values = new HashMap<String, Boolean>();
            if(type == 0 )//白光
            {
                values.put("whiteLight",enabled);
                String request = JsonUtil.makeSetDeviceAbilityStatusBody(values).toString();
                String response = Easy4IpComponentApi.instance().SetDeviceAbilityStatus(device.getSn(),request);
                ret = JsonUtil.parseJSONToResult(response);
                return ret;
            }else
            if(type == 1)
            {

                // The pattern gives a four-digit year, then two-digit month and day, a literal T,
                // and two-digit hours, minutes and seconds.
                String time = DateFormatter.formatCurrentTime("%04d%02d%02dT%02d%02d%02d");
                String response = AppSession.getInstance().setDeviceTime(device.getSn(),time, 15000);
                if(response != null){
                    ret = 20000;
                }
            }
        }catch (Exception ee){
            ee.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds one control entry: type 0 or 1 picks emType 1 or 2, enabled picks switch value 1 and
     * disabled picks 2, and the mode is 2 in both cases. Returns 0 on success or the SDK's last
     * error.
     */
    private Integer controlCoaxialIo(LoginHandle handle){
        NET_IN_CONTROL_COAXIAL_CONTROL_IO in = new NET_IN_CONTROL_COAXIAL_CONTROL_IO();
        in.nChannel  = channel;
        in.nInfoCount = 1;
        if(type == 0 ){
            in.stInfo[0].emType = 1;
            if(enabled){
                in.stInfo[0].emSwicth = 1;
            }else{
                in.stInfo[0].emSwicth = 2;
            }
            in.stInfo[0].emMode =  2;
        }else
        if(type == 1){
            in.stInfo[0].emType = 2;
            if(enabled){
                in.stInfo[0].emSwicth = 1;
            }else{
                in.stInfo[0].emSwicth = 2;
            }
            in.stInfo[0].emMode =  2;
        }
        NET_OUT_CONTROL_COAXIAL_CONTROL_IO out = new NET_OUT_CONTROL_COAXIAL_CONTROL_IO();
        return INetSDK.ControlDeviceEx(handle.handle, 65559,in,out,5000)?0:INetSDK.GetLastError();
    }

    protected Integer runTask(String... mtu) {

        if(cloud == false){
            LoginHandle handle = DeviceLoginHelper.getInstance().loginDevice(device);
            // A zero handle means the login failed; its error code is returned and nothing is
            // released.
            if (handle.handle == 0L) {
                return handle.errorCode;
            }
           int ret = controlCoaxialIo(handle);
            // Releases the login keyed by the device id string after the control call, whether
            // that call succeeded or not.
            LoginManager.instance().release(String.valueOf(device.getId()));
            return ret;
        }else{
            return applyCloudSetting();
        }
    }

    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(cloud,result,type,enabled,device.getId(),channel);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[]) params);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
