/*
 * Single shared entry point for starting ability tasks. Here it starts one background task that
 * sends the ability switches for several channels of one device, and wires the caller in as that
 * task's listener when the caller can take the result.
 */
package com.cloud.buss.ability;

import android.content.Context;

import java.util.HashMap;

/** Starts the ability tasks; the caller hears the result if it is a listener. */
public class DeviceAbilityTaskServer {
    /**
     * Built eagerly when the class loads, so instance() always returns this same object and needs
     * no locking.
     */
    private static final DeviceAbilityTaskServer INSTANCE = new DeviceAbilityTaskServer();

    public static DeviceAbilityTaskServer instance() {
        return INSTANCE;
    }

    /**
     * Only a caller that implements the list task's listener gets the result. Any other Context,
     * or null, leaves the listener null, so the request is still sent but its result is dropped.
     */
    public void setChannelListAblityStatus(Context caller, String sn, HashMap<Integer, HashMap<String, Boolean>> features) {
        SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener listener =
                caller instanceof SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener
                        ? (SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener) caller : null;
        // The empty string is ignored, because the task's doInBackground reads only its
        // constructor fields.
        new SetChannelListAbilityStatusTask(listener, sn, features).execute("");
    }
}
