/*
 * Plain ORMLite row for one channel child: the device and channel it belongs to, the time of its
 * latest message and its unread count. ORMLite fills and reads the annotated fields, and each
 * accessor only passes a field through.
 */
package com.mm.android.mobilecommon.entity.message.dbEntity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored latest message box of a channel (child). Column names are the ones
 * ChannelLatestMessageManager queries.
 */
@DatabaseTable(tableName = "ChannelLatestMessage")
public class ChannelLatestMessage {
    /**
     * Row key ORMLite assigns on insert; no accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "childId")
    private String childId;
    @DatabaseField(columnName = "deviceId")
    private String deviceId;
    @DatabaseField(columnName = "channelId")
    private String channelId;
    @DatabaseField(columnName = "timestamp")
    private long timestamp;
    /**
     * setUnreadCount does no range check, so a negative count is stored as given.
     */
    @DatabaseField(columnName = "unreadCount")
    private int unreadCount;

    public String getChildId() {
        return childId;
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

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
