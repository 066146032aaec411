package com.mm.device;

/**
 * One push subscription kept in the "pushs" table: an alarm event type on a channel of a device,
 * how it is pushed and until when.
 */
public class PushRecord {
    private final int channelId;
    private final int deviceId;
    private final String uid;
    private final String eventType;
    private final int pushType;
    private final long period;

    public PushRecord(int channelId, int deviceId, String uid, String eventType, int pushType, long period) {
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.uid = uid;
        this.eventType = eventType;
        this.pushType = pushType;
        this.period = period;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getUid() {
        return uid;
    }

    public String getEventType() {
        return eventType;
    }

    public int getPushMode() {
        return pushType;
    }

    public long getPeriod() {
        return period;
    }
}
