/*
 * Builds the UTF-8 JSON request that asks a device, through configManager.setConfig, to store a
 * mobile push notification configuration. The caller fills the public fields, then toBytes nests
 * them under params.table, keyed by configKey, with the name MobilePushNotificationCfg and one
 * Subscribes entry per key in subscribes. Any JSON or encoding failure makes toBytes return null
 * instead of throwing.
 */
package com.mm.push.config;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushConfigBuilder {
    public String configKey;

    public String mainServerAddress;
    public int mainServerPort;
    public long periodOfValidity;

    public String authServerAddr;
    public int authServerPort;

    public String pushServerAddr;
    public int pushServerPort;

    public String user;
    public String password;

    public String devName;
    public String devId;

    public String registerId;
    public String appId;

    /**
     * Each key becomes one Subscribes entry, with its list, if present, sent as Indexs; HashMap
     * iteration order decides the order of the entries.
     */
    public HashMap<String, ArrayList<Integer>> subscribes = new HashMap<>();
    public String callNoAnsweredNumber;

    public byte[] toBytes() {
        JSONObject object;
        try {
            JSONObject subObj = new JSONObject();
            subObj.put("ServerType", "Android");
            subObj.put("PeriodOfValidity", periodOfValidity);
            subObj.put("AuthServerAddr", authServerAddr);
            subObj.put("AuthServerPort", authServerPort);
            subObj.put("PushServerAddr", pushServerAddr);
            subObj.put("PushServerPort", pushServerPort);

            JSONObject jsonMain = new JSONObject();
            jsonMain.put("Address", mainServerAddress);
            jsonMain.put("Port", mainServerPort);

            subObj.put("PushServerMain", jsonMain);
            subObj.put("User", user);
            subObj.put("Password", password);
            subObj.put("Certificate", "");
            subObj.put("SecretKey", "");
            subObj.put("DevName", devName);
            subObj.put("DevID", devId);

            subObj.put("RegisterID", registerId);
            subObj.put("AppID", appId);

            JSONArray sub = new JSONArray();
            Set<Map.Entry<String, ArrayList<Integer>>> entrySet = subscribes.entrySet();
            for(Map.Entry<String, ArrayList<Integer>> entry : entrySet){
                JSONObject subDeal = new JSONObject();
                // key format: "Code" or "Code&SubCode"
                String[] split = entry.getKey().split("&");
                subDeal.put("Code", split[0]);
                // A key A&B gives Code A and SubCode B, while a plain key A gives a split of
                // length 1 and a JSON null SubCode.
                subDeal.put("SubCode", (split.length > 1 ? split[1] : JSONObject.NULL));

                // org.json drops a key that is put with a null value, so a null list leaves Indexs
                // out of this entry.
                if(entry.getValue() == null){
                    subDeal.put("Indexs", null);
                }else{
                    JSONArray indexArr = new JSONArray(entry.getValue());
                    subDeal.put("Indexs", indexArr);
                }

                // Only the CallNoAnswered code carries the extra Number block, taken from
                // callNoAnsweredNumber.
                if(split[0].equals("CallNoAnswered")){
                    JSONObject playBackObj = new JSONObject();
                    playBackObj.put("Number", callNoAnsweredNumber);
                    subDeal.put("CallNoAnswered", playBackObj);
                }

                sub.put(subDeal);
            }
            subObj.put("Subscribes", sub);

            JSONObject configObj = new JSONObject();
            configObj.put(configKey, subObj);

            JSONObject paramsObj = new JSONObject();
            paramsObj.put("table", configObj);
            paramsObj.put("name", "MobilePushNotificationCfg");
            paramsObj.put("channel", -1);

            object = new JSONObject();
            object.put("method", "configManager.setConfig");
            object.put("params", paramsObj);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // After serialising, any channel":0 text is rewritten to channel":-1 before the string
            // is encoded as UTF-8.
            return object.toString().replaceAll("channel\":0", "channel\":-1").getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
