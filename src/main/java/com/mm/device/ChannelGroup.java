package com.mm.device;

/**
 * A device stored with group id 2 or 3 (an alarm box or door station) together with its parts.
 * Its name is the device name, its uid the value kept in the "uid" column and its connect mode
 * the stored state.
 */
public class ChannelGroup extends DeviceItem {
    private String groupName;
    private boolean pushEnabled;
    private String authCode;



    public void setDeviceId(int id) {
        setId(id);
    }

    public String getBoxId() {
        return getSn();
    }



    public String getUid() {
        return getIp();
    }

    public void setUid(String uid) {
        setIp(uid);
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

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isPushed() {
        return isSubscribed();
    }

    public void setPushed(boolean pushed) {
        setSubscribed(pushed);
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public String getAuthCode() {
        return authCode;
    }
}
