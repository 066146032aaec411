package com.mm.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits Serializable from DeviceInfo. A new instance starts with mode 1 and status 0: the mode
 * is the push switch (1 on), the status the preview mode (0 video, 1 sound only).
 */
public class PushDeviceInfo extends DeviceInfo {

    private int mode = 1;
    private int status = 0;

    private String pushId;
    private String pushToken;

    public int getMode() {
        return mode;
    }

    /** The door preview mode: 0 plays video, 1 sound only, as the call screen reads the status. */
    public int getPreviewMode() {
        return status;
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

    /** 1 while the device pushes its events here, as the push screens keep it in the mode. */
    public int getPushFlag() {
        return mode;
    }

    // The push config and channels the device was subscribed with; nothing stores them locally yet.
    private String pushConfig;
    private String pushChannels;

    public String getPushConfig() {
        return pushConfig;
    }

    public String getPushChannels() {
        return pushChannels;
    }

    /**
     * The alarm types the push screen saved for this device, as a JSON object of event type to
     * channel numbers ({"VideoMotion":[0,1]}), read from its "pushs" records; null without any.
     */
    public String getAlarmTypes() {
        JSONObject types = new JSONObject();
        try {
            for (PushRecord record : PushStateManager.getInstance().getRecords(getId())) {
                if (!types.has(record.getEventType())) {
                    types.put(record.getEventType(), new JSONArray());
                }
                PartStatus channel = ChannelDao2.getInstance().getChannelById(record.getChannelId());
                if (channel != null) {
                    types.getJSONArray(record.getEventType()).put(channel.getNum());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return types.length() == 0 ? null : types.toString();
    }
}
