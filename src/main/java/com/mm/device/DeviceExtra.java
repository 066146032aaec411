package com.mm.device;

/**
 * The "doordetail" row of a door station: whether only sound is previewed, the push subscribe
 * state and the room numbers. PushDeviceInfo carries the same values as mode, status, push id and
 * push token.
 */
public class DeviceExtra {
    private int deviceId;
    private int soundOnly;
    private int subscribe;
    private String roomNo;
    private String showRoomNo;

    public DeviceExtra() {
    }

    public DeviceExtra(int deviceId, int mode, int status, String pushId, String pushToken) {
        this.deviceId = deviceId;
        this.soundOnly = mode;
        this.subscribe = status;
        this.roomNo = pushId;
        this.showRoomNo = pushToken;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getSoundOnly() {
        return soundOnly;
    }

    public int getMode() {
        return soundOnly;
    }

    public void setSoundOnly(int soundOnly) {
        this.soundOnly = soundOnly;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public int getStatus() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public String getPushId() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getShowRoomNo() {
        return showRoomNo;
    }

    public String getPushToken() {
        return showRoomNo;
    }

    public void setShowRoomNo(String showRoomNo) {
        this.showRoomNo = showRoomNo;
    }
}
