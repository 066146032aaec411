package com.mm.android.mobilecommon.entity.message;

/**
 * The message box of one channel, alarm peripheral or box child: its latest message and how many
 * are unread. The key is "deviceId$channelId$sourceType ordinal", the form the message list uses
 * for pending and read boxes.
 */
public class ChannelMessage extends Message2 {
    public enum MessageSourceType {
        Channel,
        Ap,
        BoxChild
    }

    private String childId;
    private String deviceId;
    private String channelId;
    private int sourceType;
    private String msgType;
    private boolean linkage;
    private String id;
    private String remark;
    private String alarmType;
    private String name;
    private long time;
    private int unreadCount;
    private String imageUrl;

    public String getKey() {
        return deviceId + "$" + channelId + "$" + sourceType;
    }

    /**
     * A box that was given no child id is named by its key.
     */
    public String getChildId() {
        return childId != null ? childId : getKey();
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The device id is the device's serial code.
     */
    public String getDeviceSnCode() {
        return deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Ordinal of MessageSourceType.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getType() {
        return sourceType;
    }

    public int getMessageKind() {
        return sourceType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * The pushed message type: empty for a channel, otherwise the peripheral's type or "BoxChild".
     */
    public String getMessageType() {
        return msgType;
    }

    public String getDeviceType() {
        return msgType;
    }

    public void setLinkage(boolean linkage) {
        this.linkage = linkage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getEventType() {
        return alarmType;
    }

    public String getChannelName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
