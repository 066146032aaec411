// Stand-in for the SaaS cloud REST client's client environment (the client can't be had): keeps
// the client values that would go into the request headers.
package com.cloud.saas.common.rest.client;

import java.util.HashMap;
import java.util.Map;

public class HsviewClientEnvironment_inside {
    private static final Map<String, String> values = new HashMap<>();

    public static synchronized void setClient(String key, String value) {
        values.put("client." + key, value);
    }

    public static synchronized void setProject(String value) {
        values.put("project", value);
    }

    public static synchronized void setClientPushId(String value) {
        values.put("pushId", value);
    }

    public static synchronized void setClientVersion(String value) {
        values.put("version", value);
    }

    public static synchronized void setClientUaInfo(String model, String os, String appVersion, String brand,
                                                    String deviceId, String appId, String extra) {
        values.put("ua", model + "/" + os + "/" + appVersion + "/" + brand + "/" + deviceId + "/" + appId + "/" + extra);
    }
}
