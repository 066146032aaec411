/*
 * Extends Message2 with a video message's texts, link, channel and two times. title, subtitle and
 * imageUrl are public with no setters, so callers assign them directly. Only title has a getter.
 */
package com.mm.android.mobilecommon.entity.message;

/**
 * A video message of a channel: its title, texts, link of the video and cover picture.
 */
public class VideoMessageInfo extends Message2 {
    /**
     * These three are written by direct assignment; subtitle and imageUrl can be read only as
     * fields.
     */
    public String title;
    public String subtitle;
    public String imageUrl;
    private String description;
    private String content;
    private String action;
    private String url;
    private String channelId;
    /**
     * sendTime and time are separate fields, and neither is derived from the other.
     */
    private long sendTime;
    private long time;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
