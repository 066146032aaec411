package com.mm.push;

import java.util.HashMap;
import java.util.Map;

/**
 * The pushes kept for one account's device group: push id to the stored record.
 */
public class PushGroup {
    private String name;
    private Map<Integer, String> pushMap = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<Integer, String> getPushMap() {
        return pushMap;
    }

    public void setPushMap(Map<Integer, String> pushMap) {
        this.pushMap = pushMap;
    }
}
