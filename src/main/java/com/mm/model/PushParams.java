package com.mm.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A push subscription to register on a device: the subscribed events with their channels, the
 * app's register id and the push and auth servers. pushType picks the config form sent.
 */
public class PushParams {
    public HashMap<String, ArrayList<Integer>> subscribes = new HashMap<>();
    public String registerId;
    public String appId;
    public long periodOfValidity;
    public String authServerAddr;
    public int authServerPort;
    public String pushServerMainAddr;
    public int pushServerMainPort;
    public String pushServerAddr;
    public int pushServerPort;
    public String user;
    public String password;
    public String devName;
    public String devId;
    public int pushType;
    public String configKey;
    public String callNoAnsweredNumber;
}
