package com.mm.device;

/**
 * A device stored with group id 2 or 3 (an alarm box or door station) together with its parts.
 * Its connect mode is that group id (2 alarm box, 3 wired alarm device), the "type" column the
 * lookups by connect mode query.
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
        return getGroupId();
    }

    public void setConnectMode(int connectMode) {
        setGroupId(connectMode);
    }

    public String getAuthCode() {
        return authCode;
    }
}
