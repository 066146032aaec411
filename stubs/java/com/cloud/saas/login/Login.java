// Stand-in for the SaaS P2P login library (com.cloud.saas.login.Login), which can't be had.
// It keeps the devices added to it (the JSON list of device logins the app sends, or serials
// separated by ';'); an added device counts as connected (state 1) and its P2P port is the
// device's own port as the cloud account stand-in knows it, on this machine.
package com.cloud.saas.login;

import com.mm.easy4IpApi.Easy4IpComponentApi;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashSet;
import java.util.Set;

public class Login {
    private static final Login INSTANCE = new Login();
    private final Set<String> devices = new LinkedHashSet<>();
    private boolean connected = true;
    private String clientId;
    private int maxDevices = Integer.MAX_VALUE;

    public static Login getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String restApi, int port, String appKey, String appSecret) {
        connected = true;
    }

    public synchronized void uninit() {
        devices.clear();
    }

    public synchronized void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public synchronized void setMaxDeviceNum(int num) {
        maxDevices = num;
    }

    /** The serials of devicesID: a JSON list of device logins (each with its Sn), or serials separated by ';'. */
    private static String[] serials(String devicesID) {
        if (!devicesID.trim().startsWith("[")) {
            return devicesID.split(";");
        }
        try {
            JSONArray list = new JSONArray(devicesID);
            String[] sns = new String[list.length()];
            for (int i = 0; i < sns.length; i++) {
                sns[i] = list.getJSONObject(i).optString("Sn");
            }
            return sns;
        } catch (JSONException e) {
            return new String[0];
        }
    }

    public synchronized boolean addDevices(String devicesID) {
        for (String sn : serials(devicesID)) {
            if (!sn.isEmpty() && devices.size() < maxDevices) {
                devices.add(sn);
            }
        }
        return true;
    }

    public synchronized boolean delDevices(String devicesID) {
        for (String sn : serials(devicesID)) {
            devices.remove(sn);
        }
        return true;
    }

    public synchronized void delAllDevices() {
        devices.clear();
    }

    public synchronized boolean disConnectAll() {
        connected = false;
        return true;
    }

    public synchronized boolean reConnectAll() {
        connected = true;
        return true;
    }

    public synchronized int getDevState(String sn) {
        return connected && devices.contains(sn) ? 1 : 0;
    }

    public synchronized int getErrNo(String sn) {
        return getDevState(sn) == 1 ? 0 : 100;
    }

    public synchronized String getDevLogInfo(String sn) {
        return sn + (getDevState(sn) == 1 ? " connected" : " not connected");
    }

    /** No NetSDK handle is made by the P2P layer here. */
    public long getNetSDKHandler(String sn, int channel) {
        return 0;
    }

    public long getNetSDKHandler(String sn, String user, String password, int timeout, long contextId) {
        return 0;
    }

    public int getP2PPort(String sn, int channel) {
        return getP2PPort(sn, channel, 0);
    }

    public int getP2PPort(String sn, int channel, int streamType) {
        return getDevState(sn) == 1 ? Easy4IpComponentApi.instance().GetDevicePrivatePort(sn) : 0;
    }
}
