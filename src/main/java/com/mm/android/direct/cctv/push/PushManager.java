package com.mm.android.direct.cctv.push;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.push.config.MobilePushManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Subscribes this phone to a device's alarm pushes. A subscription names the event types with
 * their channels; an empty map, or a short period, cancels it.
 */
public class PushManager {
    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * The push registration id of this phone, or null before one is known.
     */
    public String getRegisterId(Context context) {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Sends the subscription to the logged-in device. topic and type (1 camera, 2 alarm box) say
     * which part of the app the pushes are for.
     */
    public boolean setPushConfig(long loginHandle, String registerId, String topic, long period,
                                 Map<String, ArrayList<Integer>> events, String devId, String devName, int type) {
        return MobilePushManager.getInstance().setAndroidSubscribe(loginHandle, registerId, period, events, devName, devId);
    }

    /**
     * Motion detection on the first channel, used until the user has picked alarm types.
     */
    public HashMap<String, ArrayList<Integer>> getDefaultAlarmTypeMap() {
        HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> channels = new ArrayList<Integer>();
        channels.add(0);
        map.put("VideoMotion", channels);
        return map;
    }

    /**
     * alarmTypes is a JSON object of event type to channel array, as {"VideoMotion":[0,1]}.
     */
    public HashMap<String, ArrayList<Integer>> getAlarmTypeMap(String alarmTypes) {
        HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
        try {
            JSONObject types = new JSONObject(alarmTypes);
            Iterator<String> keys = types.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = types.getJSONArray(key);
                ArrayList<Integer> channels = new ArrayList<Integer>();
                for (int i = 0; i < array.length(); i++) {
                    channels.add(array.getInt(i));
                }
                map.put(key, channels);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * A door station pushes its local alarm input.
     */
    public HashMap<String, ArrayList<Integer>> getVtoEventMap() {
        HashMap<String, ArrayList<Integer>> map = new HashMap<String, ArrayList<Integer>>();
        ArrayList<Integer> channels = new ArrayList<Integer>();
        channels.add(0);
        map.put("AlarmLocal", channels);
        return map;
    }
}
