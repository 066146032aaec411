package com.mm.device;

/**
 * A device stored with group id 2 or 3 (an alarm box or door station) together with its parts.
 * Its connect mode is the stored state.
 */
public class ChannelGroup extends DeviceItem {
    private String authCode;

    public void setDeviceId(int id) {
        setId(id);
    }

    public String getBoxId() {
        return getSn();
    }

    /** The tag the push service files this device's alarms under: its uid. */
    public String getPushTag() {
        return getIp();
    }

    public int getConnectMode() {
        return getState();
    }

    public void setConnectMode(int connectMode) {
        setState(connectMode);
    }

    public String getAuthCode() {
        return authCode;
    }
}
