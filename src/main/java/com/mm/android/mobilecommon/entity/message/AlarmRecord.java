/*
 * Plain holder of one alarm's source, time, texts and picture links, accessed through getters and
 * setters with no checks. getDeviceSnCode returns the same field as getDeviceSn, so setting the
 * serial changes both.
 */
package com.mm.android.mobilecommon.entity.message;

import com.mm.android.mobilecommon.entity.BaseEntity;

import java.util.List;

/**
 * An alarm of an alarm box's peripheral: where it came from (device serial and channel index),
 * when, its texts and pictures.
 */
public class AlarmRecord extends BaseEntity {
    private String deviceSn;
    /**
     * The channel index is kept as a String, not a number.
     */
    private String channelIndex;
    private String channelName;
    /**
     * Stored as the caller sets it, with no unit conversion in this class.
     */
    private long timestamp;
    private String title;
    private String subtitle;
    private String icon;
    /**
     * imageUrl and imageUrls are separate fields, and setting one never changes the other.
     */
    private String imageUrl;
    private List<String> imageUrls;

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    /**
     * The serial is the device's serial code.
     */
    public String getDeviceSnCode() {
        return deviceSn;
    }

    public String getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(String channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * The caller's list is stored by reference, so later changes to it show here; it is null until
     * set.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }
}
