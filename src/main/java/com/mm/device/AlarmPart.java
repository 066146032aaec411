package com.mm.device;

import java.io.Serializable;

/**
 * One part (detector, key fob, siren ...) of an alarm box, stored in the "alarmpart" table. The
 * part sits on a channel (port) of its box and may be linked to a camera channel (zone).
 */
public class AlarmPart implements Serializable {
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_BOX_SN = "alarmboxsn";
    public static final String COLUMN_SN = "sn";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PORT = "channelID";
    public static final String COLUMN_STATUS = "state";
    public static final String COLUMN_PART_TYPE = "partType";
    public static final String COLUMN_CHANNEL_IDS = "assDeviceSn";
    public static final String COLUMN_ZONE = "assChannelID";
    public static final String COLUMN_ENABLED = "enable";

    private int id;
    private String boxSn;
    private String sn;
    private String name;
    private int port;
    private int status;
    private int partType;
    private String channelIds;
    private int zone;
    private boolean enabled;
    private boolean online;
    private boolean powerOn = true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBoxSn() {
        return boxSn;
    }

    public void setBoxSn(String boxSn) {
        this.boxSn = boxSn;
    }

    public void setGroupSn(String groupSn) {
        this.boxSn = groupSn;
    }

    public String getSn() {
        return sn;
    }

    public String getSerialNumber() {
        return sn;
    }

    /** A part is told apart from the others of its box by its serial number. */
    public String getPartId() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getName() {
        return name;
    }

    public String getPartName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The channel of the box the part sits on. */
    public int getPort() {
        return port;
    }

    public int getChannel() {
        return port;
    }

    public int getChannelNo() {
        return port;
    }

    public int getChannelNum() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setChannel(int channel) {
        this.port = channel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPartType() {
        return partType;
    }

    public int getType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }

    public void setType(int type) {
        this.partType = type;
    }

    public String getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(String channelIds) {
        this.channelIds = channelIds;
    }

    /** The id of the camera channel the part is linked to. */
    public int getZone() {
        return zone;
    }

    public int getChannelId() {
        return zone;
    }

    public int getLinkChannelId() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public void setChannelId(int channelId) {
        this.zone = channelId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** One bit per scene mode the part is armed in, stored as the part's state. */
    public int getSceneMask() {
        return status;
    }

    public int getSceneFlags() {
        return status;
    }

    public void setSceneMask(int sceneMask) {
        this.status = sceneMask;
    }

    public boolean isSignalOk() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isLowPower() {
        return !powerOn;
    }

    public void setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
    }
}
