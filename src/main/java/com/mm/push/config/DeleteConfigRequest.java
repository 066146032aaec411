/*
 * Builds the UTF-8 JSON body for a configManager.deleteConfig call that removes one
 * push-notification config entry. The type field picks which of two entry names is built, and
 * MobilePushManager.deleteConfig fills the fields and sends the bytes.
 */
package com.mm.push.config;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteConfigRequest {
    public int type = 1;
    public String configName;
    public String configSuffix;

    public byte[] toJsonBytes() {
        JSONObject req = new JSONObject();
        try {
            JSONObject param = new JSONObject();
            StringBuilder sb = new StringBuilder();
            // Type 1 yields "MobilePushNotification.<configName>", and any other value yields
            // "MobilePushNotificationCfg.<configName>+<configSuffix>". For example, type 2, name
            // "abc" and suffix "x" give "MobilePushNotificationCfg.abc+x".
            String str = this.type == 1 ? "MobilePushNotification." : "MobilePushNotificationCfg.";
            sb.
                    append(str).
                    append(this.configName);
            // Only the Cfg table entry carries the suffix
            if (this.type != 1) {
                sb.
                        append("+").
                        append(this.configSuffix);
            }
            param.put("name", sb.toString());
            param.put("options", new JSONArray());
            req.put("method", "configManager.deleteConfig");
            req.put("params", param);
        } catch (JSONException e2) {
            e2.printStackTrace();
            // Either failure returns null rather than throwing, so callers must handle null bytes.
            return null;
        }
        try {
            return
                    req.
                            toString().
                            getBytes("utf-8");
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
            return null;
        }
    }
}
