/*
 * Turns a map of channel number to ability type into a request body and sends it to the cloud on a
 * background thread. The cloud's result code is parsed first, and the per-channel on/off states
 * are parsed only when that code is 20000. On the main thread the listener then gets the code, the
 * state map and the serial number it was asked about.
 */
package com.cloud.buss.ability;

import android.os.AsyncTask;

import com.cloud.utils.JsonUtil;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.HashMap;

/**
 * Reads from the cloud whether one ability type per channel is on. The listener gets the result,
 * and on 20000 the channels answered with their state.
 */
public class GetChannelAbilityStatusTask extends AsyncTask<String, Integer, Integer> {
    private final GetChannelAbilityStatusListener listener;
    private final String sn;
    private final HashMap<Integer, String> channelTypes;
    /**
     * Stays null unless the result is 20000, so a listener must check the code before it reads the
     * map.
     */
    private HashMap<Integer, Boolean> states;

    public interface GetChannelAbilityStatusListener {
        void getChannelAbilityStatusResult(int code, HashMap<Integer, Boolean> map, String sn);
    }

    public GetChannelAbilityStatusTask(GetChannelAbilityStatusListener listener, String sn, HashMap<Integer, String> channelTypes) {
        this.listener = listener;
        this.sn = sn;
        this.channelTypes = channelTypes;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String json = Easy4IpComponentApi.instance().GetChannelAbilityStatus(sn,
                JsonUtil.makeGetChannelAbilityStatusBody(channelTypes).toString());
        int result = JsonUtil.parseJSONToResult(json);
        // Any other code skips the state parsing, and the listener then gets a null map.
        if (result == 20000) {
            states = JsonUtil.parseChannelAbilityStatus(json);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // With a null listener the request is still sent, but nothing hears the outcome.
        if (listener != null) {
            listener.getChannelAbilityStatusResult(result, states, sn);
        }
    }
}
