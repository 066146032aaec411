/*
 * Has the same flow as the single-channel task, but the map is keyed by channel number with each
 * channel's features inside. The body is built by makeSetChannelsAbilityStatusBody and goes
 * through the same SetChannelAbilityStatus cloud call. The listener gets the parsed code and the
 * original map back on the main thread.
 */
package com.cloud.buss.ability;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.HashMap;

/** Switches abilities of several channels of a device at once; the listener gets the result and what was sent. */
public class SetChannelListAbilityStatusTask extends AsyncTask<String, Integer, Integer> {
    private final SetChannelAbilityStatusListener listener;
    private final String sn;
    private final HashMap<Integer, HashMap<String, Boolean>> features;

    /**
     * Separate from SetChannelAbilityStatusTask's interface of the same name: this one takes no
     * channel argument, only the whole channel map.
     */
    public interface SetChannelAbilityStatusListener {
        void setChannelAbilityStatusResult(int result, String sn, HashMap<Integer, HashMap<String, Boolean>> map);
    }

    public SetChannelListAbilityStatusTask(SetChannelAbilityStatusListener listener, String sn,
                                           HashMap<Integer, HashMap<String, Boolean>> features) {
        this.listener = listener;
        this.sn = sn;
        this.features = features;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The params are ignored; the serial number and the map both come from the constructor.
        return JsonUtil.parseJSONToResult(Easy4IpComponentApi.instance().SetChannelAbilityStatus(sn,
                JsonUtil.makeSetChannelsAbilityStatusBody(features).toString()));
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (listener != null) {
            listener.setChannelAbilityStatusResult(result, sn, features);
        }
    }
}
