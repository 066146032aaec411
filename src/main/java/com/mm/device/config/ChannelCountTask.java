/*
 * Asks a logged-in device for its video-input channel counts and sorts the requested channel into
 * a state code that goes back through the callback with the error code. doTask runs with a
 * LoginHandle, makes one query with a 5000 ms timeout, and records the outcome in the state field.
 * onPostExecute then passes its Integer result and that state to the callback.
 */
package com.mm.device.config;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEV_CHN_COUNT_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.device.task.AsyncLoginTask;
import com.mm.device.DeviceInfo;

public class ChannelCountTask  extends AsyncLoginTask {
    public interface Callback {
        void onResult(int error,int state);
    }

    private Callback callback;
   /**
    * Stays 0 when the query fails or no branch below matches. For example, nMaxTotal of 0, or a
    * negative channel on a device with four or more inputs, leaves it at 0.
    */
   int
   state =0;
    int channel = -1;


    public ChannelCountTask(DeviceInfo deviceInfo,int channel, Callback callback) {
        this.mLoginDevice = deviceInfo;
        this.channel = channel;
        this.callback = callback;
    }

    protected void notifyResult(Integer result) {
        if (callback != null) {
            callback.onResult(result,state);
        }
    }

    @Override
    protected Integer doTask(LoginHandle handle, String... mtu) {
        NET_DEV_CHN_COUNT_INFO msg = new NET_DEV_CHN_COUNT_INFO();
        boolean ret  = INetSDK.QueryDevState(handle.handle,82,msg,5000);
        if  (ret)
        {
            // 1-通道在范围内，2-通道在范围外
            if (msg.stuVideoIn.nMaxTotal < 4 &&  msg.stuVideoIn.nMaxTotal > 0)
            {
                // A device with one to three inputs in total marks the channel out of range,
                // whatever its index.
                state =2;
            }
            if (msg.stuVideoIn.nMaxTotal >= 4)
            {
                // With four or more inputs, only channels in [0, nMaxLocal) count as in range. For
                // example, with nMaxLocal 4, channel 3 gives state 1 and channel 4 gives state 2.
                if (channel < (msg.stuVideoIn.nMaxLocal) &&  channel >= 0)
                {
                    state = 1;
                }
                else if (channel >= (msg.stuVideoIn.nMaxLocal))
                {
                    state = 2;
                }

            }


            // Success returns 0 even when state is still 0.
            return 0;
        }
        else
        {
            return INetSDK.GetLastError();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyResult((Integer) o);
    }
}
