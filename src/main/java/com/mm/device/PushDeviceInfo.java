package com.mm.device;

/**
 * Inherits Serializable from DeviceInfo. A new instance starts with mode 1 and status 0.
 */
public class PushDeviceInfo extends DeviceInfo {

    private int mode = 1;
    private int status = 0;

    private String pushId;
    private String pushToken;

    public int getMode() {
        return mode;
    }

    /** The door preview mode, kept in the "soundonly" column. */
    public int getPreviewMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public int getStatus() {
        return status;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushToken() {
        return pushToken;
    }
}
