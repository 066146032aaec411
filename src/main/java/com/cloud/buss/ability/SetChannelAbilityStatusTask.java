/*
 * Builds one channel's ability-switch body from the channel number and the feature map, and sends
 * it to the cloud on a background thread. It returns the parsed result code. On the main thread
 * the listener gets that code together with the same serial, channel and map it was built with, so
 * the listener can apply the change locally once the code shows success.
 */
package com.cloud.buss.ability;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.HashMap;

/** Switches abilities of one channel on or off in the cloud; the listener gets the result and what was sent. */
public class SetChannelAbilityStatusTask extends AsyncTask<String, Integer, Integer> {
    private final SetChannelAbilityStatusListener listener;
    private final String sn;
    private final int channel;
    private final HashMap<String, Boolean> features;

    public interface SetChannelAbilityStatusListener {
        void setChannelAbilityStatusResult(int code, String sn, int channelNum, HashMap<String, Boolean> map);
    }

    public SetChannelAbilityStatusTask(SetChannelAbilityStatusListener listener, String sn, int channel,
                                       HashMap<String, Boolean> features) {
        this.listener = listener;
        this.sn = sn;
        this.channel = channel;
        this.features = features;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The varargs params are ignored; everything that is sent comes from the constructor
        // fields.
        return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().SetChannelAbilityStatus(sn,
                JsonUtil.makeSetChannelAbilityStatusBody(channel, features).toString()));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            // The feature map is passed back as the same reference the task was given, not as a
            // copy.
            listener.setChannelAbilityStatusResult(result, sn, channel, features);
        }
    }
}
