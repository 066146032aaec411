/*
 * Turns app push settings into UTF-8 JSON for a configManager.setConfig call on the
 * MobilePushNotification config with channel -1. Callers set the public fields and then call one
 * of two serializers, each of which nests the settings under table.<tableKey>. Both write an
 * Android server type and at least one Subscribes item per map entry, split from "Code&SubCode"
 * keys. One serializer adds a SceneChange companion item, while the other adds a gateway type and
 * an encoded SecretKey. Either returns null if building or encoding fails.
 */
package com.mm.push.config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.mm.util.text.StringEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetConfigRequest {
    /**
     * Maps a "Code" or "Code&SubCode" key to its channel indexes, and a null list yields no Indexs
     * array.
     */
    public HashMap<String, ArrayList<Integer>> subscribes = new HashMap<>();
    /**
     * Key of the single table entry; MobilePushManager passes the register ID here.
     */
    public String tableKey;

    public long periodOfValidity;

    public String user;

    public String password;

    public String authServerAddr;

    public int authServerPort;

    public String pushServerAddr;
    public String pushServerMainAddr;
    public int pushServerPort;
    public int pushServerMainPort;
    public String devName;
    public String devId;

    /**
     * Builds {method, params:{table:{tableKey:{...}}, name, channel}} and writes Certificate and
     * SecretKey as empty strings.
     */
    public byte[] toAndroidJsonBytes() {
        JSONObject req = new JSONObject();
        try {
            JSONObject tableobj = new JSONObject();
            tableobj.put("ServerType", "Android");
            tableobj.put("PeriodOfValidity", this.periodOfValidity);
            tableobj.put("AuthServerAddr", this.authServerAddr);
            tableobj.put("AuthServerPort", this.authServerPort);
            tableobj.put("PushServerAddr", this.pushServerAddr);
            tableobj.put("PushServerPort", this.pushServerPort);

            JSONObject mainobj = new JSONObject();
            mainobj.put("Address", this.pushServerMainAddr);
            mainobj.put("Port", this.pushServerMainPort);
            tableobj.put("PushServerMain", mainobj);

            tableobj.put("User", user);
            tableobj.put("Password", password);
            tableobj.put("Certificate", "");
            tableobj.put("SecretKey", "");
            tableobj.put("DevName", this.devName);
            tableobj.put("DevID", devId);
            JSONArray subscribearray = new JSONArray();
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = this.subscribes.entrySet().iterator();
            // The loop ends only when the iterator is exhausted, and item order follows HashMap
            // iteration, so the order within Subscribes is not fixed.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Map.Entry<String, ArrayList<Integer>> entry = it.next();
                JSONObject subscribe = new JSONObject();

                JSONObject objCloseDoor = null;

                String code = entry.getKey();
                String[] strArray = code.split("&");
                subscribe.put("Code", strArray[0]);
                if (strArray.length > 1) {
                    subscribe.put("SubCode", strArray[1]);
                    // A SceneChange sub-code is also subscribed as a code of its own
                    if ("SceneChange".equals(strArray[1])) {
                        objCloseDoor = new JSONObject();
                        objCloseDoor.put("Code", "SceneChange");
                        objCloseDoor.put("SubCode", JSONObject.NULL);
                    }
                } else {
                    // JSONObject.NULL keeps SubCode present in the output as an explicit JSON
                    // null.
                    subscribe.put("SubCode", JSONObject.NULL);
                }
                if (entry.getValue() == null) {
                    subscribe.put("Indexs", null);
                    if (objCloseDoor != null) {
                        objCloseDoor.put("Indexs", null);
                    }
                } else {
                    // When a companion item exists, both items share this one JSONArray built from
                    // the channel list.
                    JSONArray positionargs = new JSONArray(entry.getValue());
                    subscribe.put("Indexs", positionargs);
                    if (objCloseDoor != null) {
                        objCloseDoor.put("Indexs", positionargs);
                    }
                }

                subscribearray.put(subscribe);

                if (objCloseDoor != null) {
                    subscribearray.put(objCloseDoor);
                }
            }
            tableobj.put("Subscribes", subscribearray);

            JSONObject tablejason = new JSONObject();
            tablejason.put(this.tableKey, tableobj);

            JSONObject params = new JSONObject();
            params.put("table", tablejason);
            params.put("name", "MobilePushNotification");
            params.put("channel", -1);

            req.put("method", "configManager.setConfig");
            req.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        try {
            return req.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Has the same structure as toAndroidJsonBytes but no SceneChange companion item. It adds
     * PushGatewayType and a SecretKey produced by StringEncoder.encode on a fixed string.
     */
    public byte[] toJpushJsonBytes() {
        JSONObject req = new JSONObject();
        try {
            JSONObject tableobj = new JSONObject();
            tableobj.put("ServerType", "Android");
            tableobj.put("PeriodOfValidity", this.periodOfValidity);
            tableobj.put("AuthServerAddr", this.authServerAddr);
            tableobj.put("AuthServerPort", this.authServerPort);
            tableobj.put("PushServerAddr", this.pushServerAddr);
            tableobj.put("PushServerPort", this.pushServerPort);
            tableobj.put("PushGatewayType", "AndroidJPush");
            JSONObject mainobj = new JSONObject();
            mainobj.put("Address", this.pushServerMainAddr);
            mainobj.put("Port", this.pushServerMainPort);
            tableobj.put("PushServerMain", mainobj);

            tableobj.put("User", user);
            tableobj.put("Password", password);
            tableobj.put("Certificate", "");
            tableobj.put("SecretKey", StringEncoder.encode("YOUR_APP_KEY:YOUR_MASTER_SECRET"));
            tableobj.put("DevName", this.devName);
            tableobj.put("DevID", devId);
            JSONArray subscribearray = new JSONArray();
            Iterator<Map.Entry<String, ArrayList<Integer>>> it = this.subscribes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ArrayList<Integer>> entry = it.next();
                JSONObject subscribe = new JSONObject();

                String code = entry.getKey();
                String[] strArray = code.split("&");
                subscribe.put("Code", strArray[0]);
                if (strArray.length > 1) {
                    subscribe.put("SubCode", strArray[1]);
                } else {
                    subscribe.put("SubCode", JSONObject.NULL);
                }
                if (entry.getValue() == null) {
                    subscribe.put("Indexs", null);
                } else {
                    JSONArray positionargs = new JSONArray(entry.getValue());
                    subscribe.put("Indexs", positionargs);
                }
                subscribearray.put(subscribe);
            }
            tableobj.put("Subscribes", subscribearray);

            JSONObject tablejason = new JSONObject();
            tablejason.put(this.tableKey, tableobj);

            JSONObject params = new JSONObject();
            params.put("table", tablejason);
            params.put("name", "MobilePushNotification");
            params.put("channel", -1);

            req.put("method", "configManager.setConfig");
            req.put("params", params);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            return req.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
