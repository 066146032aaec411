/*
 * A serializable record of one device: connection fields, flags and ordering, with a serial-format
 * check. Several accessors under other names read and write the same fields, so a change through
 * one shows in its aliases. Push switching is not kept in the object: isPushEnabled and
 * setPushEnabled go through PushStateManager by the device id.
 */
package com.mm.device;

import com.cloud.db.entity.DeviceEntity;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    /**
     * Accepted serial prefixes, compared against the upper-cased serial by isValidSn.
     */
    public static final String[] SN_PREFIXES = new String[]{"FHV", "DNR"};

    /**
     * 0 until a stored id is set; isCloudDevice and the push records key on it.
     */
    private int id = 0;
    /**
     * Also returned by getAddress, getSerialNumber and getDeviceSn; removeLegacyDevices compares
     * it against an IP address given as text.
     */
    private String sn;
    /**
     * Also holds the uid and uuid values through their accessors, and setPushEnabled passes it
     * into the push record.
     */
    private String ip;
    /**
     * Kept as text, so removeLegacyDevices compares it against "37777" as a string.
     */
    private String port;
    private String username;
    private String password;
    private String deviceName;
    private int channelCount;
    private int type = 0;
    private int playNum;
    /**
     * Shared with getDeviceType and setDeviceType, so it holds whichever value was written last.
     */
    private int groupId = 0;
    private int state = 0;

    private boolean enabled;
    private boolean favorite;
    private boolean live;
    private boolean shared = false;
    /**
     * Backs isSubscribed and isPushed; nothing here ties it to isPushEnabled.
     */
    private boolean subscribed = false;

    private int sortIndex = 0;

    private DeviceEntity entity;

    /**
     * Valid means exactly 12 characters and a listed prefix, checked case-insensitively. For
     * example, "fhv123456789" upper-cases to "FHV123456789" and passes, "FHV123" fails on length,
     * and null or empty fail at once.
     */
    public static boolean isValidSn(final String sn) {
        if (sn == null || sn.length() == 0) {
            return false;
        }
        String s = sn.toUpperCase();
        if (sn.length() != 12) {
            return false;
        }
        for (int i = 0; i < SN_PREFIXES.length; i++) {
            if (s.startsWith(SN_PREFIXES[i])) {
                return true;
            }
        }

        return false;
    }

    public String getPort() {
        return port;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setEntity(DeviceEntity entity) {
        this.entity = entity;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public int getId() {
        return id;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getSn() {
        return sn;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getIp() {
        return ip;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUsername() {
        return username;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public String getPassword() {
        return password;
    }

    public int getPlayNum() {
        return playNum;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getType() {
        return type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isShared() {
        return shared;
    }

    public DeviceEntity getEntity() {
        return entity;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    // The names below are the same fields under the names other screens use: the device name,
    // the value kept in the "uid" column, the serial, the user name, the group and the id.

    public String getName() {
        return deviceName;
    }

    public void setName(String name) {
        this.deviceName = name;
    }

    public String getUuid() {
        return ip;
    }

    public void setUuid(String uuid) {
        this.ip = uuid;
    }

    public String getUid() {
        return ip;
    }

    public void setUid(String uid) {
        this.ip = uid;
    }

    /** The address a device added by IP or domain is reached at, kept in the serial. */
    public String getAddress() {
        return sn;
    }

    public boolean isPushed() {
        return subscribed;
    }

    public void setPushed(boolean pushed) {
        this.subscribed = pushed;
    }

    public String getSerialNumber() {
        return sn;
    }

    public String getDeviceSn() {
        return sn;
    }

    public void setSerialNumber(String serialNumber) {
        this.sn = serialNumber;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(String userName) {
        this.username = userName;
    }

    public int getDeviceType() {
        return groupId;
    }

    public void setDeviceType(int deviceType) {
        this.groupId = deviceType;
    }

    public int getDeviceId() {
        return id;
    }

    /** Cloud devices carry ids from 1000000 up. */
    public boolean isCloudDevice() {
        // For example, id 1000000 counts as cloud and 999999 does not; the default id 0 is never
        // cloud.
        return id >= 1000000;
    }

    private String groupName;
    private int syncState;

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /** Kept as the device's records in PushStateManager, where the CCTV push keeps its own. */
    public boolean isPushEnabled() {
        // Answers from PushStateManager's records for this id, not from any field here, so it can
        // differ from isSubscribed.
        return PushStateManager.getInstance().isSubscribed(id);
    }

    /**
     * Calls clearRecords for the id in both cases. Only when enabling does it then add a single
     * record built from the id, the ip field, the "AlarmBoxAlarm" type and the current time plus a
     * fixed offset.
     */
    public void setPushEnabled(boolean pushEnabled) {
        PushStateManager.getInstance().clearRecords(id);
        if (pushEnabled) {
            PushStateManager.getInstance().addRecord(new PushRecord(0, id, getIp(), "AlarmBoxAlarm", 2,
                    System.currentTimeMillis() + 500654080L));
        }
    }

    /** 1 once the device has been synchronised to the cloud account. */
    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    /** The connect mode, as kept in the state. */
    public int getModelType() {
        return state;
    }

    /** What tells apart devices reached through the same domain: the port. */
    public String getKeyPart() {
        return port;
    }
}
