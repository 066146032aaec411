/*
 * Mutable set of search inputs filled by setters and read by getters, with no checks or derived
 * values. Numbers start at 0 and strings at null until set. setChannel and setChannelId write the
 * same field, so whichever is called last wins, and getChannelId returns that value.
 */
package com.mm.android.mobilecommon.entity;

/**
 * A record search: which device and channel, the time range (ms), the record and event type, the
 * paging cursor, and for device searches the login handle and the file url to give each result.
 */
public class RecordSearchParams extends BaseEntity {
    private String deviceSn;
    private int channelId;
    /**
     * Both bounds are stored exactly as given, in milliseconds.
     */
    private long startTime;
    private long endTime;
    private String recordType;
    private String eventType;
    /**
     * Stays 0 until a caller sets it, and nothing here advances it between pages.
     */
    private long nextRecordId;
    private long loginHandle;
    private String fileUrl;
    /**
     * These three strings are only stored and returned, and no other field depends on them.
     */
    private String cloudId;
    private String subtitle;
    private String extraDataC;

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Same effect as setChannelId.
     */
    public void setChannel(int channel) {
        this.channelId = channel;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setNextRecordId(long nextRecordId) {
        this.nextRecordId = nextRecordId;
    }

    public long getNextRecordId() {
        return nextRecordId;
    }

    public void setLoginHandle(long loginHandle) {
        this.loginHandle = loginHandle;
    }

    public long getLoginHandle() {
        return loginHandle;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setExtraDataC(String extraDataC) {
        this.extraDataC = extraDataC;
    }

    public String getExtraDataC() {
        return extraDataC;
    }
}
