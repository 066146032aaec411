package com.mm.android.mobilecommon.entity;

/**
 * Where a cloud record streams from: stream id and url, and the device it belongs to.
 */
public class StreamInfo extends BaseEntity {
    private String streamId;
    private String url;
    private String deviceId;

    public StreamInfo(String streamId, String url) {
        this.streamId = streamId;
        this.url = url;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getUrl() {
        return url;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
