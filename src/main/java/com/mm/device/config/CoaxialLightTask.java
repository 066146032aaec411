/*
 * Reads or writes the coaxial light configuration of one channel, with the set flag choosing the
 * direction. In read mode doTask stores the fetched configuration in info. In write mode it sends
 * the info given to the constructor. onPostExecute reports the result together with set and info,
 * which lets a shared callback tell reads from writes.
 */
package com.mm.device.config;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class CoaxialLightTask  extends AsyncLoginTask {
    public interface Callback {
        void onResult(int error, boolean set, NET_CFG_COAXIAL_LIGHT_INFO info);
    }

    private Callback callback;
    private int channel = -1;
    private boolean set = false;
    /**
     * Holds the configuration to write, or after a successful read the configuration fetched. The
     * constructor leaves it null when given null.
     */
    private NET_CFG_COAXIAL_LIGHT_INFO info;

    public CoaxialLightTask(DeviceInfo deviceInfo,int channel, boolean set, NET_CFG_COAXIAL_LIGHT_INFO info,Callback callback) {
        this.mLoginDevice = deviceInfo;

        this.callback = callback;
        this.channel = channel;
        this.set  = set;
        if(info != null){
            this.info  = info;
        }
    }

    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result,set,info);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... mtu) {
        // A read fills a fresh struct and assigns info only on success, so a failed read hands the
        // callback the info passed in, which is null when the task comes from getCoaxialLight.
        if(!set){
            NET_CFG_COAXIAL_LIGHT_INFO coaxial = new NET_CFG_COAXIAL_LIGHT_INFO();

            if  (INetSDK.GetConfig (handle.handle,
                    6, channel, coaxial, 5000, null))
            {
                this.info = coaxial;
                return  0;
            }
            return INetSDK.GetLastError();
        }
        
        // With set true but no info, no SDK call is made and the SDK's last error is returned as
        // it stands.
        if (info != null)
        {
            if (INetSDK.SetConfig (handle.handle,
                    6, channel, info, 5000, null, null))
            {
                return 0;
            }
            else
            {
                return INetSDK.GetLastError();
            }
        }
        return INetSDK.GetLastError();
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
